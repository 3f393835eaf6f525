/*
 * A FrameLayout that stacks an ExpandableListView (with header and footer views) under a
 * ProgressBar pinned to the top. For pull to refresh, onInterceptTouchEvent takes over a downward
 * drag at the list top. onTouchEvent then moves the indicator by half the drag and, on release
 * past the threshold, calls startRefreshUp. For loading the next page, the scroll listener calls
 * loadNext once a user scroll reaches the end. Both paths check mRefreshing and the footer state,
 * and stopRefresh resets them.
 */
package com.edu.renrentong.widget.page;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * 班级圈的动态列表：ExpandableListView 顶部是用户信息头（LoadingHeader），底部是加载提示（LoadingFooter）。
 * 列表在顶端时下拉并松开（超过 60dp）刷新，回调 onRefresh；用户滚动到底且底部处于正常状态时回调 onLoadNext。
 * 刷新或加载结束后调用 stopRefresh。
 */
public class FriendRefreshView extends FrameLayout {

	/** 刷新和加载下一页的监听 */
	public interface OnRefreshListener {
		/** 下拉刷新（取更新的内容） */
		void onRefresh();

		/** 滚动到底，加载下一页（更早的内容） */
		void onLoadNext();
	}

	/**
	 * These thresholds are in dp and multiplied by density when used. They are compared with half
	 * the finger travel, so a refresh needs 120 dp of drag.
	 */
	private static final int PULL_THRESHOLD_DP = 60;
	private static final int PULL_MAX_DP = 100;
	/**
	 * Where the indicator rests while a refresh runs.
	 */
	private static final int INDICATOR_REST_DP = 16;

	private final ExpandableListView mContentView;
	private final LoadingHeader mLoadingHeader;
	private final LoadingFooter mLoadingFooter;
	private final ProgressBar mIndicator;

	private OnRefreshListener mRefreshListener;
	private AbsListView.OnScrollListener mDelegateScrollListener;
	private OnTouchListener mOuterTouchListener;

	private boolean mRefreshing;
	/**
	 * True while the list's scroll state is not idle, so onScroll calls caused only by layout do
	 * not start a load.
	 */
	private boolean mUserScrolling;
	private final int mTouchSlop;
	private final float mDensity;
	/**
	 * Y of the down event, moved to where interception began once a pull starts.
	 */
	private float mDownY;
	private boolean mPulling;
	private float mPullDistance;

	public FriendRefreshView(Context context) {
		this(context, null);
	}

	public FriendRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mDensity = getResources().getDisplayMetrics().density;

