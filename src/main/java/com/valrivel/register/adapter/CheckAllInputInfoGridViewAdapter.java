/*
 * Backs a list of label/value rows on the registration check page. setList swaps in the rows.
 * getView inflates item_register_checkallinputinfo only when no recycled view is passed in, caches
 * its two text views in a ViewHolder, and fills them from the row at that position.
 */
package com.valrivel.register.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.edu.renrentong.R;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: CheckAllInputInfoGridViewAdapter
 * @Description: 确认注册信息列表，每行是 {名称, 内容}
 */
public class CheckAllInputInfoGridViewAdapter extends BaseAdapter {

	private final LayoutInflater mInflater;
	private List<String[]> list = new ArrayList<String[]>();

	public CheckAllInputInfoGridViewAdapter(Context context) {
		this.mInflater = LayoutInflater.from(context);
	}

	public void setList(List<String[]> list) {
		// A null list becomes an empty one, so getCount and getView never dereference null. A
		// non-null list is kept by reference, not copied.
		this.list = list != null ? list : new ArrayList<String[]>();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable across a change of list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_register_checkallinputinfo, parent, false);
			holder = new ViewHolder();
			holder.labelTV = (TextView) convertView.findViewById(R.id.tv_label);
			holder.valueTV = (TextView) convertView.findViewById(R.id.tv_value);
			// The holder rides on the view's tag, so a recycled row skips both findViewById
			// lookups.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String[] row = list.get(position);
		// Short rows are tolerated: {"Name"} shows Name with an empty value, and an empty array
		// leaves both fields blank.
		holder.labelTV.setText(row.length > 0 ? row[0] : "");
		holder.valueTV.setText(row.length > 1 ? row[1] : "");
		return convertView;
	}

	static class ViewHolder {
		TextView labelTV;
		TextView valueTV;
	}
}
