/*
 * Takes all row building from FriendsAbstractAdapter and only marks view type 2 as pinned.
 */
package com.edu.renrentong.adapter;

import android.content.Context;

/**
 * 通讯录：全部联系人按拼音首字母排列，字母行（类型 2）固定在顶部
 */
public class FriendsTongXunLuAdapter extends FriendsAbstractAdapter {

	public FriendsTongXunLuAdapter(Context con) {
		super(con);
	}

	@Override
	public boolean isItemViewTypePinned(int viewType) {
		return viewType == 2;
	}
}
