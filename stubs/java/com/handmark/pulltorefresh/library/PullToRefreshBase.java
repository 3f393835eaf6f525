/*
 * Stand-in for the pull-to-refresh library's PullToRefreshBase (com.handmark.pulltorefresh.library),
 * which no registry serves. Written for this app from its own calls: a vertical LinearLayout that
 * holds the refreshable view (a list or grid), watches for a pull past the start or the end of it,
 * shows a short text while pulling and refreshing, and calls the refresh listener. Only the members
 * the app calls are here. XML attributes of the original (ptr:...) are not read; the mode is set
 * from code with setMode, and a layout that sets none gets BOTH.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/** Which pulls start a refresh. */
	public enum Mode {
		/** No pull starts a refresh. */
		DISABLED,
		/** Pulling down past the start (top) of the view. */
		PULL_FROM_START,
		/** Pulling up past the end (bottom) of the view. */
		PULL_FROM_END,
		/** Either of the two. */
		BOTH;

		boolean allowsStart() {
			return this == PULL_FROM_START || this == BOTH;
		}

		boolean allowsEnd() {
			return this == PULL_FROM_END || this == BOTH;
		}
	}

	/** Called for a pull from either side. */
	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	/** Called with the side the pull came from. */
	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private static final int DIR_NONE = 0;
	private static final int DIR_START = 1;
	private static final int DIR_END = 2;

	private static final String TEXT_PULL_START = "下拉刷新";
	private static final String TEXT_RELEASE_START = "松开刷新";
	private static final String TEXT_REFRESHING_START = "正在刷新...";
	private static final String TEXT_PULL_END = "上拉加载更多";
	private static final String TEXT_RELEASE_END = "松开加载";
	private static final String TEXT_REFRESHING_END = "正在加载...";

	private final T mRefreshableView;
	private final FrameLayout mRefreshableViewWrapper;
	private final TextView mStartLabel;
	private final TextView mEndLabel;

	private Mode mMode = Mode.BOTH;
	private OnRefreshListener<T> mOnRefreshListener;
	private OnRefreshListener2<T> mOnRefreshListener2;

	private boolean mRefreshing;
	private int mRefreshingDirection = DIR_NONE;

	private final int mTouchSlop;
	private final int mRefreshThreshold;
	private float mDownY;
	private float mPullStartY;
	private boolean mBeingDragged;
	private int mPullDirection = DIR_NONE;
	private float mPullDistance;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mRefreshThreshold = dp(64);

		mRefreshableView = createRefreshableView(context, attrs);
		// The inner view may have been built from the same attributes: it must not repeat this
		// layout's id, visibility or padding.
		if (mRefreshableView.getId() == getId()) {
			mRefreshableView.setId(android.R.id.list);
		}
		mRefreshableView.setVisibility(View.VISIBLE);
		setPadding(0, 0, 0, 0);

		mRefreshableViewWrapper = new FrameLayout(context);
		mRefreshableViewWrapper.addView(mRefreshableView, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		super.addView(mRefreshableViewWrapper, -1, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));

		mStartLabel = createLabel(context);
		mEndLabel = createLabel(context);
		addLoadingLabels(wrapLabel(context, mStartLabel), wrapLabel(context, mEndLabel));
	}

	/** Builds the view that is pulled: a list, a grid, … */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** True when the view shows its very start, so a further pull down starts a refresh. */
	protected abstract boolean isReadyForPullStart();

	/** True when the view shows its very end, so a further pull up starts a refresh. */
	protected abstract boolean isReadyForPullEnd();

	/**
	 * Places the two labels (each in a holder that is zero high while its label is hidden). By
	 * default they go above and below the refreshable view.
	 */
	protected void addLoadingLabels(View startHolder, View endHolder) {
		super.addView(startHolder, 0, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		super.addView(endHolder, -1, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	/** The frame that holds the refreshable view (an empty view can go beside it). */
	protected FrameLayout getRefreshableViewWrapper() {
		return mRefreshableViewWrapper;
	}

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public final void setMode(Mode mode) {
		if (mode == null) {
			mode = Mode.DISABLED;
		}
		mMode = mode;
		if (!mRefreshing) {
			hideLabels();
		}
	}

	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		mOnRefreshListener = listener;
		mOnRefreshListener2 = null;
	}

	public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mOnRefreshListener2 = listener;
		mOnRefreshListener = null;
	}

	/** True from the moment a pull starts a refresh until onRefreshComplete. */
	public final boolean isRefreshing() {
		return mRefreshing;
	}

	/** Ends the current refresh and hides its text. Does nothing when none is running. */
	public final void onRefreshComplete() {
		if (!mRefreshing) {
			return;
		}
		mRefreshing = false;
		mRefreshingDirection = DIR_NONE;
		hideLabels();
	}

	// ---- touch handling -----------------------------------------------------------------

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mMode == Mode.DISABLED || mRefreshing) {
			mBeingDragged = false;
			return false;
		}
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mDownY = ev.getY();
				mBeingDragged = false;
				mPullDirection = DIR_NONE;
				break;
			case MotionEvent.ACTION_MOVE:
				if (!mBeingDragged) {
					checkPullStarts(ev.getY());
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mBeingDragged = false;
				break;
			default:
				break;
		}
		return mBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mMode == Mode.DISABLED || mRefreshing) {
			return false;
		}
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mDownY = ev.getY();
				mBeingDragged = false;
				mPullDirection = DIR_NONE;
				return isReadyForPullStart() || isReadyForPullEnd();
			case MotionEvent.ACTION_MOVE:
				if (!mBeingDragged) {
					checkPullStarts(ev.getY());
				}
				if (mBeingDragged) {
					float moved = ev.getY() - mPullStartY;
					mPullDistance = Math.max(0f, mPullDirection == DIR_START ? moved : -moved);
					showPullLabel();
					return true;
				}
				return false;
			case MotionEvent.ACTION_UP:
				if (mBeingDragged) {
					mBeingDragged = false;
					if (mPullDistance >= mRefreshThreshold) {
						startRefresh(mPullDirection);
					} else {
						hideLabels();
					}
					mPullDirection = DIR_NONE;
					mPullDistance = 0f;
					return true;
				}
				return false;
			case MotionEvent.ACTION_CANCEL:
				if (mBeingDragged) {
					mBeingDragged = false;
					mPullDirection = DIR_NONE;
					mPullDistance = 0f;
					hideLabels();
					return true;
				}
				return false;
			default:
				return mBeingDragged;
		}
	}

	private void checkPullStarts(float y) {
		float dy = y - mDownY;
		if (Math.abs(dy) <= mTouchSlop) {
			return;
		}
		if (dy > 0 && mMode.allowsStart() && isReadyForPullStart()) {
			mPullDirection = DIR_START;
		} else if (dy < 0 && mMode.allowsEnd() && isReadyForPullEnd()) {
			mPullDirection = DIR_END;
		} else {
			return;
		}
		mBeingDragged = true;
		mPullStartY = y;
		mPullDistance = 0f;
	}

	/** A pull went far enough: enter the refreshing state and tell the listener. */
	private void startRefresh(int direction) {
		if (mOnRefreshListener == null && mOnRefreshListener2 == null) {
			// Nobody would end the refresh, so none is started.
			hideLabels();
			return;
		}
		mRefreshing = true;
		mRefreshingDirection = direction;
		showRefreshingLabel();
		if (mOnRefreshListener != null) {
			mOnRefreshListener.onRefresh(this);
		} else if (direction == DIR_START) {
			mOnRefreshListener2.onPullDownToRefresh(this);
		} else {
			mOnRefreshListener2.onPullUpToRefresh(this);
		}
	}

	// ---- labels -------------------------------------------------------------------------

	private void showPullLabel() {
		boolean far = mPullDistance >= mRefreshThreshold;
		if (mPullDirection == DIR_START) {
			mStartLabel.setText(far ? TEXT_RELEASE_START : TEXT_PULL_START);
			mStartLabel.setVisibility(View.VISIBLE);
		} else if (mPullDirection == DIR_END) {
			mEndLabel.setText(far ? TEXT_RELEASE_END : TEXT_PULL_END);
			mEndLabel.setVisibility(View.VISIBLE);
		}
	}

	private void showRefreshingLabel() {
		if (mRefreshingDirection == DIR_START) {
			mStartLabel.setText(TEXT_REFRESHING_START);
			mStartLabel.setVisibility(View.VISIBLE);
			mEndLabel.setVisibility(View.GONE);
		} else {
			mEndLabel.setText(TEXT_REFRESHING_END);
			mEndLabel.setVisibility(View.VISIBLE);
			mStartLabel.setVisibility(View.GONE);
		}
	}

	private void hideLabels() {
		mStartLabel.setVisibility(View.GONE);
		mEndLabel.setVisibility(View.GONE);
	}

	private TextView createLabel(Context context) {
		TextView label = new TextView(context);
		label.setGravity(Gravity.CENTER);
		label.setTextColor(Color.GRAY);
		label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		int pad = dp(12);
		label.setPadding(pad, pad, pad, pad);
		label.setVisibility(View.GONE);
		return label;
	}

	/** A holder that stays visible, so its place is kept while the label inside comes and goes. */
	private static View wrapLabel(Context context, TextView label) {
		FrameLayout holder = new FrameLayout(context);
		holder.addView(label, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		return holder;
	}

	private int dp(int value) {
		return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
	}
}
