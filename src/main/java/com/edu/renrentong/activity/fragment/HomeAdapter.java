/*
 * Binds a list of HTGZinfos info entries to list rows, each showing a title, a time, an unread
 * marker and either the view and send totals or the sender. Which of these a row shows depends on
 * the mode set through setdata(boolean, int). Tapping a row opens ZiYuanWebViewActivity on a
 * detail URL built by WebBiz, started for a result from the owning HomeWorkFragment. Long-pressing
 * a row asks that fragment to show its dialog for the row's position.
 */
package com.edu.renrentong.activity.fragment;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.edu.renrentong.R;
import com.edu.renrentong.activity.ZiYuanWebViewActivity;
import com.edu.renrentong.business.web.WebBiz;
import com.edu.renrentong.entity.HTGZinfos;

import java.util.List;

public class HomeAdapter extends BaseAdapter {
	private Context ctx;
	private HomeWorkFragment fragment;
	private List<HTGZinfos.DataBean.InfoListBean> list;
	/**
	 * Mode fields that every getView reads; setdata changes them without redrawing, so visible
	 * rows update only on the next refresh.
	 */
	private boolean issend;
	private int type;
	public HomeAdapter(Context ctx, List<HTGZinfos.DataBean.InfoListBean> list,HomeWorkFragment fragment) {
		this.list = list;
		this.ctx = ctx;
		this.fragment=fragment;
	}

	@Override
	public int getCount() {
		// The caller's list is held by reference, so changes made to it show up on the next
		// refresh.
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
		InfoHolder holder;
		// A recycled row reuses the InfoHolder stored in its tag; setdata rebinds every view and
		// listener, so nothing from the row's previous position carries over.
		if (view == null) {
			view = View.inflate(ctx, R.layout.item_new_home, null);
			holder = new InfoHolder(ctx, view);

			view.setTag(holder);
		} else {
			holder = (InfoHolder) view.getTag();
		}
		HTGZinfos.DataBean.InfoListBean t = list.get(i);
		// Only the last row hides its divider.
		if (i == list.size() - 1) {
			holder.setdata(t, i, issend, type, true);

		} else {
			holder.setdata(t, i, issend, type, false);

		}

		return view;
	}

	/**
	 * <p/>
	 * 初始化id
	 */
	class InfoHolder {
		private TextView tv_title;
		private TextView tvsend;
		private TextView tv_name;
		private View view;
		private TextView tv_titme;
		private LinearLayout rl;
		private ImageView iv_read;
		private Context mctx;



		public InfoHolder(Context ctx, View rootView) {
			mctx = ctx;


			view = (View) rootView.findViewById(R.id.divider);
			tv_title = (TextView) rootView.findViewById(R.id.tv_title);
			tvsend = (TextView) rootView.findViewById(R.id.tv_send);
			tv_name = (TextView) rootView.findViewById(R.id.tv_name);
			tv_titme = (TextView) rootView.findViewById(R.id.tv_titme);
			iv_read = (ImageView) rootView.findViewById(R.id.iv_read);
			rl = (LinearLayout) rootView.findViewById(R.id.ll_home);
		}

		/**
		 * The listeners are created anew on each bind and capture this row's data, position and
		 * mode.
		 */
		public void setdata(final HTGZinfos.DataBean.InfoListBean data, final int i, final boolean issend, final int type, boolean islast) {
			if (islast) {
				view.setVisibility(View.GONE);
			} else {
				view.setVisibility(View.VISIBLE);
			}
			rl.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					String send;
					// send is "1" in sending mode and "0" otherwise; the same value goes into both
					// the detail URL and the Intent extra.
					if (issend) {
						send="1";
					} else {
						send="0";
					}

					String ty = "Z";
					String title="作业";
					String url= new WebBiz(ctx)
							.creatHtmlDtail(data.infoId,ty,data.childId,data.inboxPersonId,send);
					Intent intent=new Intent(ctx,ZiYuanWebViewActivity.class);
					intent.putExtra("url",url);
					intent.putExtra("title",title);
					intent.putExtra("nolimit",true);
					intent.putExtra("mType",type);
					intent.putExtra("send",send);
					// Started through the fragment, so the result with request code 0 is delivered
					// to HomeWorkFragment.
					fragment.startActivityForResult(intent,0);
				}
			});
			rl.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View view) {

					fragment.showdialog(i);
					return true;
				}
			});
			// In sending mode the row shows the view and receiver totals, for example "查看: 3人" and
			// "发送: 10人"; in the other mode it shows only infoUser followed by "老师".
			if (issend) {
				tv_name.setVisibility(View.VISIBLE);
				tv_name.setText("查看: " + data.viewTotal + "人");
				tvsend.setText("发送: " + data.receiverTotal + "人");
			} else {
				tv_name.setVisibility(View.GONE);
				tvsend.setText(data.infoUser + "老师");

			}
			tv_title.setText(data.infoTitle);
			tv_titme.setText(data.infoTime);
			// isRead "0" shows the unread marker; isRead must not be null, or equals throws.
			if (data.isRead.equals("0")) {
				iv_read.setVisibility(View.VISIBLE);
			} else {
				iv_read.setVisibility(View.GONE);
			}

		}

	}

	/**
	 * Sets the mode used by later binds: isright selects sending mode, and mType is passed to the
	 * detail screen as "mType".
	 */
	public void setdata(boolean isright, int mType) {

		issend = isright;
		type = mType;
	}


}
