/*
 * Binds the contact list like its parent, except that section headers are fully hidden when the
 * logged-in user is a teacher. The role is read once at construction. getView repeats the parent's
 * inflation and holder setup so it can route type 1 rows to hiddenSection. Types 0 and 2 still go
 * through the inherited showUserInfo.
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
import com.edu.renrentong.util.Init;
import com.edu.renrentong.util.ProcessUtil;

public class FriendsJiaoShiZuAdapter extends FriendsAbstractAdapter {
	
	public FriendsJiaoShiZuAdapter(Context con) {
			super(con);
			// The parent's context field is private, so this class keeps its own copy for
			// inflating rows.
			this.con = con;
			// The role is fixed at construction, so a later change of user needs a new adapter.
			this.role = ProcessUtil.getUser(con).getType();
			
	}
	
	private Context con;
	private String role;

	/**
	 * Hides every header and contact part of a type 1 row, while the row itself stays in the list
	 * and stays a pinned type.
	 */
	protected void hiddenSection(ViewHolder holder, ViewGroup parent,
			FriendsZhuLiuItem lswdItem, int position) {

		try{
			
			holder.lanmull.setVisibility(View.GONE);
			holder.lanmuxian.setVisibility(View.GONE);
			holder.lanmutitle.setVisibility(View.GONE);
			holder.renshu.setVisibility(View.GONE);
			holder.mingcheng.setVisibility(View.GONE);
			holder.touxing.setVisibility(View.GONE);
			holder.dadianhua.setVisibility(View.GONE);
			holder.faxiaoxi.setVisibility(View.GONE);
			holder.dianhua.setVisibility(View.GONE);
			holder.xian.setVisibility(View.GONE);
			
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final ViewHolder holder ;

		if (convertView == null) {

			// A new LayoutInflater is obtained on each inflation because the parent's inflater
			// field is private.
			convertView = LayoutInflater.from(con).inflate(R.layout.item_friends_tree, parent,
					false);
			holder = new ViewHolder();
			holder.infoll = (LinearLayout) convertView.findViewById(R.id.infoll);
			holder.touxing = (ImageView) convertView.findViewById(R.id.touxiang);
			holder.lanmull = (LinearLayout) convertView
					.findViewById(R.id.lanmull);
			holder.lanmuxian = (TextView) convertView
					.findViewById(R.id.lanmuxian);
			holder.jiantou = (ImageView) convertView.findViewById(R.id.jiantou);
			holder.lanmutitle = (TextView) convertView
					.findViewById(R.id.lanmutitle);
			holder.mingcheng = (TextView) convertView.findViewById(R.id.renming);
			holder.renshu = (TextView) convertView.findViewById(R.id.renshu);
			holder.dianhua = (TextView) convertView.findViewById(R.id.dianhua);

			holder.dadianhua = (ImageView) convertView
					.findViewById(R.id.dadianhua);
			holder.faxiaoxi = (ImageView) convertView
					.findViewById(R.id.faxiaoxi);
			holder.xian = (TextView) convertView.findViewById(R.id.xian);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		FriendsZhuLiuItem lswdItem = publist.get(position).getFriendsZhuLiuItem();

		if (lswdItem.type == 1) { // 板块
			// 教师角色不显示板块标题
			if(role.equals(Init.getInstance().getRoleTeacher())){
				
				hiddenSection(holder, parent, lswdItem, position);
			}else{	
				showSection(holder, parent, lswdItem, position);
			}
			
		} else if (lswdItem.type == 2) {

			if(lswdItem.getNode().isHidden()){
				holder.infoll.setVisibility(View.GONE);
			}else{	
				showUserInfo(holder, parent, lswdItem, position);
			}
		}else if (lswdItem.type == 0){
			if(lswdItem.getNode().isHidden()){
				holder.infoll.setVisibility(View.GONE);
			}else{	
				showUserInfo(holder, parent, lswdItem, position);
			}
		}

		return convertView;
	}

}
