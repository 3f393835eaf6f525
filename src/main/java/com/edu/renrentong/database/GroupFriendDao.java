/*
 * Maintains the table linking groups to member users, copying each member's names, type, sort key
 * and head image from a Friend. Rows are written with replace-on-conflict, so writing the same
 * group and user again overwrites the earlier copy. addGroupMembers batches several users into one
 * transaction. deleteFromService removes rows whose group no longer exists in t_group.
 */
package com.edu.renrentong.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.edu.renrentong.entity.Friend;
import com.edu.renrentong.entity.FriendGroup;
import com.edu.renrentong.util.LogUtil;
import com.valrivel.common.exception.DBError;

import java.util.Set;

/**
 * 组员关系表 t_groupFriend(g_id, f_id, f_name, real_name, user_type, sort, header_image_url)，
 * 主键 (g_id, f_id)
 */
public class GroupFriendDao {

	private static final String TABLE_GROUP_FRIEND = "t_groupFriend";

	/**
	 * 执行已绑定好参数的插入语句；失败打印后抛出（同 FriendDao.insertStatement）
	 */
	public void insertGroupUser(Context context, SQLiteStatement stmt) throws Exception {
		try {
			// The statement must already be compiled with its arguments bound. It runs once, and
			// any exception is printed and then rethrown unchanged.
			stmt.execute();
		} catch (Exception ex) {
			ex.printStackTrace();
			throw ex;
		}
	}

	/**
	 * 写入一条组员关系，已有的 (g_id, f_id) 被替换
	 */
	public void insertGroupUser(Context context, FriendGroup group, Friend friend) throws Exception {
		DBO.getInstance(context).getWritableDatabase().insertWithOnConflict(TABLE_GROUP_FRIEND, null,
				buildValues(group.getGroupId(), friend), SQLiteDatabase.CONFLICT_REPLACE);
	}

	/**
	 * 删除所属群组已不在 t_group 中的组员关系
	 */
	public boolean deleteFromService(Context context) throws Exception {
		boolean success = DBO.getInstance(context).sqlExecSQL(
				"delete from t_groupFriend where g_id not in (select g_id from t_group)");
		if (success) {
			LogUtil.i("删除群组成员表无效数据成功");
		} else {
			LogUtil.e("删除群组成员表无效数据失败");
		}
		return success;
	}

	/**
	 * 把已加入群组的用户记入本地组员表。只记录本地 t_friend 中有资料的用户。
	 */
	public void addGroupMembers(Context context, String groupId, Set<String> userIds) throws DBError {
		if (userIds == null || userIds.isEmpty()) {
			return;
		}
		SQLiteDatabase db = null;
		try {
			FriendDao friendDao = new FriendDao();
			db = DBO.getInstance(context).getWritableDatabase();
			// All inserts share one transaction. Any exception skips setTransactionSuccessful, so
			// endTransaction rolls back every row written in this call.
			db.beginTransaction();
			for (String userId : userIds) {
				Friend friend = friendDao.findFriendById(context, userId);
				if (friend == null) {
					continue;
				}
				if (friend.getSort() == null) {
					// A missing sort key is generated from the real name before writing; this also
					// changes the Friend object returned by the lookup.
					friend.setSort(friendDao.genSortKey(friend.getRealName()));
				}
				db.insertWithOnConflict(TABLE_GROUP_FRIEND, null, buildValues(groupId, friend),
						SQLiteDatabase.CONFLICT_REPLACE);
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			throw new DBError(e);
		} finally {
			// The inTransaction check avoids ending a transaction that was never begun, for
			// example when getWritableDatabase threw.
			if (db != null && db.inTransaction()) {
				db.endTransaction();
			}
		}
	}

	private ContentValues buildValues(String groupId, Friend friend) {
		ContentValues cv = new ContentValues();
		cv.put("g_id", groupId);
		cv.put("f_id", friend.getUserId());
		cv.put("f_name", friend.getRegisterName());
		cv.put("real_name", friend.getRealName());
		cv.put("user_type", friend.getType());
		cv.put("sort", friend.getSort());
		cv.put("header_image_url", friend.getHeader_image_url());
		return cv;
	}
}
