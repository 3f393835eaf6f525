package com.edu.renrentong.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.edu.renrentong.R;
import com.edu.renrentong.entity.TemplateGroup;
import com.edu.renrentong.util.ViewHolder;

import java.util.List;

public class TemplateGroupAdapter extends BaseExpandableListAdapter {
	private LayoutInflater mInflater;
	private List<TemplateGroup> template_group;

	public TemplateGroupAdapter(Context ctx, List<TemplateGroup> template_group) {
		this.template_group = template_group;
		mInflater = LayoutInflater.from(ctx);
	}

	@Override
	public int getGroupCount() {
		return template_group == null ? 0 : template_group.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return template_group.get(groupPosition) == null ? 0
				: template_group.get(groupPosition).child_group.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return template_group.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return template_group.get(groupPosition).child_group.get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	@SuppressLint("InflateParams")
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_template_root, null);
		}

		ImageView iv_arraow = ViewHolder.get(convertView, R.id.iv_arraow);
		if (getChildrenCount(groupPosition) == 0) {
			iv_arraow.setVisibility(View.GONE);
		} else {
			if (isExpanded) {
				iv_arraow.setVisibility(View.VISIBLE);
				iv_arraow.setImageResource(R.drawable.arrow_down);
			} else {
				iv_arraow.setVisibility(View.VISIBLE);
				iv_arraow.setImageResource(R.drawable.arrow_right);
			}
		}

		TemplateGroup group_info = ((TemplateGroup) getGroup(groupPosition));
		TextView tv_content = ViewHolder.get(convertView, R.id.tv_content);
		tv_content.setText(group_info.type_name);

		return convertView;
	}

	@Override
	@SuppressLint("InflateParams")
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_template_child, null);
		}

		TextView tv_name = ViewHolder.get(convertView, R.id.tv_name);
		TemplateGroup group = ((TemplateGroup) getChild(groupPosition,
				childPosition));
		tv_name.setText(group.type_name);

		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
