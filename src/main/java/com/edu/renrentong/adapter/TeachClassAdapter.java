/*
 * Lists a teacher's classes in the children row layout and reuses its fields. The child-name view
 * shows the class name and the child-class view shows the school name. The child-school view is
 * hidden. The class photo loads through the shared ImageLoader, using header options built once in
 * the constructor around the default_class drawable.
 */
package com.edu.renrentong.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.edu.renrentong.R;
import com.edu.renrentong.entity.TeachClass;
import com.edu.renrentong.util.ImgOptionBuilder;
import com.edu.renrentong.util.ViewHolder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valrivel.common.adapter.BaseListAdapter;

import java.util.List;

/**
 * 教师所教班级: one row per class with its photo, name and school, in the row layout of the
 * children list (ChildrenAdapter).
 */
public class TeachClassAdapter extends BaseListAdapter<TeachClass> {

	private ImageLoader imageLoader;

	private DisplayImageOptions headerOptions;

	public TeachClassAdapter(Context ctx, List<TeachClass> list) {
		super(ctx, list);
		imageLoader = ImageLoader.getInstance();
		// Built once per adapter and reused for every row instead of being rebuilt on each bind.
		headerOptions = ImgOptionBuilder.getHeaderOptions(R.drawable.default_class);
	}

	@SuppressLint("InflateParams")
	@Override
	public View bindView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_children, null);
		}
		TeachClass teachClass = getItem(position);
		ImageView iv_class = ViewHolder.get(convertView, R.id.iv_children); // 班级头像
		TextView tv_class_name = ViewHolder.get(convertView, R.id.tv_children_name); // 班级
		TextView tv_school_name = ViewHolder.get(convertView, R.id.tv_children_class); // 学校
		// Hidden on each bind, because the school name is shown in the class-field view instead.
		ViewHolder.get(convertView, R.id.tv_children_school).setVisibility(View.GONE);
		tv_class_name.setText(teachClass.getClassName());
		tv_school_name.setText(teachClass.getSchoolName());
		// The load is tied to this ImageView, so a row recycled for another class requests that
		// class's photo.
		imageLoader.displayImage(teachClass.getClassPhoto(), iv_class, headerOptions);
		return convertView;
	}
}
