/*
 * Supplies a pager with four fragment pages built by FragmentFactory from their position and a
 * stored context.
 */
package com.edu.renrentong.activity.fragment;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * 消息页的四个标签页（消息、作业、通知、要闻），由 FragmentFactory 创建
 */
public class TabAdapter extends FragmentPagerAdapter {

	private static final int PAGE_COUNT = 4;

	private final Context ctx;

	public TabAdapter(FragmentManager fm, Context ctx) {
		super(fm);
		this.ctx = ctx;
	}

	@Override
	public Fragment getItem(int position) {
		// FragmentPagerAdapter calls this only when no fragment exists yet for the position, so
		// positions 0 to 3 each create a page at most once per fragment manager.
		return FragmentFactory.create(position, ctx);
	}

	@Override
	public int getCount() {
		return PAGE_COUNT;
	}
}
