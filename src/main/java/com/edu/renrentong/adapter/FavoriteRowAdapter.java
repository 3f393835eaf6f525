package com.edu.renrentong.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.edu.renrentong.R;
import com.edu.renrentong.util.ViewHolder;
import com.valrivel.common.adapter.BaseListAdapter;

import java.util.List;

/**
 * A favorites row (item_favorite): icon, title, a second line and a type. setData keeps the
 * caller's list, so rows the caller adds to or removes from it show on notifyDataSetChanged.
 */
abstract class FavoriteRowAdapter<T> extends BaseListAdapter<T> {

	FavoriteRowAdapter(Context ctx) {
		super(ctx, null);
	}

	/**
	 * 设置数据并刷新; null shows an empty list.
	 */
	public void setData(List<T> data) {
		setList(data);
		notifyDataSetChanged();
	}

	@SuppressLint("InflateParams")
	@Override
	protected View bindView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_favorite, null);
		}
		bind(getItem(position), (ImageView) ViewHolder.get(convertView, R.id.iv_fav_icon),
				(TextView) ViewHolder.get(convertView, R.id.tv_fav_title),
				(TextView) ViewHolder.get(convertView, R.id.tv_fav_desc),
				(TextView) ViewHolder.get(convertView, R.id.tv_fav_type));
		return convertView;
	}

	protected abstract void bind(T item, ImageView icon, TextView title, TextView desc, TextView type);
}
