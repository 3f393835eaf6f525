/*
 * Builds the pages of a fragment pager from a map of message categories to message lists, one
 * fragment per map entry. Null or empty lists get an ErrorFragment, the NEWEST category gets a
 * NewestFragment, and every other category gets a TypeFragment. Page titles are read by position
 * from ExpertRecommend.tabs. getItemPosition returns POSITION_NONE, so notifyDataSetChanged
 * rebuilds every page rather than keeping the current ones.
 */
package com.edu.renrentong.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.edu.renrentong.activity.messages.ExpertRecommend;
import com.edu.renrentong.entity.Categorys;
import com.edu.renrentong.entity.Message;
import com.edu.renrentong.view.ErrorFragment;
import com.edu.renrentong.view.NewestFragment;
import com.edu.renrentong.view.TypeFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RecommendPageAdapter extends
        FragmentStatePagerAdapter {
    public ArrayList<Fragment> mFragments = new ArrayList<Fragment>();

    public RecommendPageAdapter(FragmentActivity ctx) {
        super(ctx.getSupportFragmentManager());
    }

    public void addFragment(Map<Categorys, List<Message>> data) {
        // Numbering starts at 1 because the newest page uses 0, and only non-empty categories
        // other than NEWEST advance it. For example, NEWEST with messages, A empty and B with
        // messages give NewestFragment(0), ErrorFragment and TypeFragment(1). The order follows
        // the map's iteration order.
        int index = 1;
        for (Map.Entry<Categorys, List<Message>> entry : data.entrySet()) {
            Categorys category = entry.getKey();
            List<Message> list = entry.getValue();
            if (list == null || list.size() == 0) {
                addNullFragment();
                continue;
            }
            if (Categorys.NEWEST.equals(category)) {//最新消息单独处理
                addTab(new NewestFragment(category, list, 0));
            } else {
                addTab(new TypeFragment(category, list, index++));//其他消息
            }

        }
        // Called once, after every fragment has been added.
        this.notifyDataSetChanged();
    }

    /**
     * 添加标签为NUll的fragment
     */
    public void addNullFragment() {
        addTab(new ErrorFragment("暂无消息"));
    }

    /**
     * 清除所有的Fragment
     */
    public void Clear() {
        // Does not call notifyDataSetChanged, so the pager keeps its old pages until a refresh
        // happens.
        mFragments.clear();
    }

    public void addTab(Fragment fragment) {
        mFragments.add(fragment);
    }

    /**
     * ExpertRecommend.tabs needs at least as many entries as there are fragments. A shorter array
     * throws ArrayIndexOutOfBoundsException.
     */
    public CharSequence getPageTitle(int position) {
        return ExpertRecommend.tabs[position].getItem_name();
    }

    @Override
    public Fragment getItem(int arg0) {
        return mFragments.get(arg0);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public int getItemPosition(Object object) {
    /*ViewPager.notifyDataSetChanged要想刷新,就要使这个方法实现,
    		PagerAdapter 中默认实现是:
    	public int getItemPosition(Object object) {return POSITION_UNCHANGED;}
    	就是在ViewPager重绘时,原来是显示的item位置不会改变,所以在重写这个的方法的时候
    	要让他返回一个POSITION_NONE,这样重绘的时候,原本显示的item就会被清空,所有的子项都重新绘制了
     */
        return POSITION_NONE;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only delegates to the superclass.
        super.destroyItem(container, position, object);
    }

}
