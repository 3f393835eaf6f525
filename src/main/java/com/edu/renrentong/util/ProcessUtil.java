/*
 * Reads and writes the signed-in user's record through a content provider that has two tables: one
 * holding the current user id, and one holding user rows keyed by user_id. Every read or update
 * first queries the id table, takes the id from its first row, and then works on the matching user
 * row. Reading a user also copies the stored domain's API and long-poll addresses into Init's
 * static fields. buildValues maps a User to columns for both insert and update. The school-number
 * sync time is kept in preferences instead.
 */
package com.edu.renrentong.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.edu.renrentong.entity.Domain;
import com.edu.renrentong.entity.User;
import com.valrivel.common.utils.GsonUtil;
import com.edu.renrentong.util.PreferencesUtils;

public class ProcessUtil {

	/**
	 * USER_URI holds full user rows and ID_URI holds the id of the current user; both are used as
	 * content-provider URIs.
	 */
	private static final Uri USER_URI = Uri
			.parse("content://com.renrentong.db/t_user_info");
	private static final Uri ID_URI = Uri
			.parse("content://com.renrentong.db/t_user_id");

	/**
	 * Returns null when the id query gives null or no rows; otherwise the user cursor is handed to
	 * readFromCursor, which closes it.
	 */
	public static User getUser(Context context) {
		ContentResolver contentResolver = context.getContentResolver();
		Cursor query = queryCurId(contentResolver);
		User user = null;
		if (query != null)
			if (!query.moveToNext()) {
				query.close();
			} else {
				String userId = getString(query, "user_id");
				query.close();
				query = contentResolver.query(USER_URI, null,
						"user_id=?", new String[] { userId }, null);
				user = readFromCursor(query);
			}
		return user;

	}

	/**
	 * getColumnIndexOrThrow throws IllegalArgumentException when the column is missing, which
	 * readFromCursor catches.
	 */
	private static String getString(Cursor cursor, String columName) {
		return cursor.getString(cursor.getColumnIndexOrThrow(columName));
	}

