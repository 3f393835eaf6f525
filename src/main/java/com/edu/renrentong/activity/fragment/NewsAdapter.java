/*
 * Binds announcement entries to item_new_notice rows for a ListView, reusing inflated rows through
 * an InfoHolder kept in the view tag. getView takes the entry at the position from the shared
 * list, and setdata writes its content, publisher, title and time into the cached views. Like
 * MessageAdapter, it keeps the caller's list by reference, so changes show after
 * notifyDataSetChanged.
 */
package com.edu.renrentong.activity.fragment;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.edu.renrentong.R;
import com.edu.renrentong.entity.HTGZinfos;

import java.util.List;

public class NewsAdapter extends BaseAdapter {
    private List<HTGZinfos.DataBean.InfoListBean> list;
    private Context ctx;

    public NewsAdapter(Context ctx, List<HTGZinfos.DataBean.InfoListBean> list) {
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
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        InfoHolder holder = null;
        if (view == null) {
            view = View.inflate(ctx, R.layout.item_new_notice, null);
            holder = new InfoHolder(ctx, view);
            view.setTag(holder);
        } else
            holder = (InfoHolder) view.getTag();
        // Binding happens for new and recycled rows alike, so setdata has to set every field it
        // shows.
        HTGZinfos.DataBean.InfoListBean t = list.get(i);
        holder.setdata(t);

        return view;
    }

    public static class InfoHolder {
        public View rootView;
        public Context ctx;
        public CardView mcvContent;
        public TextView mTvTime;
        public TextView mTvTitle;
        public TextView mTvContent;
        public TextView mTvCheck;
        public TextView mTvName;

        public InfoHolder(Context context, View rootview) {
            this.ctx = context;
            this.rootView = rootview;
            mcvContent = (CardView) rootview.findViewById(R.id.cd_content);
            mTvTime = (TextView) rootview.findViewById(R.id.tv_time);
            mTvTitle = (TextView) rootview.findViewById(R.id.tv_title);
            mTvContent = (TextView) rootview.findViewById(R.id.tv_content);
            mTvCheck = (TextView) rootview.findViewById(R.id.tv_check);
            mTvName = (TextView) rootview.findViewById(R.id.tv_name);
        }

        public void setdata(HTGZinfos.DataBean.InfoListBean info) {
            // By Java string rules a null infoContent is concatenated as the text "null".
            String s = "内容 : " + info.infoContent;
            SpannableStringBuilder style = new SpannableStringBuilder(s);
            ForegroundColorSpan span = new ForegroundColorSpan(ctx.getResources().getColor(R.color.textview_color_blue_1));
            // The span covers characters 0 to 4, which are the two label characters, the space and
            // the colon, so only the label turns blue and the trailing space and the content keep
            // the default color.
            style.setSpan(span, 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mTvContent.setText(style);
            mTvName.setText("发布人：" + info.infoUser);
            mTvTitle.setText(info.infoTitle);
            mTvTime.setText(info.infoTime);
        }
    }
}
