/*
 * Shows notice entries in a plain list, one inflated item_message_info row per entry. A row's
 * ViewHolder is created once and stored in the view's tag, and later binds reuse it. Each bind
 * overwrites the image, title, publisher and time from the entry at that position.
 */
package com.edu.renrentong.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.edu.renrentong.R;
import com.edu.renrentong.entity.HTGZinfos;

import java.util.ArrayList;

//新公告
public class MessageNoticeAdapter extends BaseAdapter {


    private Context ctx;
    /**
     * Kept by reference, so changes to this list appear in the rows the next time the list is
     * redrawn.
     */
    private ArrayList<HTGZinfos.DataBean.InfoListBean> lists;

    public MessageNoticeAdapter(Context mContext, ArrayList<HTGZinfos.DataBean.InfoListBean> lists) {
        ctx = mContext;
        this.lists = lists;
    }

    @Override
    public int getCount() {
        return lists.size();
    }

    @Override
    public Object getItem(int i) {
        return lists.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Ids are just positions.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            view = View.inflate(ctx, R.layout.item_message_info, null);
            // Finding the child views happens only when a row is first inflated; recycled rows get
            // their holder back from the tag.
            holder = new ViewHolder(ctx, view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.setdata(lists.get(i));
        return view;
    }

    public static class ViewHolder {
        public View rootView;
        public ImageView   iv_icon;
        public TextView tv_name;
        public TextView tv_title;
        public TextView tv_titme;
        private Context ctx;

        public ViewHolder(Context ctx, View rootView) {
            this.rootView = rootView;
            this.ctx = ctx;
            this.iv_icon = (ImageView) rootView.findViewById(R.id.iv_icon);
            this.tv_title = (TextView) rootView.findViewById(R.id.tv_title);
            this.tv_name = (TextView) rootView.findViewById(R.id.tv_name);
            this.tv_titme = (TextView) rootView.findViewById(R.id.tv_titme);
        }

        public void setdata(HTGZinfos.DataBean.InfoListBean data) {
            // Glide loads infoImage into the icon and shows children_school when the load fails.
            Glide.with(ctx).load(data.infoImage).error(R.drawable.children_school).into(iv_icon);
            tv_title.setText(data.infoTitle);
            tv_name.setText(data.infoUser);
            // All four fields are set on every bind, so a recycled row keeps nothing from the
            // entry it showed before.
            tv_titme.setText(data.infoTime);
        }
    }
}
