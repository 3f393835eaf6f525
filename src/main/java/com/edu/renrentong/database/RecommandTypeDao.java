/*
 * Stores recommendation messages, one row per detail, and reads them back by item type in pages.
 * insert flattens a Message and its Detail into columns. readRecommands pages newest first and
 * rebuilds Messages through readMessage, and deleteOneNotice removes a row by id. Each public
 * method catches its own exceptions and returns a fallback value.
 */
package com.edu.renrentong.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.edu.renrentong.config.Constants;
import com.edu.renrentong.entity.Group;
import com.edu.renrentong.entity.Message;
import com.edu.renrentong.util.StringUtil;

/**
 * 推荐内容表 t_recommand_type(id, message_type, message_id, created_at, title, image_url,
 * content_url, batch_id, item_id, item_type)，每条推荐明细一行
 */
public class RecommandTypeDao {

	private static final String TABLE = "t_recommand_type";

	/**
	 * 存入消息当前的推荐明细（Message.getDetail）。返回新行 id，失败为 -1。
	 */
	public long insert(Context context, Message message) {
		try {
			Message.Detail detail = message.getDetail();
			ContentValues cv = new ContentValues();
			// message_type is stored as text and parsed back to an int in readMessage.
			cv.put("message_type", String.valueOf(message.message_type));
			cv.put("message_id", StringUtil.getNotNullStr(message.message_id));
			cv.put("created_at", message.created_at);
			if (detail != null) {
				cv.put("title", detail.getTitle());
				cv.put("image_url", detail.getImage_url());
				cv.put("content_url", detail.getContent_url());
				cv.put("batch_id", detail.getBatch_id());
				cv.put("item_id", detail.getItem_id());
				cv.put("item_type", StringUtil.getNotNullStr(detail.getItem_type()));
			} else {
				// Without a detail, item_type is the only detail column filled; title, the URLs
				// and the ids stay unset.
				cv.put("item_type", "");
			}
			return DBO.getInstance(context).sqlInsert(TABLE, null, cv);
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}

	/**
	 * 某一分类的推荐，新的在前，从 offset 起读 Constants.LIMIT_NUM_RECOMMAND 条
	 */
	public Group<Message> readRecommands(Context context, String itemType, int offset) {
		Group<Message> group = new Group<Message>();
		Cursor cursor = null;
		try {
			// Ordering by id after created_at gives rows with equal timestamps a fixed order, so
			// successive offsets neither repeat nor skip them.
			cursor = DBO.getInstance(context).getReadableDatabase().rawQuery(
					"select * from t_recommand_type where item_type=? order by created_at desc, id desc limit ? offset ?",
					new String[]{StringUtil.getNotNullStr(itemType), String.valueOf(Constants.LIMIT_NUM_RECOMMAND),
							String.valueOf(offset)});
			while (cursor.moveToNext()) {
				group.add(readMessage(cursor));
			}
		} catch (Exception e) {
			// On error, the rows read so far are returned, possibly an empty group.
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return group;
	}

	/**
	 * 按行 id 删除一条推荐
	 */
	public boolean deleteOneNotice(Context context, String id) {
		try {
			// True only when at least one row was deleted; an unknown id gives false.
			return DBO.getInstance(context).sqlDelete(TABLE, "id=?", new String[]{id}) > 0;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	private Message readMessage(Cursor cursor) {
		Message message = new Message();
		message.id = cursor.getInt(cursor.getColumnIndex("id"));
		message.message_type = StringUtil.parseInt(cursor.getString(cursor.getColumnIndex("message_type")));
		message.message_id = cursor.getString(cursor.getColumnIndex("message_id"));
		message.created_at = cursor.getString(cursor.getColumnIndex("created_at"));
		// A Detail is attached on every read, even for rows inserted without one. For those rows,
		// every detail field except item_type comes back null.
		Message.Detail detail = new Message.Detail();
		detail.setTitle(cursor.getString(cursor.getColumnIndex("title")));
		detail.setImage_url(cursor.getString(cursor.getColumnIndex("image_url")));
		detail.setContent_url(cursor.getString(cursor.getColumnIndex("content_url")));
		detail.setBatch_id(cursor.getString(cursor.getColumnIndex("batch_id")));
		detail.setItem_id(cursor.getString(cursor.getColumnIndex("item_id")));
		detail.setItem_type(cursor.getString(cursor.getColumnIndex("item_type")));
		message.setDetail(detail);
		return message;
	}
}
