/*
 * A ViewPager that keeps one page on each side of the current one and never lets an
 * IllegalArgumentException escape touch interception.
 */
package com.edu.renrentong.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 看图用的 ViewPager。页面切换的监听沿用 ViewPager.OnPageChangeListener
 * （写作 LazyViewPager.OnPageChangeListener）；只预备当前页左右各一页。
 * 页中的图片可以双指缩放，缩放手势中多指抬起时 ViewPager 可能抛出的越界异常被忽略。
 */
public class LazyViewPager extends ViewPager {

	public LazyViewPager(Context context) {
		super(context);
		setOffscreenPageLimit(1);
	}

	public LazyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOffscreenPageLimit(1);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// When interception throws IllegalArgumentException, the event is treated as not
		// intercepted and stays with the child page.
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			return false;
		}
	}
}
