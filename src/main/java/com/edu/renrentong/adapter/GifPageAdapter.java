/*
 * Holds a growing list of GifFragment pages for a FragmentStatePagerAdapter. Pages are appended
 * through addFragment. getItemPosition returns POSITION_NONE for every page, so each
 * notifyDataSetChanged makes the pager rebuild all pages.
 */
package com.edu.renrentong.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.edu.renrentong.entity.VcomResourse;
import com.edu.renrentong.view.GifFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片/动图浏览: one GifFragment page per resource.
 */
public class GifPageAdapter extends FragmentStatePagerAdapter {

	private final List<Fragment> mFragments = new ArrayList<Fragment>();

	public GifPageAdapter(FragmentActivity ctx) {
		super(ctx.getSupportFragmentManager());
	}

	/**
	 * Appends a page per resource and refreshes the pager.
	 */
	public void addFragment(List<VcomResourse> resList) {
		if (resList != null) {
			for (VcomResourse res : resList) {
				mFragments.add(new GifFragment(res));
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * 清除所有页; addFragment refreshes the pager.
	 */
	public void Clear() {
		// Follow this with addFragment, even with null, so the pager learns the new count.
		mFragments.clear();
	}

	@Override
	public Fragment getItem(int position) {
		return mFragments.get(position);
	}

	@Override
	public int getCount() {
		return mFragments.size();
	}

	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
}
