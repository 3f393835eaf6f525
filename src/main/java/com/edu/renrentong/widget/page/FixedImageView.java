/*
 * A square ImageView: the measured width is reused as the height, so a cell sized by its column is
 * as tall as it is wide.
 */
package com.edu.renrentong.widget.page;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 正方形的图片：高度总等于宽度（用于照片网格）
 */
public class FixedImageView extends ImageView {

	public FixedImageView(Context context) {
		super(context);
	}

	public FixedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FixedImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Whatever height the base class measured is replaced, even when the height spec is
		// EXACTLY.
		int width = getMeasuredWidth();
		setMeasuredDimension(width, width);
	}
}
