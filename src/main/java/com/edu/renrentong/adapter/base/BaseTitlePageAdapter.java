/*
 * Keeps tabs and fragments as two parallel lists of equal length, so position i names tab i in
 * getPageTitle and shows fragment i in getItem. Both lists are only changed together: in the
 * constructor, in clear and in addFragment.
 */
package com.edu.renrentong.adapter.base;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.valrivel.register.entity.School;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 带页签标题的分页适配器：每个页签 T 一页，标题为 String.valueOf(页签)。
 * 建立时每个页签先有一页空内容（getTabFragment(tab)）；数据到齐后 clear() 再 addFragment(数据)，
 * 按数据的顺序为每个页签建一页（getTabFragment(tab, 数据)）。
 */
public abstract class BaseTitlePageAdapter<T> extends FragmentStatePagerAdapter {

	private final List<T> tabs = new ArrayList<T>();
	private final List<Fragment> fragments = new ArrayList<Fragment>();

	public BaseTitlePageAdapter(FragmentActivity fragmentActivity, List<T> tabs) {
		super(fragmentActivity.getSupportFragmentManager());
		// getTabFragment runs here, during the superclass constructor, so subclass fields are not
		// yet set when it is called.
		if (tabs != null) {
			for (T tab : tabs) {
				this.tabs.add(tab);
				fragments.add(getTabFragment(tab));
			}
		}
	}

	/** 没有数据时页签的页 */
	protected abstract Fragment getTabFragment(T tab);

	/** 带数据的页签页 */
	protected abstract Fragment getTabFragment(T tab, List<School> schoolInfos);

	/**
	 * 清除全部页（不通知 ViewPager，随后的 addFragment 会通知）
	 */
	public void clear() {
		// Both lists are cleared together so they stay the same length.
		tabs.clear();
		fragments.clear();
	}

	/**
	 * 按数据的顺序为每个页签建一页，并通知 ViewPager 刷新
	 */
	public void addFragment(Map<T, List<School>> data) {
		if (data != null) {
			// Page order follows the map's iteration order. For example, a LinkedHashMap keeps
			// insertion order, while a HashMap gives no fixed order.
			for (Map.Entry<T, List<School>> entry : data.entrySet()) {
				tabs.add(entry.getKey());
				fragments.add(getTabFragment(entry.getKey(), entry.getValue()));
			}
		}
		notifyDataSetChanged();
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// String.valueOf gives the text "null" for a null tab.
		return String.valueOf(tabs.get(position));
	}

	/** 刷新时重建全部页 */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
}
