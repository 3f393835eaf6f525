package com.edu.renrentong.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.edu.renrentong.R;
import com.edu.renrentong.entity.Children;
import com.edu.renrentong.util.ImgOptionBuilder;
import com.edu.renrentong.util.ViewHolder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valrivel.common.adapter.BaseListAdapter;

import java.util.List;

/**
 * Rows of children showing photo, name, class and school. The click hooks keep no logic of their
 * own.
 */
public class ChildrenAdapter extends BaseListAdapter<Children> implements BaseListAdapter.OnInternalClickListener,BaseListAdapter.OnInternalLongClickListener{

	private ImageLoader imageLoader;
	private DisplayImageOptions thumbImgOptions;
	
	private DisplayImageOptions headerOptions;

	public ChildrenAdapter(Context ctx, List<Children> list) {
		super(ctx, list);

		imageLoader = ImageLoader.getInstance();
		thumbImgOptions = ImgOptionBuilder.getThumbImgOptions();
		headerOptions = ImgOptionBuilder.getHeaderOptions(R.drawable.xiaogirl);
	}

	@SuppressLint({ "InflateParams", "ResourceAsColor" })
	@Override
	public View bindView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// With no parent passed, the root layout params from the item XML are not applied.
			convertView = mInflater.inflate(R.layout.item_children, null);
		}

		final Children child = (Children) getItem(position);

		final ImageView iv_children = (ImageView) ViewHolder.get(convertView, R.id.iv_children);	// 头像
		
		TextView tv_children_name = (TextView) ViewHolder.get(convertView, R.id.tv_children_name);	// 姓名
		TextView tv_children_class = (TextView) ViewHolder.get(convertView, R.id.tv_children_class);	// 班级
		TextView tv_children_school = (TextView) ViewHolder.get(convertView, R.id.tv_children_school);	// 学校
		tv_children_name.setText(child.getChildName());
		tv_children_class.setText(child.getChildClass());
		// School names over 7 characters get two lines. Lines are set on every bind because
		// recycled views keep the previous count.
		if (child.getChildSchool().length() > 7) {
			tv_children_school.setLines(2);
		} else {
			tv_children_school.setLines(1);
		}
		tv_children_school.setText(child.getChildSchool());
		
		imageLoader.displayImage(child.getChildPhoto(), iv_children,headerOptions);
		
		return convertView;
	}

	@Override
	public void OnInternalClick(View convertView, View itemView, Integer position, Object item) {
		// Stores the row item on the clicked view, keyed by that view's own id, so a later handler
		// can read it back; no id has its own case.
		itemView.setTag(itemView.getId(), item);
		switch (itemView.getId()) {
		default:
			break;
		}
	}

	@Override
	public void onInternalLongClick(View convertView, View itemView, Integer position, Object item) {
	}
}
