/*
 * Reads and writes the school-account message table through the DBO singleton. Pulled messages are
 * stored in bulk, counted as unread per school, summarised by the first title of the newest
 * content, marked read when a school is opened, or deleted per school. Every method catches its
 * own exceptions and falls back to 0, an empty string or no change, so callers never see a
 * database error. Both tip methods share lastTip, which expects content to be a JSON array of
 * objects.
 */
package com.edu.renrentong.database;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.edu.renrentong.entity.Group;
import com.edu.renrentong.entity.SnSendmessagelog;

import org.json.JSONArray;

/**
 * 学校号消息表 snsendmessagelog(id, messageId, schoolId, senderId, content, createTime, isRead)
 */
public class SchoolNoMessageDao {

	/**
	 * 存入拉取到的消息，同 id 的替换。返回写入的行数。
	 */
	public int insert(Context context, Group<SnSendmessagelog> list) {
		try {
			// Whatever count DBO reports is passed straight through. Any exception gives 0, the
			// same result as writing nothing.
			return DBO.getInstance(context).insertOrUpdate(SnSendmessagelog.class, list);
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * 某学校号的未读消息数
	 */
	public int getNoReadMessageNum(Context context, String schoolId) {
		Cursor cursor = null;
		try {
			// count(*) always yields exactly one row, so a zero count is returned from inside this
			// branch. The fallback below runs only after an exception.
			cursor = DBO.getInstance(context).getReadableDatabase().rawQuery(
					"select count(*) from snsendmessagelog where schoolId=? and isRead=0",
					new String[]{String.valueOf(schoolId)});
			if (cursor.moveToNext()) {
				return cursor.getInt(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closing in finally releases the cursor on every path, including the early return
			// inside try.
			if (cursor != null) {
				cursor.close();
			}
		}
		return 0;
	}

	/**
	 * 某学校号最新一条消息的标题；没有消息时为空串
	 */
	public String getLastMessageTip(Context context, String schoolId) {
		return lastTip(context, "select content from snsendmessagelog where schoolId=? order by createTime desc limit 1",
				new String[]{String.valueOf(schoolId)});
	}

	/**
	 * 所有学校号中最新一条消息的标题；没有消息时为空串
	 */
	public String getLastMessageAllTip(Context context) {
		return lastTip(context, "select content from snsendmessagelog order by createTime desc limit 1", null);
	}

	/**
	 * 打开某学校号后把它的消息都标为已读
	 */
	public void updateReadState(Context context, String schoolId) {
		try {
			// Here the id is bound as-is rather than through String.valueOf. A null schoolId
			// becomes a SQL NULL, and schoolId=? then matches no row.
			DBO.getInstance(context).getWritableDatabase().execSQL(
					"update snsendmessagelog set isRead=1 where schoolId=?", new Object[]{schoolId});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 删除某学校号的全部消息
	 */
	public void deleteMsgBySchoolId(Context context, String schoolId) {
		try {
			DBO.getInstance(context).sqlDelete("snsendmessagelog", "schoolId=?",
					new String[]{String.valueOf(schoolId)});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * content 是图文数组，取第一项的 title
	 */
	private String lastTip(Context context, String sql, String[] args) {
		Cursor cursor = null;
		try {
			// args may be null, as getLastMessageAllTip passes for its query without placeholders.
			cursor = DBO.getInstance(context).getReadableDatabase().rawQuery(sql, args);
			if (cursor.moveToNext()) {
				String content = cursor.getString(0);
				if (!TextUtils.isEmpty(content)) {
					// Example: content [{"title":"A"},{"title":"B"}] yields A. An empty array or
					// an empty column falls through to the empty string, and text that is not a
					// JSON array throws and is caught below.
					JSONArray array = new JSONArray(content);
					if (array.length() > 0) {
						// optString gives an empty string when the first object has no title key.
						return array.getJSONObject(0).optString("title");
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return "";
	}
}
