/*
 * A Button that, once given a parent ScrollView, stops that ScrollView from intercepting touches
 * from press to release, so the button keeps the whole gesture. Without a parent it behaves like a
 * plain Button.
 */
package com.edu.renrentong.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.ScrollView;

public class InnerButton extends Button {

	/** 父类ScrollView */
	private ScrollView parentNode;
	/** 当前触摸Y轴位置 */
	int currentY;

	public InnerButton(Context context) {
		super(context);
	}

	public InnerButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public InnerButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 设置父类滚动视图
	 * 
	 * @param parent
	 */
	public void setParentScrollview(ScrollView parent) {
		this.parentNode = parent;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (parentNode == null) {
			return super.onTouchEvent(event);
		}
		;
		// ACTION_DOWN blocks the parent's interception and ACTION_UP restores it; every event is
		// still passed on to Button's own handling.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			currentY = (int) event.getY();
			setParentScrollAble(false);
			return super.onTouchEvent(event);
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			setParentScrollAble(true);
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
		}
		return super.onTouchEvent(event);
	}

	/**
	 * 设置父类是否可以滚动
	 * 
	 * @param flag
	 */
	private void setParentScrollAble(boolean flag) {
		// flag true means the parent may scroll, so the disallow request is its negation.
		parentNode.requestDisallowInterceptTouchEvent(!flag);
	}

}
