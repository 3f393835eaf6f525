/*
 * Fills a shared favorites row from an online favorite: the resource title, the description, the
 * format text, and the icon UIHelper.getLogo picks for that format. Inflation and view lookup
 * happen in FavoriteRowAdapter.
 */
package com.edu.renrentong.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.edu.renrentong.activity.base.UIHelper;
import com.edu.renrentong.entity.FavoriteOnline;

/**
 * 在线收藏 (cloud resources): title, description and format, with the icon of that format.
 */
public class FavoriteOnlineItemAdapter extends FavoriteRowAdapter<FavoriteOnline> {

	public FavoriteOnlineItemAdapter(Context ctx) {
		super(ctx);
	}

	@Override
	protected void bind(FavoriteOnline item, ImageView icon, TextView title, TextView desc, TextView type) {
		title.setText(item.getResTitle());
		desc.setText(item.getDesc());
		type.setText(item.getResForm());
		icon.setImageResource(UIHelper.getLogo(item.getResForm()));
	}
}
