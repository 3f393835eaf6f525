/*
 * Binds each City to a reusable row, showing its areaname and highlighting one row. Unlike the
 * checked-flag adapters, the selection is kept as a single index in the adapter, set through
 * setSelectedPosition, so at most one row is highlighted at a time.
 */
package com.valrivel.register.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.edu.renrentong.R;
import com.valrivel.common.adapter.BaseListAdapter;
import com.edu.renrentong.util.ViewHolder;
import com.valrivel.register.entity.City;

import java.util.List;

@SuppressLint("ResourceAsColor") 
public class CityAdapter extends BaseListAdapter<City> {
	
	private int selectedPosition = -1;
    private ListView lv;

	public CityAdapter(Context context, List<City> datas, ListView lv) {
		super(context, datas);
		this.lv=lv;
	}

	@Override
	protected View bindView(int position, View itemView, ViewGroup parent) {
		if(itemView == null) {
			itemView = mInflater.inflate(R.layout.item_parent, null);
		}
		City city = (City) getItem(position);
		TextView tv_parent = ViewHolder.get(itemView, R.id.tv_parent);
		tv_parent.setText(city.areaname);

		//设置选中效果
		if (selectedPosition == position) {
			// Only the row whose position equals selectedPosition gets the dark text and the
			// highlight background. With the default of -1, no row matches.
			tv_parent.setTextColor(mContext.getResources().getColor(R.color.black));
			itemView.setBackgroundColor(mContext.getResources().getColor(R.color.list_view_chosebg_color));
		}else{
			tv_parent.setTextColor(mContext.getResources().getColor(R.color.business_gray));
			itemView.setBackgroundColor(Color.TRANSPARENT);
		}
		return itemView;
	}
	
	/**
	 * Stores only the index; rows pick it up when bindView next runs for them.
	 */
	public void setSelectedPosition(int position) {
		selectedPosition = position;
	}
}
