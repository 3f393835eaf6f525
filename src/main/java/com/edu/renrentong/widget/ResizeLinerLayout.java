/*
 * A LinearLayout that tells its listener, on each layout pass, its new top edge and how far that
 * edge moved since the previous pass.
 */
package com.edu.renrentong.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class ResizeLinerLayout extends LinearLayout {

	public interface OnResizeListener {
		void onLayout(int top, int yDis);
	}

	private OnResizeListener mResizeListener;
	private int layoutCount;
	private int oldTop;

	public ResizeLinerLayout(Context context) {
		super(context);
	}

	public ResizeLinerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		int newTop = t;
		int yDis = newTop - oldTop;
		// A stored top of 0 means no baseline yet, so this pass only records it. If the top goes
		// from 300 to 150, the listener gets onLayout(150, -150). A layout whose top stays at 0
		// never reports.
		if (oldTop == 0) {
			oldTop = newTop;
		} else {
			if (mResizeListener != null) {
				mResizeListener.onLayout(newTop, yDis);
			}
			oldTop = newTop;
		}
	}

	public void setOnResizeListener(OnResizeListener l) {
		// Resetting oldTop makes the next layout pass only a baseline for the new listener.
		oldTop = 0;
		mResizeListener = l;
	}

}
