/*
 * Shows group rows read from string maps. Every row gets the same group icon, the g_name value as
 * its name, and the members_count value followed by 人 as its second line. The time view is hidden.
 * Values pass through StringUtil.getNotNullStr before they are shown.
 */
package com.edu.renrentong.adapter;

import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.edu.renrentong.R;
import com.edu.renrentong.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的群组：t_group 的行（g_id、g_name、members_count …）
 */
public class FriendWoDeQunZuAdapter extends BaseAdapter {

	private final LayoutInflater inflater;
	private List<ArrayMap<String, String>> listdate = new ArrayList<ArrayMap<String, String>>();

	public FriendWoDeQunZuAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	/**
	 * 替换数据；调用者负责 notifyDataSetChanged
	 */
	public void setListdate(List<ArrayMap<String, String>> listdate) {
		// A null list is replaced by an empty one, so getCount and getItem never work on null.
		this.listdate = listdate == null ? new ArrayList<ArrayMap<String, String>>() : listdate;
	}

	@Override
	public int getCount() {
		return listdate.size();
	}

	@Override
	public ArrayMap<String, String> getItem(int position) {
		return listdate.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_chatlist, parent, false);
		}
		ArrayMap<String, String> group = getItem(position);
		((ImageView) convertView.findViewById(R.id.header)).setImageResource(R.drawable.qunzu);
		((TextView) convertView.findViewById(R.id.name)).setText(StringUtil.getNotNullStr(group.get("g_name")));
		String count = StringUtil.getNotNullStr(group.get("members_count"));
		((TextView) convertView.findViewById(R.id.chat)).setText(count.length() > 0 ? count + "人" : "");
		// The time view is hidden on every bind because this list never sets a time, and a
		// recycled row must not show it.
		convertView.findViewById(R.id.time).setVisibility(View.GONE);
		return convertView;
	}
}
