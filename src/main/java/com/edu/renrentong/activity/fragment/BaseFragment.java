/*
 * Template base for list fragments: onCreateView inflates one shared layout and calls the three
 * hooks in a fixed order, so subclasses can rely on their controls being found before listeners
 * are set and data loaded.
 */
package com.edu.renrentong.activity.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.edu.renrentong.R;

/**
 * 消息页各标签（作业、通知、要闻）的基类：根布局为 frag_base_list（二级标签、下拉列表、无数据提示），
 * 建好视图后依次调用 intiview(View) 查找控件、intiview() 设置事件、loadData() 加载第一页
 */
public abstract class BaseFragment extends Fragment {

    /**
     * 本页的根视图
     */
    protected View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing false leaves attaching the view to the fragment manager; attaching it here would
        // add it twice.
        view = inflater.inflate(R.layout.frag_base_list, container, false);
        intiview(view);
        intiview();
        // Runs every time the view is created, so a fragment whose view is rebuilt loads its first
        // page again.
        loadData();
        return view;
    }

    /**
     * 在根视图中查找控件
     */
    protected abstract void intiview(View view);

    /**
     * 设置控件事件
     */
    protected abstract void intiview();

    /**
     * 加载数据
     */
    protected abstract void loadData();
}
