/*
 * Base for pull-to-refresh list fragments: onAttach keeps the activity, and onCreateView stores
 * the inflater, has the subclass build its views in initListView, then wires lv_ptr in
 * initRefresh. initListView must set lv_ptr, and the view the subclass returns, because
 * initRefresh uses lv_ptr right after it.
 */
package com.edu.renrentong.view;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.edu.renrentong.entity.Categorys;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

public abstract class BaseListFragment extends Fragment implements
        PullToRefreshBase.OnRefreshListener<ListView> {
    protected PullToRefreshListView lv_ptr;
    protected View view;
    protected Activity act;
    protected LayoutInflater mInflater;
    protected ListView msgLV;
    protected Categorys category;
    protected int msgType = 5;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        act = activity;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mInflater = inflater;
        initListView();
        initRefresh();
        // Fragment's default returns null, so subclasses call this and then return their own view.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    abstract void initListView();

    protected void initRefresh() {
        // Only a pull at the list end triggers onRefresh, where subclasses load more items; both
        // false flags mean image loading is never paused while scrolling or flinging.
        lv_ptr.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        lv_ptr.setOnRefreshListener(this);
        lv_ptr.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, false));
    }

    public void showToast(String msg) {
        Toast.makeText(act, msg, Toast.LENGTH_SHORT).show();
    }

}
