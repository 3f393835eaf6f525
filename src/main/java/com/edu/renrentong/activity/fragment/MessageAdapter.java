/*
 * Feeds a ListView with rows from a list of info entries, each row showing a title, an optional
 * picture, the publisher, the time and a sign name. getView inflates item_new_news only when the
 * list offers no recycled view, and keeps the looked-up child views in a ViewHolder stored as the
 * view's tag, so later binds skip findViewById. The adapter holds the caller's list rather than a
 * copy, so the owner changes that list and calls notifyDataSetChanged to refresh.
 */
package com.edu.renrentong.activity.fragment;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.edu.renrentong.R;
import com.edu.renrentong.entity.HTGZinfos;

import java.util.List;

public class MessageAdapter extends BaseAdapter {
    private List<HTGZinfos.DataBean.InfoListBean> list;
    private Context ctx;

    public MessageAdapter(Context ctx, List<HTGZinfos.DataBean.InfoListBean> list) {
        this.ctx = ctx;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row position doubles as its id, so an item's id shifts whenever entries are inserted
        // ahead of it.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder = null;
        if (view == null) {
            view = View.inflate(ctx, R.layout.item_new_news, null);
            viewHolder = new ViewHolder(view, ctx);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        HTGZinfos.DataBean.InfoListBean Info = list.get(i);
        // Every shown field is set again on each call because a recycled view still carries the
        // previous row's content.
        viewHolder.setdata(Info);
        return view;
    }

    public static class ViewHolder {
        public View rootView;
        public Context ctx;
        public TextView mTvTitle;
        public TextView mTvSort;
        public TextView mTvName;
        public TextView mTvCheck;
        public TextView mTvTime;
        public ImageView mIvNews;

        public ViewHolder(View rootView, Context context) {
            this.rootView = rootView;
            this.ctx = context;
            mTvTitle = (TextView) rootView.findViewById(R.id.tv_title);
            mTvSort = (TextView) rootView.findViewById(R.id.tv_sort);
            mTvName = (TextView) rootView.findViewById(R.id.tv_name);
            mTvCheck = (TextView) rootView.findViewById(R.id.tv_check);
            mTvTime = (TextView) rootView.findViewById(R.id.tv_time);
            mIvNews = (ImageView) rootView.findViewById(R.id.iv_news);
        }

        public void setdata(HTGZinfos.DataBean.InfoListBean info) {
            mTvTitle.setText(info.infoTitle);
            // Rows without a picture hide the ImageView entirely; otherwise Glide loads the
            // address and shows item_news if loading fails.
            if (TextUtils.isEmpty(info.infoImage)) {
                mIvNews.setVisibility(View.GONE);
            } else {
                mIvNews.setVisibility(View.VISIBLE);
                Glide.with(ctx).load(info.infoImage).error(R.drawable.item_news).into(mIvNews);
            }
            mTvName.setText(info.infoUser);
            mTvTime.setText(info.infoTime);
            // When signName is empty the sort label is cleared, so a recycled row does not show
            // the previous item's sign name.
            if (!TextUtils.isEmpty(info.signName)) {
                mTvSort.setText(info.signName);
            } else {
                mTvSort.setText("");
            }
        }
    }
}
