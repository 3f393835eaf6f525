/*
 * An EditText that draws a light line along its bottom edge. When an action is set, a tap released
 * over the right-hand compound drawable runs that action instead of normal touch handling.
 */
package com.edu.renrentong.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.edu.renrentong.widget.listener.BaseAction;

/**
 * 底部画一条细线的输入框。点按右侧图标（清空、显示密码等）时执行 setActionListener 设置的动作。
 */
public class LineEditText extends EditText {

	private final Paint linePaint = new Paint();
	private BaseAction actionListener;

	public LineEditText(Context context) {
		super(context);
		init();
	}

	public LineEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public LineEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		linePaint.setColor(Color.parseColor("#DDDDDD"));
		// The stroke is one density unit thick, never thinner than 1 px.
		linePaint.setStrokeWidth(Math.max(1f, getResources().getDisplayMetrics().density));
	}

	/**
	 * 点按右侧图标时的动作
	 */
	public void setActionListener(BaseAction action) {
		this.actionListener = action;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (actionListener != null && event.getAction() == MotionEvent.ACTION_UP) {
			Drawable right = getCompoundDrawables()[2];
			if (right != null) {
				// The hit area runs from the icon's left edge, less the drawable padding, to the
				// view's right edge. For example, width 400, right padding 10, icon 40 and
				// drawable padding 8 give x from 342 to 400.
				int start = getWidth() - getPaddingRight() - right.getBounds().width() - getCompoundDrawablePadding();
				if (event.getX() >= start && event.getX() <= getWidth()) {
					actionListener.onAction();
					// Consuming the UP keeps the base class from also handling the tap.
					return true;
				}
			}
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Adding the scroll offsets keeps the line at the visible bottom when the text scrolls;
		// subtracting half the stroke keeps it inside the view.
		float y = getHeight() - linePaint.getStrokeWidth() / 2f + getScrollY();
		canvas.drawLine(getScrollX(), y, getScrollX() + getWidth(), y, linePaint);
	}
}
