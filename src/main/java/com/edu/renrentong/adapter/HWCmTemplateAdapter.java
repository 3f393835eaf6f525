/*
 * Lists template contents as numbered lines in a popup list.
 */
package com.edu.renrentong.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.edu.renrentong.R;
import com.edu.renrentong.entity.TemplateContent;
import com.valrivel.common.adapter.BaseListAdapter;
import com.edu.renrentong.util.ViewHolder;

import java.util.List;

public class HWCmTemplateAdapter extends BaseListAdapter<TemplateContent> {

	public HWCmTemplateAdapter(Context context, List<TemplateContent> list) {
		super(context, list);
	}

	@Override
	protected View bindView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.popup_listview_item, null);
		}
		TextView contentTv = ViewHolder.get(convertView, android.R.id.text1);
		TemplateContent itemData = (TemplateContent) getItem(position);
		// Numbering starts at 1, so the first item shows as "1." followed by its content.
		contentTv.setText(position + 1 + "." + itemData.content);
		return convertView;
	}

}