	/**
	 * Maps the first row of the cursor to a User and always closes the cursor in the finally
	 * block, including on the early return.
	 */
	private static User readFromCursor(Cursor cursor) {
		try {
			User user = null;
			if (cursor != null) {
				try {
					// The return inside the loop means only the first matching row is ever read.
					while (cursor.moveToNext()) {
						user = new User();
						user.setUserId(getString(cursor, "user_id"));
						user.setRegisterName(getString(cursor,
								"register_name"));
						user.setRealName(getString(cursor, "real_name"));
						user.setNickName(getString(cursor, "nick_name"));
						user.setGender(getString(cursor, "gender"));
						user.setSchool_id(getString(cursor,
								"school_id"));
						user.setHeader_image_url(getString(cursor,
								"header_image_url"));
						user.setMobile(getString(cursor, "mobile"));
						user.setPassword(getString(cursor, "password"));
						user.setSign(getString(cursor, "sign"));
						user.setVerifyState(getString(cursor,
								"verify_State"));
						user.setRelation_account(getString(cursor,
                                "relation_account"));
						user.setPermissionLevel(getString(cursor,
								"permission_level"));
						user.setType(getString(cursor, "type"));
						user.setFlag_of_updating(getString(cursor,
								"flag_of_updating"));
						user.setArea_id(getString(cursor, "area_id"));
						user.setEmail(getString(cursor, "email"));
						Domain fromJson = GsonUtil.fromJson(
								getString(cursor, "domain"),
								Domain.class);
						// the stored domain also sets the server addresses in use
						if (fromJson != null) {
							user.setDomain(fromJson);
                            if (!TextUtils.isEmpty(fromJson.getApi_url()))
                            {
                                Init.SERVICEIP =fromJson.getApi_url();
                            }
                            if (!TextUtils.isEmpty(fromJson.getLp_url()))
                            {
                                Init.SERVICE_CHANGELIANJIE_IP =fromJson.getLp_url();
                            }
                        }
						user.setP2p_message_sync_at(getString(cursor,
								"p2p_message_sync_at"));
						user.setGroup_message_sync_at(getString(cursor,
								"group_message_sync_at"));
						user.setPublic_message_sync_at(getString(cursor,
								"public_message_sync_at"));
						user.setSessionId(getString(cursor,
								"session_id"));
						// Holds the raw string "1" or "0" as written by updateNotifyBuy.
						user.notifyBuy = getString(cursor, "notify_buy");

						user.setSubject(getString(cursor,
								"subject"));
						return user;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return user;
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}

	}

	/**
	 * Columns that are always put are written even when the value is null, so an update can clear
	 * them. Password, domain, the sync times, notify_buy and subject are added only when present,
	 * so empty values leave the stored ones untouched.
	 */
	public static ContentValues buildValues(User user) {
		ContentValues values = new ContentValues();
		values.put("user_id", user.getUserId());
		values.put("school_id", user.getSchool_id());
		values.put("register_name", user.getRegisterName());
		values.put("real_name", user.getRealName());
		values.put("nick_name", user.getNickName());
		values.put("gender", user.getGender());
		values.put("header_image_url", user.getHeader_image_url());
		values.put("mobile", user.getMobile());
		if (!TextUtils.isEmpty(user.getPassword())) {
			values.put("password", user.getPassword());
		}
		values.put("sign", user.getSign());
		values.put("verify_State", user.getVerifyState());
		values.put("relation_account", user.getRelation_account());
		values.put("permission_level", user.getPermissionLevel());
		values.put("type", user.getType());
		values.put("flag_of_updating", user.getFlag_of_updating());
		values.put("area_id", user.getArea_id());
		values.put("email", user.getEmail());
		if (user.getDomain() != null) {
			values.put("domain", GsonUtil.toJson(user.getDomain()));
		}
		if (!TextUtils.isEmpty(user.getP2p_message_sync_at())) {
			values.put("p2p_message_sync_at",
					user.getP2p_message_sync_at());
		}
		if (!TextUtils.isEmpty(user.getGroup_message_sync_at())) {
			values.put("group_message_sync_at",
					user.getGroup_message_sync_at());
		}
		if (!TextUtils.isEmpty(user.getPublic_message_sync_at())) {
			values.put("public_message_sync_at",
					user.getPublic_message_sync_at());
		}
		values.put("session_id", user.getSessionId());
		if (!TextUtils.isEmpty(user.notifyBuy)) {
			values.put("notify_buy", user.notifyBuy);
		}
		if (!TextUtils.isEmpty(user.getSubject())) {
			values.put("subject", user.getSubject());
		}
		return values;
	}

	/**
	 * Throws IllegalArgumentException for a null user or an empty user id; the id check runs
	 * before anything is inserted.
	 */
	public static void addUser(Context context, User user) {
		if (user == null) {
			throw new IllegalArgumentException("user不能为空");
		}
		ContentResolver contentResolver = context.getContentResolver();
		// The id row is inserted before the user row, so a later getUser can find the user through
		// the id table.
		addUserID(contentResolver, user.getUserId());
		addUserInfo(contentResolver, user);

	}

	private static void addUserInfo(ContentResolver contentResolver, User user) {
		contentResolver.insert(USER_URI, buildValues(user));
	}

	private static void addUserID(ContentResolver contentResolver, String userid) {
		if (TextUtils.isEmpty(userid)) {
			throw new IllegalArgumentException("userId不能为空");
		}
		ContentValues values = new ContentValues();
		values.put("user_id", userid);
		contentResolver.insert(ID_URI, values);
	}

	/**
	 * Clears every row of the id table, after which getUser returns null and the update methods
	 * return without writing.
	 */
	public static void deleteCurUserId(Context context) {
		Cursor query = null;
		try {
			ContentResolver contentResolver = context.getContentResolver();
			contentResolver.delete(ID_URI, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (query != null && !query.isClosed()) {
				query.close();
			}
		}

	}

	/**
	 * Writes every column from buildValues onto the stored current user's row; any exception,
	 * including the one thrown for an empty stored id, is caught and printed, so the caller never
	 * sees it.
	 */
	public static void updateUser(Context context, User user) {
		Cursor cursor = null;
		try {
			ContentResolver contentResolver = context.getContentResolver();
			cursor = queryCurId(contentResolver);
			// With no current id row the method returns and nothing is written.
			if (!cursor.moveToNext()) {
				cursor.close();
				return;
			}
			String userId = getString(cursor, "user_id");
			cursor.close();
			if (TextUtils.isEmpty(userId)) {
				throw new IllegalArgumentException("userid不能为空");
			}
			// The id on the argument, including an empty one, is overwritten with the stored id,
			// so the update targets the stored row.
			if (!userId.equals(user.getUserId())) {
				user.setUserId(userId);
			}
			contentResolver.update(USER_URI, buildValues(user), "user_id=?",
					new String[]{userId});
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();

			}
		}

	}

	/**
	 * Updates only session_id on the current user's row, using the same lookup and error handling
	 * as updateUser.
	 */
	public static void updateSessionId(Context context, String sessionId) {
		Cursor cursor = null;
		try {
			ContentResolver contentResolver = context.getContentResolver();
			cursor = queryCurId(contentResolver);
			if (!cursor.moveToNext()) {
				cursor.close();
				return;
			}
			String userId = getString(cursor, "user_id");
			cursor.close();
			if (TextUtils.isEmpty(userId)) {
				throw new IllegalArgumentException("userid不能为空");
			}
			ContentValues values = new ContentValues();
			values.put("session_id", sessionId);
			contentResolver.update(USER_URI, values, "user_id=?", new String[]{userId});
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();

			}
		}

	}

	/**
	 * Updates only the subject column on the current user's row; failures are printed, not thrown.
	 */
	public static void updateSubject(Context context, String subject) {
		Cursor cursor = null;
		try {
			ContentResolver contentResolver = context.getContentResolver();
			cursor = queryCurId(contentResolver);
			if (!cursor.moveToNext()) {
				cursor.close();
				return;
			}
			String userId = getString(cursor, "user_id");
			cursor.close();
			if (TextUtils.isEmpty(userId)) {
				throw new IllegalArgumentException("userid不能为空");
			}
			ContentValues values = new ContentValues();
			values.put("subject", subject);
			contentResolver.update(USER_URI, values, "user_id=?", new String[]{userId});
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
	}

	/**
	 * The flag is stored as the string "1" or "0" and read back as that string into
	 * User.notifyBuy.
	 */
	public static void updateNotifyBuy(Context context, boolean notify_buy) {
		Cursor cursor = null;
		try {
			ContentResolver contentResolver = context.getContentResolver();
			cursor = queryCurId(contentResolver);
			if (!cursor.moveToNext()) {
				cursor.close();
				return;
			}
			String userId = getString(cursor, "user_id");
			cursor.close();
			if (TextUtils.isEmpty(userId)) {
				throw new IllegalArgumentException("userid不能为空");
			}
			ContentValues values = new ContentValues();
			values.put("notify_buy", notify_buy ? "1" : "0");
			contentResolver.update(USER_URI, values, "user_id=?", new String[]{userId});
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();

			}
		}

	}

	/**
	 * These three setters differ only in the sync-time column that updateTime writes.
	 */
	public static void updateP2PTime(Context context, String p2pTime) {
		updateTime(context, "p2p_message_sync_at", p2pTime);
	}

	public static void updateGroupTime(Context context, String groupTime) {
		updateTime(context, "group_message_sync_at", groupTime);
	}

	public static void updatePublicTime(Context context, String publicTime) {
		updateTime(context, "public_message_sync_at", publicTime);
	}

	/**
	 * Kept in preferences rather than on the user row, so it is not cleared by deleteCurUserId.
	 */
	public static void updateSchoolNoTime(Context context, String schoolNoMsgTime) {
		PreferencesUtils.putString(context, "school_no_msg_sync_at", schoolNoMsgTime);
	}

	public static String getSchoolNoTime(Context context) {
		return PreferencesUtils.getString(context, "school_no_msg_sync_at");
	}

	/**
	 * Writes a single column named by timeKey on the current user's row; with no id row it
	 * returns, and failures are printed rather than thrown.
	 */
	private static void updateTime(Context context, String timeKey, String timeValue) {
		Cursor cursor = null;
		try {
			ContentResolver contentResolver = context.getContentResolver();
			cursor = queryCurId(contentResolver);
			if (!cursor.moveToNext()) {
				cursor.close();
				return;
			}
			String userId = getString(cursor, "user_id");
			cursor.close();
			if (TextUtils.isEmpty(userId)) {
				throw new IllegalArgumentException("userid不能为空");
			}
			ContentValues values = new ContentValues();
			values.put(timeKey, timeValue);
			contentResolver.update(USER_URI, values, "user_id=?",new String[]{userId});
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
	}

	/**
	 * ContentResolver.query can return null, which getUser checks for before reading.
	 */
	private static Cursor queryCurId(ContentResolver contentResolver){
		Cursor query;
		query = contentResolver.query(ID_URI, null, null, null, null);
		return query;
	}

}
