/*
 * Renders contact-search results in the tree row layout and caches a holder in each view's tag.
 * Each row's FriendsZhuLiuItem picks the rendering path: type 1 goes to showSection, and every
 * other type goes to showUserInfo. Both methods are inherited from FriendsAbstractAdapter and read
 * publist. Rows of view type 2 are pinned.
 */
package com.edu.renrentong.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.edu.renrentong.R;
import com.edu.renrentong.entity.FriendsZhuLiuItem;

/**
 * 联系人查找结果：按拼音首字母分段（类型 2 为字母行，类型 0 为联系人）。
 * 查找结果的节点都是收起（hidden）状态，这里不按收起状态隐藏，每一行都显示。
 */
public class FriendsSearchInFriendsAdapter extends FriendsAbstractAdapter {

	private final Context con;

	public FriendsSearchInFriendsAdapter(Context con) {
		super(con);
		this.con = con;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// The holder's view lookups run once per inflated row. Recycled rows take the holder back
		// from the tag, which only this branch sets.
		if (convertView == null) {
			convertView = LayoutInflater.from(con).inflate(R.layout.item_friends_tree, parent, false);
			holder = new ViewHolder();
			holder.infoll = (LinearLayout) convertView.findViewById(R.id.infoll);
			holder.touxing = (ImageView) convertView.findViewById(R.id.touxiang);
			holder.lanmull = (LinearLayout) convertView.findViewById(R.id.lanmull);
			holder.lanmuxian = (TextView) convertView.findViewById(R.id.lanmuxian);
			holder.jiantou = (ImageView) convertView.findViewById(R.id.jiantou);
			holder.lanmutitle = (TextView) convertView.findViewById(R.id.lanmutitle);
			holder.mingcheng = (TextView) convertView.findViewById(R.id.renming);
			holder.renshu = (TextView) convertView.findViewById(R.id.renshu);
			holder.dianhua = (TextView) convertView.findViewById(R.id.dianhua);
			holder.dadianhua = (ImageView) convertView.findViewById(R.id.dadianhua);
			holder.faxiaoxi = (ImageView) convertView.findViewById(R.id.faxiaoxi);
			holder.xian = (TextView) convertView.findViewById(R.id.xian);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The branch tests item.type against 1, so every other value, including 0, takes the
		// contact branch.
		FriendsZhuLiuItem item = publist.get(position).getFriendsZhuLiuItem();
		if (item.type == 1) {
			showSection(holder, parent, item, position);
		} else {
			showUserInfo(holder, parent, item, position);
		}
		return convertView;
	}

	/**
	 * 字母行固定在顶部
	 */
	@Override
	public boolean isItemViewTypePinned(int viewType) {
		return viewType == 2;
	}
}
