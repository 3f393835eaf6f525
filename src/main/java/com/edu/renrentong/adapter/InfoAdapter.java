/*
 * Lists notice or homework entries as swipe-to-delete rows inside a HorizontalScrollView. Each row
 * is set to the screen width, so the delete button sits past the right edge until the row is
 * scrolled. Tapping a scrolled row only scrolls it back. Otherwise the tap builds a detail URL
 * with WebBiz and opens ZiYuanWebViewActivity for a result. Delete calls
 * InfoDetailActivity.deleteitem with the row index; setdata(isright, mType) sets the send flag and
 * type that every row uses on its next bind.
 */
package com.edu.renrentong.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.edu.renrentong.R;
import com.edu.renrentong.activity.ZiYuanWebViewActivity;
import com.edu.renrentong.activity.rrt.InfoDetailActivity;
import com.edu.renrentong.business.web.WebBiz;
import com.edu.renrentong.entity.HTGZinfos;

import java.util.List;

public class InfoAdapter extends BaseAdapter {
    private List<HTGZinfos.DataBean.InfoListBean> list;
    private Context ctx;

    public InfoAdapter(Context ctx, List<HTGZinfos.DataBean.InfoListBean> list) {
        this.list = list;
        this.ctx = ctx;
    }

    /**
     * Shared by all rows and applied only at the next getView, so setdata should come before a
     * refresh.
     */
    private boolean issend;
    private int type;

    @Override
    public int getCount() {
        // The list must be non-null; no null check is made here.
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
        // Holder pattern: the view lookups run once per inflated row and are reused through the
        // tag.
        if (view == null) {
            view = View.inflate(ctx, R.layout.item_del_info, null);
            holder = new InfoHolder(ctx, view);
            view.setTag(holder);
        } else {
            holder = (InfoHolder) view.getTag();
        }
        final HTGZinfos.DataBean.InfoListBean t = list.get(i);
        // Only the last row gets islast = true, which hides its divider.
        if (i == list.size() - 1) {
            holder.setdata(t, i, issend, type, true);
        } else {
            holder.setdata(t, i, issend, type, false);
        }

        return view;
    }

    public void setdata(boolean isright, int mType) {
        issend = isright;
        type = mType;
    }

    class InfoHolder {
        private View rootView;
        private Context mctx;
        private View view;
        private ImageView iv_icon;
        private TextView tv_title;
        private TextView tv_name;
        private TextView tv_titme;
        private TextView tv_del;
        private ImageView iv_read;
        private RelativeLayout rl;
        private HorizontalScrollView hsv;

        public InfoHolder(Context ctx, View rootView) {
            this.rootView = rootView;
            this.mctx = ctx;
            view = rootView.findViewById(R.id.divider);
            iv_icon = (ImageView) rootView.findViewById(R.id.iv_icon);
            tv_title = (TextView) rootView.findViewById(R.id.tv_title);
            tv_name = (TextView) rootView.findViewById(R.id.tv_name);
            tv_titme = (TextView) rootView.findViewById(R.id.tv_titme);
            tv_del = (TextView) rootView.findViewById(R.id.tv_del);
            iv_read = (ImageView) rootView.findViewById(R.id.iv_read);
            rl = (RelativeLayout) rootView.findViewById(R.id.item_infos);
            hsv = (HorizontalScrollView) rootView.findViewById(R.id.hv_item);
        }

        public void setdata(final HTGZinfos.DataBean.InfoListBean data, final int i, final boolean issend, final int type, boolean islast) {
            // The context must be an InfoDetailActivity; the cast is needed for the window
            // manager, deleteitem and startActivityForResult.
            final InfoDetailActivity activity = (InfoDetailActivity) mctx;
            WindowManager wm = activity.getWindowManager();
            int mwidth = wm.getDefaultDisplay().getWidth();
            if (islast) {
                view.setVisibility(View.GONE);
            } else {
                view.setVisibility(View.VISIBLE);
            }
            // Pins the row to the screen width with LinearLayout params, which pushes tv_del
            // beyond the visible area of the scroll view.
            rl.setLayoutParams(new LinearLayout.LayoutParams(mwidth, ViewGroup.LayoutParams.WRAP_CONTENT));
            rl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // When the row is swiped open, the first tap only closes it and does not open
                    // the detail.
                    if (hsv.getScrollX() != 0) {
                        hsv.scrollTo(0, 0);
                    } else {
                        // For example, issend true with type 4224 gives send "1" and ty "Z";
                        // issend false with any other type gives "0" and "T".
                        String send = "0";
                        if (issend) {
                            send = "1";
                        }
                        String ty = "T";
                        String title = "通知";
                        // 4224: homework type
                        if (type == 4224) {
                            ty = "Z";
                            title = "作业";
                        }
                        // The detail URL comes from the entry's infoId, childId and inboxPersonId
                        // together with the chosen type letter and send flag.
                        String url = new WebBiz(ctx).creatHtmlDtail(data.infoId, ty, data.childId, data.inboxPersonId, send);

                        Intent intent = new Intent(ctx, ZiYuanWebViewActivity.class);
                        intent.putExtra("url", url);
                        intent.putExtra("title", title);
                        intent.putExtra("nolimit", true);
                        intent.putExtra("mType", type);
                        intent.putExtra("send", send);
                        ((InfoDetailActivity) ctx).startActivityForResult(intent, 0);
                    }
                }
            });
            tv_del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The scroll is reset before deleting so a recycled row does not stay open.
                    // The index i is the one captured at bind time.
                    hsv.scrollTo(0, 0);
                    activity.deleteitem(i);
                }
            });
            Glide.with(ctx).load(data.infoImage).error(R.drawable.wangshangzuoye).into(iv_icon);
            tv_name.setText(data.infoUser);
            tv_title.setText(data.infoTitle);
            tv_titme.setText(data.infoTime);
            // Only the exact value "0" shows the unread marker; any other value hides it.
            if (data.isRead.equals("0")) {
                iv_read.setVisibility(View.VISIBLE);
            } else {
                iv_read.setVisibility(View.GONE);
            }
        }
    }
}
