/*
 * Binds each GradeInfo to a reusable row, showing its gradeName and highlighting the one row whose
 * position matches the adapter's selectedPosition. Callers move the highlight through
 * setSelectedPosition, so at most one grade appears chosen at a time.
 */
package com.valrivel.register.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.edu.renrentong.R;
import com.valrivel.common.adapter.BaseListAdapter;
import com.edu.renrentong.util.ViewHolder;
import com.valrivel.register.entity.GradeInfo;

import java.util.List;

public class GradeAdapter extends BaseListAdapter<GradeInfo> {
	
	private int selectedPosition = -1;
    private ListView lv;

	public GradeAdapter(Context context, List<GradeInfo> datas, ListView lv) {
		super(context, datas);
		this.lv=lv;
	}

	@Override
	protected View bindView(int position, View itemView, ViewGroup parent) {
		if(itemView == null) {
			itemView = mInflater.inflate(R.layout.item_parent, null);
		}
		GradeInfo gradeInfo = (GradeInfo) getItem(position);
		TextView tv_parent = ViewHolder.get(itemView, R.id.tv_parent);
		tv_parent.setText(gradeInfo.gradeName);

		//设置选中效果
		if (selectedPosition == position) {
			// With the starting value of -1, no position matches and every row is drawn with gray
			// text on a transparent background.
			tv_parent.setTextColor(mContext.getResources().getColor(R.color.black));
			itemView.setBackgroundColor(mContext.getResources().getColor(R.color.list_view_chosebg_color));
		}else{
			tv_parent.setTextColor(mContext.getResources().getColor(R.color.business_gray));
			itemView.setBackgroundColor(Color.TRANSPARENT);
		}
		return itemView;
	}
	
	/**
	 * Only the index changes here; the list shows it once the rows are bound again.
	 */
	public void setSelectedPosition(int position) {
		selectedPosition = position;
	}
}
