/*
 * Fetches one group's profile and members from the server for the logged-in user, stores it in the
 * local contacts, and reloads the contacts tree cache. The request is synchronous. Any failure,
 * missing input or empty result returns false instead of throwing.
 */
package com.edu.renrentong.business;

import android.content.Context;
import android.text.TextUtils;

import com.edu.renrentong.database.GroupDao;
import com.edu.renrentong.database.GroupTreeDao;
import com.edu.renrentong.entity.FriendGroup;
import com.edu.renrentong.entity.User;
import com.edu.renrentong.http.MacyAndLarry;
import com.edu.renrentong.util.DeviceUtil;
import com.edu.renrentong.util.LogUtil;
import com.edu.renrentong.util.ProcessUtil;

/**
 * 推送“加入群组”（202）后取回该群组的资料和成员，存入本地通讯录（同步请求，在工作线程中调用）
 */
public class FetchContactsTask {

	/**
	 * Used only in the log line after a successful save.
	 */
	private final String type;
	private final String groupId;

	public FetchContactsTask(String type, String groupId, Context context) {
		this.type = type;
		this.groupId = groupId;
	}

	/**
	 * 取回并保存群组；成功时刷新通讯录缓存并返回 true
	 */
	public boolean feachContacts(Context ctx) {
		try {
			User user = ProcessUtil.getUser(ctx);
			// Without a logged-in user there are no credentials to send, and without a group id
			// there is nothing to request.
			if (user == null || TextUtils.isEmpty(groupId)) {
				return false;
			}
			// A blocking network call using the user's credentials, the device id and the school
			// id.
			FriendGroup group = MacyAndLarry.getInstance(ctx).fetchGroupProfileForUxin(user.getRegisterName(),
					user.getPassword(), DeviceUtil.getId(ctx), groupId, user.getSchool_id());
			// A reply without a group id is treated as a failed fetch and nothing is written.
			if (group == null || TextUtils.isEmpty(group.getGroupId())) {
				return false;
			}
			new GroupDao().insertSGGroup(ctx, group);
			// The tree cache is reloaded only after the insert, so it includes the new group.
			GroupTreeDao.getInstance().initLoadData(ctx.getApplicationContext());
			LogUtil.d("推送" + type + "：已保存群组 " + groupId);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
