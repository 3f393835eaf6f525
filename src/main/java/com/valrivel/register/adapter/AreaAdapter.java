/*
 * Binds each Area to a reusable list row, showing its areaname and marking the row as chosen when
 * the area's isChecked flag is set. The selection lives on the Area objects, not in the adapter,
 * so a change to isChecked shows only after the list rebinds its rows.
 */
package com.valrivel.register.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.edu.renrentong.R;
import com.valrivel.common.adapter.BaseListAdapter;
import com.edu.renrentong.util.ViewHolder;
import com.valrivel.register.entity.Area;

import java.util.List;

@SuppressLint("ResourceAsColor") 
public class AreaAdapter extends BaseListAdapter<Area> {
	
	private int selectedPosition = -1;

	public AreaAdapter(Context context, List<Area> datas) {
		super(context, datas);
	}

	@Override
	protected View bindView(int position, View itemView, ViewGroup parent) {
		// A null itemView means there is no recycled row to reuse, so one is inflated. Otherwise
		// the old row is reused, and every view below must be reset.
		if(itemView == null) {
			itemView = mInflater.inflate(R.layout.item_child, null);
		}
		Area area = (Area) getItem(position);
		TextView tv_child = ViewHolder.get(itemView, R.id.tv_child);
		tv_child.setText(area.areaname);
		ImageView iv_child=ViewHolder.get(itemView, R.id.iv_child);
		// Both branches set the icon visibility, text color and background, so a recycled row
		// never keeps the checked look of the area it showed before.
		if(area.isChecked){
			iv_child.setVisibility(View.VISIBLE);
			tv_child.setTextColor(Color.WHITE);
			itemView.setBackgroundColor(mContext.getResources().getColor(R.color.bg_title));
		}else{	
			tv_child.setTextColor(mContext.getResources().getColor(R.color.business_gray));
			iv_child.setVisibility(View.GONE);
			itemView.setBackgroundColor(Color.TRANSPARENT);
		}
		return itemView;
	}
}
