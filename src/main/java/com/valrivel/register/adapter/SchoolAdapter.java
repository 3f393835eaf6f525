/*
 * Binds each School to a reusable row, showing its schoolName and marking it from its own
 * isChecked flag. A public static lastSchool field is also kept, and SchoolPageAdapter reads it to
 * report the current school.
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
import com.valrivel.register.entity.School;

import java.util.List;

/*
*@Description  学校信息Adapter
*@ClassName: SchoolAdapter
*/

@SuppressLint("ResourceAsColor")
public class SchoolAdapter extends BaseListAdapter<School> {
	
	/**
	 * Static, so one value is shared by every SchoolAdapter and by SchoolPageAdapter.getCurSchool.
	 * Nothing in this class assigns it, so it holds whatever some other code last stored, or null.
	 */
	public static School lastSchool;

	public SchoolAdapter(Context context, List<School> datas) {
		super(context, datas);
	}

	@Override
	protected View bindView(int position, View itemView, ViewGroup parent) {
		// A row is inflated only when there is no recycled view to reuse.
		if(itemView == null) {
			itemView = mInflater.inflate(R.layout.item_school, null);
		}
		School schoolInfo = (School) getItem(position);
		TextView tv_child = ViewHolder.get(itemView, R.id.tv_child);
		tv_child.setText(schoolInfo.schoolName);
		ImageView iv_child=ViewHolder.get(itemView, R.id.iv_child);
		// All three views are set in both branches, so a reused row loses any checked look left
		// from another school.
		if(schoolInfo.isChecked){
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
