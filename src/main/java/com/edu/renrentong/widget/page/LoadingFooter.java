/*
 * Builds a list footer row in code and shows one of four states by toggling a small spinner and
 * setting a status text. Callers add getView to the list and switch the state with setState as
 * loading goes on. Clicks on the row reach the retry listener only while the state is ERROR.
 */
package com.edu.renrentong.widget.page;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 列表底部的加载提示：正常（上拉加载）、加载中、没有更多、加载失败（点按重试）
 */
public class LoadingFooter {

	/** 底部状态 */
	public enum FOOTState {
		/** 可以加载下一页 */
		Normal,
		/** 正在加载 */
		Loading,
		/** 没有更多内容 */
		TheEnd,
		/** 加载失败，点按重试 */
		ERROR
	}

	private final LinearLayout mView;
	private final ProgressBar mProgress;
	private final TextView mText;
	private FOOTState mState = FOOTState.Normal;
	private View.OnClickListener mRetryListener;

	public LoadingFooter(Context context) {
		float density = context.getResources().getDisplayMetrics().density;
		mView = new LinearLayout(context);
		mView.setOrientation(LinearLayout.HORIZONTAL);
		mView.setGravity(Gravity.CENTER);
		// AbsListView layout params, because the row sits inside a list view; the height is 48 dp
		// in pixels, so at density 2.0 it is 96 px.
		mView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				(int) (48 * density)));
		mProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		mProgress.setIndeterminate(true);
		mView.addView(mProgress);
		mText = new TextView(context);
		mText.setTextColor(Color.parseColor("#999999"));
		mText.setTextSize(14);
		mText.setPadding((int) (8 * density), 0, 0, 0);
		mView.addView(mText);
		mView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps in any other state, or with no retry listener set, do nothing.
				if (mState == FOOTState.ERROR && mRetryListener != null) {
					mRetryListener.onClick(v);
				}
			}
		});
		// Sets the starting text and hides the spinner, so the row is never blank.
		setState(FOOTState.Normal);
	}

	public View getView() {
		return mView;
	}

	public FOOTState getState() {
		return mState;
	}

	/** 失败状态下点按底部时的动作 */
	public void setOnRetryListener(View.OnClickListener listener) {
		mRetryListener = listener;
	}

	public void setState(FOOTState state) {
		// A null state falls back to Normal, so getState never returns null.
		mState = state == null ? FOOTState.Normal : state;
		switch (mState) {
			case Loading:
				mProgress.setVisibility(View.VISIBLE);
				mText.setText("正在加载...");
				break;
			case TheEnd:
				mProgress.setVisibility(View.GONE);
				mText.setText("没有更多了");
				break;
			case ERROR:
				mProgress.setVisibility(View.GONE);
				mText.setText("加载失败，点击重试");
				break;
			// Only Normal reaches this branch.
			default:
				mProgress.setVisibility(View.GONE);
				mText.setText("上拉加载更多");
				break;
		}
	}
}
