/*
 * Lists blog posts with one row per bean, showing title, post date and view count. Rows are
 * recycled through a ViewHolder kept in the view's tag. A new row builds a holder with its bean
 * and the current user, a reused row only swaps in the new bean, and loadData redraws the row from
 * those fields.
 */
package com.edu.renrentong.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.edu.renrentong.R;
import com.edu.renrentong.entity.BlogData;
import com.edu.renrentong.entity.User;

import java.util.List;

public class BlogListAdapter extends BaseAdapter {
	/**
	 * getCount and getView read this list on every call, so caller changes show after
	 * notifyDataSetChanged. A null list makes getCount throw.
	 */
	public List<BlogData.BlogBean> list;
	private Context ctx;

	private User user;

	public BlogListAdapter(List<BlogData.BlogBean> list, Context ctx, User user) {
		this.list = list;
		this.ctx = ctx;
		this.user = user;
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
		BlogData.BlogBean bean = list.get(i);
		ViewHolder holder;
		if (view == null) {
			view = View.inflate(ctx, R.layout.act_blog_item, null);
			// The holder keeps the bean and user for its current row, and loadData renders from
			// those fields.
			holder = new ViewHolder(view, bean, user);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
			// Only the bean changes on reuse; the user stays the one passed at construction.
			holder.bean = bean;
		}
		holder.loadData(ctx);
		return view;
	}

	/**
	 * holder类
	 */
	public static class ViewHolder {
		public TextView mBlogTitle;

		public TextView mBlogTime;

		public TextView mBlogSee;

		public BlogData.BlogBean bean;

		public User user;

		public View rootView;

		public ViewHolder(View rootView, BlogData.BlogBean bean, User user) {
			this.rootView = rootView;
			this.bean = bean;
			this.user = user;
			mBlogTitle = (TextView) rootView.findViewById(R.id.blog_title);
			mBlogTime = (TextView) rootView.findViewById(R.id.blog_time);
			mBlogSee = (TextView) rootView.findViewById(R.id.blog_see);
		}

		public void loadData(Context ctx) {
			//自己的并且没有图片的 原创文章
			int username = bean.getUsername();
			String userId = user.getUserId();
			// Posts by another author get the "[转]" prefix whatever their image count. The user's
			// own posts show the bare subject.
			if (userId.equals(String.valueOf(username)) && bean.getImageList() == 0) {
				mBlogTitle.setText(bean.getSubject());
			}else if (!userId.equals(String.valueOf(username)) && bean.getImageList() == 0){
				mBlogTitle.setText("[转]"+bean.getSubject());
			}else if (!userId.equals(String.valueOf(username)) && bean.getImageList() != 0){
				mBlogTitle.setText("[转]"+bean.getSubject());
			}else{
				mBlogTitle.setText(bean.getSubject());
			}
			mBlogTime.setText(bean.getPostdate());
                // The view count is followed by "人浏览", so 15 gives "15人浏览".
                mBlogSee.setText(bean.getViewNum() + "人浏览");
		}
	}
}