		mContentView = new ExpandableListView(context);
		mContentView.setGroupIndicator(null);
		mContentView.setCacheColorHint(0);
		mContentView.setDividerHeight(0);
		mLoadingHeader = new LoadingHeader(context);
		mContentView.addHeaderView(mLoadingHeader.getView());
		mLoadingFooter = new LoadingFooter(context);
		// Retrying from the footer goes through loadNext and its guards.
		mLoadingFooter.setOnRetryListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				loadNext();
			}
		});
		mContentView.addFooterView(mLoadingFooter.getView(), null, false);
		mContentView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The delegate sees every callback before this view's own handling.
				if (mDelegateScrollListener != null) {
					mDelegateScrollListener.onScrollStateChanged(view, scrollState);
				}
				if (scrollState == SCROLL_STATE_IDLE) {
					// Reaching idle at the bottom after a user scroll also calls loadNext; the
					// footer's Loading state keeps this from starting a second load.
					if (mUserScrolling && isLastVisible()) {
						loadNext();
					}
					mUserScrolling = false;
				} else {
					mUserScrolling = true;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (mDelegateScrollListener != null) {
					mDelegateScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
				}
				if (mUserScrolling && totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
					loadNext();
				}
			}
		});
		addView(mContentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		mIndicator = new ProgressBar(context);
		mIndicator.setIndeterminate(true);
		mIndicator.setVisibility(GONE);
		// The indicator is 36 dp square, centred horizontally at the top, and hidden until needed.
		int size = (int) (36 * mDensity);
		addView(mIndicator, new LayoutParams(size, size, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
	}

	public ExpandableListView getContentView() {
		return mContentView;
	}

	public LoadingHeader getLoadingHeader() {
		return mLoadingHeader;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mRefreshListener = listener;
	}

	/** 列表滚动时的监听（加载下一页的判断仍由本控件完成） */
	public void setContentViewOnScrollListener(AbsListView.OnScrollListener listener) {
		mDelegateScrollListener = listener;
	}

	/**
	 * 触摸整个控件（包括列表）时先交给这个监听；它返回 true 时事件不再往下传
	 */
	@Override
	public void setOnTouchListener(OnTouchListener listener) {
		mOuterTouchListener = listener;
	}

	public void setFootState(LoadingFooter.FOOTState state) {
		mLoadingFooter.setState(state);
	}

	/**
	 * 显示刷新提示并回调 onRefresh
	 */
	public void startRefreshUp() {
		// Calls while a refresh is already running are ignored.
		if (mRefreshing) {
			return;
		}
		mRefreshing = true;
		showIndicator(INDICATOR_REST_DP * mDensity);
		// A footer not currently loading is set to Normal, e.g. TheEnd, so loadNext can run again
		// after the refresh.
		if (mLoadingFooter.getState() != LoadingFooter.FOOTState.Loading) {
			mLoadingFooter.setState(LoadingFooter.FOOTState.Normal);
		}
		if (mRefreshListener != null) {
			mRefreshListener.onRefresh();
		}
	}

	/**
	 * 刷新或加载结束：收起刷新提示，加载中的底部回到正常状态
	 */
	public void stopRefresh() {
		// Hides the indicator and clears both the pull and refresh flags.
		mRefreshing = false;
		mPulling = false;
		mIndicator.setVisibility(GONE);
		if (mLoadingFooter.getState() == LoadingFooter.FOOTState.Loading) {
			mLoadingFooter.setState(LoadingFooter.FOOTState.Normal);
		}
	}

	private void loadNext() {
		// No load runs during a refresh or without a listener, and the footer is left unchanged.
		if (mRefreshing || mRefreshListener == null) {
			return;
		}
		LoadingFooter.FOOTState state = mLoadingFooter.getState();
		if (state == LoadingFooter.FOOTState.Loading || state == LoadingFooter.FOOTState.TheEnd) {
			return;
		}
		// Setting Loading before the callback blocks repeat calls until stopRefresh or
		// setFootState changes the footer.
		mLoadingFooter.setState(LoadingFooter.FOOTState.Loading);
		mRefreshListener.onLoadNext();
	}

	private boolean isLastVisible() {
		int count = mContentView.getCount();
		// The count includes the header and footer views, so the end is reached only when the
		// footer row is visible.
		return count > 0 && mContentView.getLastVisiblePosition() >= count - 1;
	}

	private boolean isAtTop() {
		if (mContentView.getFirstVisiblePosition() > 0) {
			return false;
		}
		View first = mContentView.getChildAt(0);
		// At top means position 0 with the first child not scrolled above the list padding; an
		// empty list also counts as top.
		return first == null || first.getTop() >= mContentView.getPaddingTop();
	}

	private void showIndicator(float offset) {
		mIndicator.setVisibility(VISIBLE);
		mIndicator.setTranslationY(offset);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The outer listener sees every event first, including those the pull logic would handle.
		if (mOuterTouchListener != null && mOuterTouchListener.onTouch(this, ev)) {
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mDownY = ev.getY();
				mPulling = false;
				break;
			case MotionEvent.ACTION_MOVE:
				// A pull starts only for downward movement beyond the touch slop, with no refresh
				// running and the list at the top.
				if (!mRefreshing && ev.getY() - mDownY > mTouchSlop && isAtTop()) {
					mPulling = true;
					// Resetting mDownY here measures the pull from where interception began, not
					// from the original touch.
					mDownY = ev.getY();
					// Returning true sends the rest of the gesture to onTouchEvent.
					return true;
				}
				break;
			default:
				break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!mPulling) {
			// Without an active pull, the event gets plain FrameLayout handling.
			return super.onTouchEvent(ev);
		}
		switch (ev.getAction()) {
			case MotionEvent.ACTION_MOVE:
				// Dragging back above the start point clamps the distance to zero.
				mPullDistance = Math.max(0, ev.getY() - mDownY);
				float offset = Math.min(mPullDistance / 2f, PULL_MAX_DP * mDensity);
				showIndicator(offset);
				return true;
			case MotionEvent.ACTION_UP:
				mPulling = false;
				// Example: at density 2 the threshold is 120 px of offset, which needs 240 px of
				// finger travel.
				if (mPullDistance / 2f >= PULL_THRESHOLD_DP * mDensity) {
					startRefreshUp();
				} else {
					mIndicator.setVisibility(GONE);
				}
				mPullDistance = 0;
				return true;
			case MotionEvent.ACTION_CANCEL:
				mPulling = false;
				mPullDistance = 0;
				// After a cancel the indicator stays visible if a refresh is already running.
				if (!mRefreshing) {
					mIndicator.setVisibility(GONE);
				}
				return true;
			default:
				return true;
		}
	}
}
