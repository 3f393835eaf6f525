/*
 * Binds each ClassInfo to a reusable row, showing its className and marking it as chosen from the
 * object's own isChecked flag. Several rows can be checked at once, because the state sits on each
 * item rather than in the adapter.
 */
package com.valrivel.register.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.edu.renrentong.R;
import com.valrivel.common.adapter.BaseListAdapter;
import com.edu.renrentong.util.ViewHolder;
import com.valrivel.register.entity.GradeInfo.ClassInfo;

import java.util.List;

public class ClassAdapter extends BaseListAdapter<ClassInfo> {
	
	private int selectedPosition = -1;

	public ClassAdapter(Context context, List<ClassInfo> datas) {
		super(context, datas);
	}

	@Override
	protected View bindView(int position, View itemView, ViewGroup parent) {
		// A new row is inflated only when there is none to recycle; a reused row still carries the
		// state of its previous item.
		if(itemView == null) {
			itemView = mInflater.inflate(R.layout.item_child, null);
		}
		ClassInfo classInfo = (ClassInfo) getItem(position);
		TextView tv_child = ViewHolder.get(itemView, R.id.tv_child);
		tv_child.setText(classInfo.className);
		ImageView iv_child=ViewHolder.get(itemView, R.id.iv_child);
		// Each branch sets the icon, the text color and the background, so a recycled row is fully
		// reset.
		if(classInfo.isChecked){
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
