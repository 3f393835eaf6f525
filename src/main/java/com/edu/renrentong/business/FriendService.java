/*
 * Looks up contact names in the local contacts database, with the signed-in user answered from
 * their own profile instead.
 */
package com.edu.renrentong.business;

import android.content.Context;
import android.text.TextUtils;

import com.edu.renrentong.database.FriendDao;
import com.edu.renrentong.entity.Friend;
import com.edu.renrentong.entity.User;
import com.edu.renrentong.util.ProcessUtil;

/**
 * 联系人信息（本地通讯录）
 */
public class FriendService {

	private FriendDao friendDao = new FriendDao();

	/**
	 * 本地通讯录中的联系人；没有时为 null
	 */
	public Friend getFriendByFriendId(Context context, String friendId) {
		// An empty or null id returns null without querying the database.
		if (TextUtils.isEmpty(friendId)) {
			return null;
		}
		return friendDao.findFriendById(context, friendId);
	}

	/**
	 * 联系人的姓名；本人为本人的姓名，不在通讯录中时为 ""
	 */
	public String getFriendNameByFriendId(Context context, String friendId) {
		User me = ProcessUtil.getUser(context);
		// The user's own id is answered from the login record, since the user is not stored as a
		// contact.
		if (me != null && friendId != null && friendId.equals(me.getUserId())) {
			return me.getRealName();
		}
		Friend friend = getFriendByFriendId(context, friendId);
		// An unknown contact or one with no name gives "" instead of null, which is safe to
		// display.
		return friend == null || friend.getRealName() == null ? "" : friend.getRealName();
	}

	/**
	 * 消息发送人的姓名（通知栏显示）
	 */
	public String getSenderName(Context context, String senderId) {
		return getFriendNameByFriendId(context, senderId);
	}
}
