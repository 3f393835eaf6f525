/*
 * Binds notice entries to item_new_notice rows and turns taps into actions on the owning
 * NoticeFragment. A tap opens the notice page in ZiYuanWebViewActivity for a result, and a long
 * press asks the fragment to show its dialog for that position. The owner supplies the send flag
 * and the type through setdata(boolean, int), which later binds and taps read; until then they
 * stay false and 0. Rows reuse an InfoHolder kept in the view tag, and the list is the caller's,
 * refreshed with notifyDataSetChanged.
 */
package com.edu.renrentong.activity.fragment;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.edu.renrentong.R;
import com.edu.renrentong.activity.ZiYuanWebViewActivity;
import com.edu.renrentong.business.web.WebBiz;
import com.edu.renrentong.entity.HTGZinfos;

import java.util.List;

public class NoticeAdapter extends BaseAdapter {
    private List<HTGZinfos.DataBean.InfoListBean> list;
    private Context ctx;
    private boolean issend;
    private NoticeFragment fragment;
    private int type;

    public NoticeAdapter(Context ctx, List<HTGZinfos.DataBean.InfoListBean> list, NoticeFragment fragment) {
        this.list = list;
        this.ctx = ctx;
        this.fragment = fragment;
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
    public View getView(final int i, View view, ViewGroup viewGroup) {
        InfoHolder holder = null;
        if (view == null) {
            view = View.inflate(ctx, R.layout.item_new_notice, null);
            holder = new InfoHolder(ctx, view);
            view.setTag(holder);
        } else
            holder = (InfoHolder) view.getTag();
        HTGZinfos.DataBean.InfoListBean t = list.get(i);
        if (i == list.size() - 1) {
            holder.setdata(t, i, issend, type, true);
        } else {
            holder.setdata(t, i, issend, type, false);
        }
        return view;
    }

    class InfoHolder {
        public View rootView;
        public Context ctx;
        public CardView mcvcontent;
        public ImageView iv_read;
        public TextView mTvTime;
        public TextView mTvTitle;
        public TextView mTvContent;
        public TextView mTvCheck;
        public TextView mTvName;


        public InfoHolder(Context context, View rootview) {
            this.ctx = context;
            this.rootView = rootview;
            mcvcontent = (CardView) rootview.findViewById(R.id.cd_content);
            iv_read = (ImageView) rootview.findViewById(R.id.iv_read);
            mTvTime = (TextView) rootview.findViewById(R.id.tv_time);
            mTvTitle = (TextView) rootview.findViewById(R.id.tv_title);
            mTvContent = (TextView) rootview.findViewById(R.id.tv_content);
            mTvCheck = (TextView) rootview.findViewById(R.id.tv_check);
            mTvName = (TextView) rootview.findViewById(R.id.tv_name);
        }

        public void setdata(final HTGZinfos.DataBean.InfoListBean info, final int i, final boolean issend, final int type, boolean isend) {
            String s = "内容 : " + info.infoContent;
            SpannableStringBuilder style = new SpannableStringBuilder(s);
            ForegroundColorSpan span = new ForegroundColorSpan(ctx.getResources().getColor(R.color.textview_color_blue_1));
            style.setSpan(span, 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mTvContent.setText(style);

            mTvName.setText("发布人：" + info.infoUser);
            mTvTitle.setText(info.infoTitle);
            mTvTime.setText(info.infoTime);
            // Listeners are set again on every bind, so a recycled row acts on its current entry
            // and position and not on the one it first showed.
            mcvcontent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String type = "T";
                    String title = "通知";
                    String isread;
                    // isread comes from the adapter's send flag and not from the entry's own
                    // isRead value: true gives "1" and false gives "0".
                    if (issend) {
                        isread = "1";
                    } else {
                        isread = "0";
                    }
                    WebBiz biz = new WebBiz(ctx);

                    String url = biz.creatHtmlDtail(info.infoId, type, info.childId, info.inboxPersonId, isread);

                    Intent intent = new Intent(ctx, ZiYuanWebViewActivity.class);
                    intent.putExtra("url", url);
                    intent.putExtra("title", title);
                    intent.putExtra("nolimit", true);
                    // NoticeAdapter.this is needed because the local String type and the int
                    // parameter both shadow the adapter's int field.
                    intent.putExtra("mType", NoticeAdapter.this.type);
                    intent.putExtra("send", isread);
                    // Starting through the fragment with request code 0 delivers the result to the
                    // fragment's onActivityResult rather than the activity's.
                    fragment.startActivityForResult(intent, 0);

                }
            });

            mcvcontent.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    fragment.showdialog(i);
                    // Returning true consumes the long press, so the click listener does not also
                    // fire.
                    return true;
                }
            });

            // An isRead of "0" shows the unread marker and any other value hides it, which also
            // clears a marker left by a recycled row.
            if (info.isRead.equals("0")) {
                iv_read.setVisibility(View.VISIBLE);
            } else {
                iv_read.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Rows already bound captured the old values in their listeners, so they change only after
     * rebinding, for example through notifyDataSetChanged.
     */
    public void setdata(boolean isright, int mType) {
        this.issend = isright;
        this.type = mType;
    }

}
