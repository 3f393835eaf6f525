package com.edu.renrentong.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.edu.renrentong.RRTApplication;
import com.edu.renrentong.business.message.MsgTypeBiz;
import com.edu.renrentong.entity.Message;
import com.edu.renrentong.entity.SignedItem;
import com.edu.renrentong.entity.User;
import com.edu.renrentong.util.Init;
import com.edu.renrentong.util.ProcessUtil;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.StatementBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.edu.renrentong.util.StringUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * DAO over the MESSAGE table. Most methods catch SQLException and return a default (0, -1, false,
 * null or an empty list), so callers cannot tell "no rows" from a failed statement.
 */
public class MessageDao {
	/**
	 * Bound once to the application context. Several methods instead call DBO.getInstance with the
	 * context passed in.
	 */
	private DBO instance = DBO.getInstance(RRTApplication.getContext());
	
	public boolean insert(List<Message> beanList) throws SQLException {
		return instance.insert(Message.class, beanList) > 0;
	}

	public long queryNoReadNumMessages() {
		QueryBuilder<Message, String> queryBuilder = instance.queryBuilder(Message.class);
		try {
			// Unread rows whose type is none of 5, 6, 8, 9, 10, 11 or 18. The bare and() below
			// joins this group with the is_read test.
			Where<Message, String> where = queryBuilder.where();

			where.and(where.ne("message_type", 5), where.ne("message_type", 10), where.ne("message_type", 9),
					where.ne("message_type", 18), where.ne("message_type", 8),where.ne("message_type", 6),where.ne("message_type",11));

			where.and();
			where.eq("is_read", 0);
			return queryBuilder.countOf();

		} catch (SQLException e) {

			e.printStackTrace();
		}
		return 0;
	}
	/**
	 * Counts unread rows of types 5 and 11 only. Both types are excluded from
	 * queryNoReadNumMessages, so the two counts never overlap.
	 */
	public long queryNoReadNum4Apps() {
		QueryBuilder<Message, String> queryBuilder = instance.queryBuilder(Message.class);
		try {
			Where<Message, String> where = queryBuilder.where();

			where.and(where.eq("is_read", 0), where.or(where.eq("message_type", 5),where.eq("message_type", 11)));

			return queryBuilder.countOf();

		} catch (SQLException e) {

			e.printStackTrace();
		}
		return 0;
	}
	
	
	/**
	 * Builds the recent-conversation list with at most one latest chat message (type below 5) per
	 * thread. Thread ids come from the sender, receiver and group columns. The result is finally
	 * ordered by Message's own compareTo, not by the SQL.
	 */
	public List<Message> queryAllRecentMsgs() {

		List<Message> allItems = new ArrayList<Message>();

		try {
			String subSingChatSql1 = "SELECT DISTINCT SENDER_ID AS THREAD_ID,CREATED_AT " +
					" FROM MESSAGE WHERE  GROUP_ID IS NULL";

			String subSingChatSql2 = "SELECT DISTINCT RECEIVER_ID AS THREAD_ID,CREATED_AT " +
					" FROM MESSAGE WHERE  GROUP_ID IS NULL";

			String subGroupChatSql = "SELECT DISTINCT GROUP_ID AS THREAD_ID,CREATED_AT " +
					" FROM MESSAGE WHERE  GROUP_ID IS NOT NULL ";

			StringBuilder builder = new StringBuilder();
			// UNION drops duplicate (THREAD_ID, CREATED_AT) pairs, and the outer DISTINCT then
			// reduces a thread seen at many timestamps to one id. The list is sorted again at the
			// end, so the order of ids here does not decide the output order.
			builder.append("SELECT DISTINCT THREAD_ID ").append("FROM ").
					append("(" + subSingChatSql1)
					.append(" UNION " + subSingChatSql2)
					 .append(" UNION " + subGroupChatSql)
					.append(" ORDER BY CREATED_AT)");

			String chatThreadSql = builder.toString();

			String singChatSql =
					"SELECT * FROM MESSAGE  WHERE (SENDER_ID=? OR  RECEIVER_ID=?)  " +
					"AND GROUP_ID IS NULL  AND MESSAGE_TYPE<5 ORDER BY CREATED_AT DESC LIMIT 1";

			// Both helpers get the full id list, group ids and user ids mixed. Each per-thread
			// query filters on GROUP_ID IS NULL or GROUP_ID=?, so an id of the other kind simply
			// yields no row.
			List<Message> singleChatTables = querySingleThreadMessages(chatThreadSql, singChatSql);

			allItems.addAll(singleChatTables);

			String groupChatSql =
					"SELECT * FROM MESSAGE WHERE GROUP_ID=?  AND MESSAGE_TYPE<5 ORDER BY CREATED_AT DESC LIMIT 1";

			List<Message> groupChatTables = queryThreadMessages(chatThreadSql,groupChatSql);

			allItems.addAll(groupChatTables);

			// Sorting an empty list would also be harmless; the check only skips the call.
			if (allItems.size() > 0) {
				Collections.sort(allItems);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return allItems;

	}


	private List<Message> querySingleThreadMessages(String threadSql,String singChatSql) {
		SQLiteDatabase database = instance.getWritableDatabase();

		List<ArrayMap> threadList = instance.sqlQueryObjectList(threadSql);

		List<Message> msgList = new ArrayList<>();

		if (threadList != null && threadList.size() > 0) {
			Cursor cursor;
			String thread_id;
			Message message;
			String userId = ProcessUtil.getUser(RRTApplication.getContext()).getUserId();
			for (ArrayMap map : threadList) {
				thread_id = (String) map.get("THREAD_ID");
				if (TextUtils.isEmpty(thread_id)) continue;
				// The current user's own id shows up as a thread id, as the sender of outgoing
				// rows and the receiver of incoming ones. Skipping it keeps one entry per peer
				// rather than a thread matching every one-to-one message.
				if(userId.equals(thread_id))continue;
				// The same id is bound to both placeholders so the thread covers both directions,
				// and LIMIT 1 in the SQL gives at most one row per id.
				cursor = database.rawQuery(singChatSql, new String[]{thread_id,thread_id});
				while (cursor.moveToNext()) {
					message = buildMessageTable(cursor);
					msgList.add(message);
				}
				cursor.close();
			}
		}
		return msgList;
	}

	private List<Message> queryThreadMessages(String threadSql,String msgSql) {
		SQLiteDatabase database = instance.getWritableDatabase();

		List<ArrayMap> threadList = instance.sqlQueryObjectList(threadSql);

		List<Message> msgList = new ArrayList<>();

		if (threadList != null && threadList.size() > 0) {
			Cursor cursor;
			String thread_id;
			Message message;
			for (ArrayMap map : threadList) {
				thread_id = (String) map.get("THREAD_ID");
				if (TextUtils.isEmpty(thread_id)) continue;
				cursor = database.rawQuery(msgSql, new String[]{thread_id});
				while (cursor.moveToNext()) {
					message = buildMessageTable(cursor);
					msgList.add(message);
				}
				cursor.close();
			}
		}
		return msgList;
	}

	@NonNull
	private Message buildMessageTable(Cursor cursor) {
		Message message;
		message = new Message();
		message.id = cursor.getInt(cursor.getColumnIndex("id"));
		message.content = cursor.getString(cursor.getColumnIndex("content"));
		message.created_at = cursor.getString(cursor.getColumnIndex("created_at"));
		message.sender_id = cursor.getString(cursor.getColumnIndex("sender_id"));
		message.receiver_id = cursor.getString(cursor.getColumnIndex("receiver_id"));
		message.group_id = cursor.getString(cursor.getColumnIndex("group_id"));
		message.message_type = cursor.getInt(cursor.getColumnIndex("message_type"));
		message.message_id = cursor.getString(cursor.getColumnIndex("message_id"));
		message.audio_path = cursor.getString(cursor.getColumnIndex("audio_path"));
		message.is_come = cursor.getInt(cursor.getColumnIndex("is_come"));
		message.is_read = cursor.getInt(cursor.getColumnIndex("is_read"));
		message.is_read_static = cursor.getInt(cursor.getColumnIndex("is_read_static"));
		message.is_sign = cursor.getInt(cursor.getColumnIndex("is_sign"));
		message.is_all_read = cursor.getInt(cursor.getColumnIndex("is_all_read"));
		message.send_state = cursor.getInt(cursor.getColumnIndex("send_state"));
		message.source_image_url = cursor.getString(cursor.getColumnIndex("source_image_url"));
		message.thumb_image_url = cursor.getString(cursor.getColumnIndex("thumb_image_url"));
		message.select_info = cursor.getString(cursor.getColumnIndex("select_info"));
		message.audio_length = cursor.getString(cursor.getColumnIndex("audio_length"));
		message.receiver_type =  cursor.getInt(cursor.getColumnIndex("receiver_type"));
		return message;
	}

	/** "学生考勤", 	"班级圈", "学校号", "成绩信息"  */
	public List<Message> buildFixItems() {
		List<Message> messageTableList = new ArrayList<>();
		Message msgbean = null;
		//for studentAttendance
		msgbean = newMessageTitle("学生考勤");
		msgbean.message_type = 15;
		msgbean.message_id = "" + msgbean.message_type;
		msgbean.isFixed = true;
		msgbean.fix_type = "1";
		messageTableList.add(msgbean);
		//for classCircle, not shown to parents
		User user = ProcessUtil.getUser(RRTApplication.getContext());
		if(StringUtil.parseInt(user.getType()) != StringUtil.parseInt(Init.getInstance().getRoleParent())) {
			msgbean = newMessageTitle("班级圈");
			msgbean.isFixed = true;
			msgbean.fix_type = "2";
			msgbean.message_id = "16";
			msgbean.message_type = 16;
			messageTableList.add(msgbean);
		}
		//for schoolnumber
		msgbean = newMessageTitle("学校号");
		msgbean.isFixed = true;
		msgbean.message_type = 17;
		msgbean.message_id = "" + msgbean.message_type;
		msgbean.fix_type = "3";
		messageTableList.add(msgbean);
		//for ScoreMessage
		msgbean = newMessageTitle("成绩信息");
		msgbean.isFixed = true;
		msgbean.message_type = 8;
		msgbean.message_id = "" + msgbean.message_type;
		msgbean.fix_type = "4";
		messageTableList.add(msgbean);
		return messageTableList;
	}

	/**
	 * Identity fields are filled with "-1" so a fixed entry carries no real sender, group or
	 * timestamp.
	 */
	private Message newMessageTitle(String tip) {
		Message msg = new Message();
		msg.message_id = "-1";
		msg.content = tip;
		msg.sender_id = "-1";
		msg.receiver_type = -1;
		msg.created_at = "-1";
		msg.group_id = "-1";
		return msg;
	}

	/**
	 * Returns -1 without touching the table unless MsgTypeBiz.isHomeWork accepts the type. It then
	 * deletes this sender's rows of types 7 and 18.
	 */
	private int deleteThreadHomeWork(String sender_id, int message_type) {

		int result = -1;

		try {
			if (MsgTypeBiz.isHomeWork(message_type)) {

				RuntimeExceptionDao dao = instance.getDao(Message.class);
				DeleteBuilder deleteBuilder = dao.deleteBuilder();
				Where where = deleteBuilder.where();
				where.or(where.eq("message_type", 7), where
						.eq("message_type", 18));
				where.and();
				where.eq("sender_id", sender_id);
				result = instance.delete(Message.class, deleteBuilder);

			}

		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Returns 0 for a null message or type 0, -1 for a type with no case, otherwise the delete
	 * result. Every notice-like type (5, 6, 7, 11, 12, 13, 18) goes to deleteAllNotice, which
	 * removes the whole set of types 6, 7, 12, 13 and 18 rather than rows of the given type.
	 */
	public int deleteThreadMsg(Message message) {
		int result = 0;
		if (message != null) {
			int message_type = message.message_type;
			if (message_type != 0) {
				result = -1;
				switch (message_type) {
					case 1:
					case 2:
					case 3:
					case 4:
						result = deleteThreadChatMsg(message);
						break;
					case 5:
					case 11:
					case 13:
						result = deleteAllNotice();
						break;

					case 6:
						result = deleteAllNotice();
						break;

					case 7:
						result = deleteAllNotice();
						break;

					case 12:
						result = deleteAllNotice();
						break;
					case 18:
						result = deleteAllNotice();
						break;
					default:
						break;

				}
			}
		}
		return result;
	}

	private int deleteByType(int message_type) {
		return -1;
	}

	// for all notices
	private int deleteAllNotice() {
		int result = -1;

		try {
			RuntimeExceptionDao dao = instance.getDao(Message.class);
			DeleteBuilder deleteBuilder = dao.deleteBuilder();
			Where where = deleteBuilder.where();
			where.or(where.eq("message_type", 6), where.eq("message_type",
					7), where.eq("message_type", 12),
					where.eq("message_type", 13),
					where.eq("message_type", 18));
			result = instance.delete(Message.class, deleteBuilder);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * A single chat matches both directions between the two ids, and a group chat matches by
	 * group_id. The trailing lt("message_type", 5) is ANDed onto the whole preceding clause, so
	 * non-chat rows of the same ids are kept. Returns -1 without deleting when MsgTypeBiz.isChat
	 * rejects the type.
	 */
	private int deleteThreadChatMsg(Message message) {
		int result = -1;

		try {
			int message_type = message.message_type;

			if (MsgTypeBiz.isChat(message_type)) {

				RuntimeExceptionDao dao = instance.getDao(Message.class);
				DeleteBuilder deleteBuilder = dao.deleteBuilder();
				Where where = deleteBuilder.where();

				if (message.isGroupChat()) {// group chat

					where.eq("group_id", message.group_id);

				} else {// single chat
					where.or(where.eq("sender_id", message.sender_id).and().eq("receiver_id", message.receiver_id),
							where.eq("receiver_id", message.sender_id).and().eq("sender_id", message.receiver_id));
				}

				where.and().lt("message_type", 5);

				result = instance.delete(Message.class, deleteBuilder);
			}

		} catch (SQLException e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * A draft is a row with send_state 4. A group draft is found by group_id alone; a single-chat
	 * draft also needs group_id NULL and the current user as sender. Returns the content of the
	 * first match, or null when there is none or the query fails.
	 */
	public String queryDraftMsg(Context context, String receiverId, String groupId) {

		QueryBuilder<Message, String> queryBuilder = instance.queryBuilder(Message.class);

		User me = ProcessUtil.getUser(context);
		String myUserId = me.getUserId();

		try {

			Where<Message, String> where = queryBuilder.where();

			if (!TextUtils.isEmpty(groupId)) {
				where.eq("group_id", groupId);
			} else {
				where.isNull("group_id");
				where.and();
				where.eq("sender_id", myUserId);
				where.and();
				where.eq("receiver_id", receiverId);
			}

			// send_state 4: draft
			where.and();
			where.eq("send_state", "4");

			List<Message> messageList = queryBuilder.query();
			if (messageList == null || messageList.isEmpty())
				return null;
			return messageList.get(0).content;

		} catch (SQLException e) {
			e.printStackTrace();
		}

		return null;

	}

	public boolean insertMsg(Context context, Message message) {

		return instance.insert(Message.class, message) > 0;

	}

	/**
	 * 更新消息发送状态
	 * 
	 * @param message_id
	 * @return boolean
	 */
	public boolean updateMsgSendState(Context context, String message_id, String send_state) {
		boolean result = false;
		try {

			DBO db = DBO.getInstance(context);

			String sql = "update message  set send_state=? where message_id=?";

			db.getWritableDatabase().execSQL(sql, new Object[]{send_state, message_id});
			result = true;

		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	public boolean deleteMsgById(Context context, String message_id) {

		boolean result = false;

		try {

			RuntimeExceptionDao dao = instance.getDao(Message.class);

			DeleteBuilder deleteBuilder = dao.deleteBuilder();

			deleteBuilder.where().eq("message_id", message_id);

			if (instance.delete(Message.class, deleteBuilder) > 0) {
				result = true;
			}

		} catch (SQLException e) {
			e.printStackTrace();
		}

		return result;

	}

	/**
	 * 获取聊天记录
	 * 
	 * @param context
	 * @return
	 * @throws Exception
	 */
	public List<Message> readChatMsgList(Context context, String senderid, String receiver_type, int offset, int limit)
			throws Exception {

		User me = ProcessUtil.getUser(context);
		String userId = me.getUserId();

		QueryBuilder<Message, String> builder = instance.queryBuilder(Message.class);

		try {

			Where<Message, String> where = builder.where();

			if (receiver_type.equals("2")) {// groupchat
				where.eq("group_id", senderid);
			} else {
				where.and(where.isNull("group_id"),
						where.or(where.eq("sender_id", userId).and().eq("receiver_id", senderid),
								where.eq("receiver_id", userId).and().eq("sender_id", senderid)));
			}

			where.and();
			where.lt("send_state", "4");
			where.and();
			where.lt("message_type", 5);

			builder.orderBy("created_at", false);
			builder.limit((long) limit);
			builder.offset((long) offset);

			return builder.query();

		} catch (SQLException e) {
			e.printStackTrace();
		}

		return null;

	}

	/**
	 * Deletes exactly the rows queryDraftMsg would find, using the same group and single-chat
	 * split.
	 */
	public void deleteDraftMsg(Context context, String receiverId, String groupId) {

		try {

			DBO db = DBO.getInstance(context);
			SQLiteDatabase dbw = db.getWritableDatabase();

			String sql = null;
			Object[] args;

			if (!TextUtils.isEmpty(groupId)) {
				sql = "delete  from MESSAGE where group_id=? " + "and send_state='4'";
				args = new Object[]{groupId};
			} else {
				User me = ProcessUtil.getUser(context);
				sql = "delete from MESSAGE where group_id is null and sender_id=?"
						+ " and receiver_id=?" + " and send_state='4'";
				args = new Object[]{me.getUserId(), receiverId};
			}

			dbw.execSQL(sql, args);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * In the single-chat branch every non-group row with the peer as either sender or receiver is
	 * marked read, with no check against the current user and no type filter. true means only that
	 * the statement ran.
	 */
	public boolean updateMsgReadState(Context context, String receiver_id, String receiver_type) {
		boolean result = false;

		try {

			if (receiver_type.equals("2")) {// groupchat

				DBO.getInstance(context).getWritableDatabase().execSQL(
						"update MESSAGE set is_read='1' where group_id=?", new Object[]{receiver_id});
				result = true;

			} else {
				DBO.getInstance(context).getWritableDatabase().execSQL(
						"update MESSAGE set is_read='1' where group_id is null" + " and (sender_id=?"
								+ " or receiver_id=?)", new Object[]{receiver_id, receiver_id});
				result = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * 查询所有公告
	 */
	public List<Message> readNotices(Integer msgtype, int offset, int limit) {
		List<Message> msgs = new ArrayList<Message>();
		QueryBuilder<Message, String> queryBuilder = instance.queryBuilder(Message.class);
		try {
			Where<Message, String> where = queryBuilder.where();

			where.or(where.eq("message_type", 6),
					where.eq("message_type", 13),
					where.eq("message_type", 7),
					where.eq("message_type", 12));
			where.and();
			where.eq("is_come", 1); // 收到类型

			queryBuilder.orderBy("created_at", false);
			queryBuilder.limit((long) limit);
			queryBuilder.offset((long) offset);
			msgs = queryBuilder.query();

		} catch (SQLException e) {
			e.printStackTrace();
		}

		return msgs;

	}

	public List<Message> readByMessageType(int msgtype, int offset, int limit) {
		List<Message> msgs = null;
		QueryBuilder<Message, String> queryBuilder = instance.queryBuilder(Message.class);
		try {
			Where<Message, String> where = queryBuilder.where();

			where.eq("is_come", 1); // 收到类型
			where.and();
			where.eq("message_type", msgtype);

			queryBuilder.orderBy("created_at", false);
			queryBuilder.limit((long) limit);
			queryBuilder.offset((long) offset);
			msgs = queryBuilder.query();

		} catch (SQLException e) {
			e.printStackTrace();
		}

		return msgs;
	}

	public List<Message> readHomeWork(Context context, int msgtype, String sender_id, int offset, int limit) {
		List<Message> msgs = null;
		if (MsgTypeBiz.isHomeWork(msgtype)) {

			QueryBuilder<Message, String> queryBuilder = instance.queryBuilder(Message.class);
			try {
				Where<Message, String> where = queryBuilder.where();
				where.or(where.eq("message_type", 18),
						where.eq("message_type", 7));

				where.and();
				where.eq("sender_id", sender_id);

				queryBuilder.orderBy("created_at", false);
				queryBuilder.limit((long) limit);
				queryBuilder.offset((long) offset);
				msgs = queryBuilder.query();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}

		return msgs;
	}

	private int getModifiedSignedStatus(Context context, String message_id) {
		int ret = 0;

		if (!TextUtils.isEmpty(message_id)) {

			String sql = "select count(*) as n from homework_signed_list where message_id='" + message_id
					+ "' order by id desc";
			List cursor = DBO.getInstance(context).sqlQueryObjectList(sql);

			try {
				List<SignedItem> signedList = readSignedStatusList(cursor);

				if (signedList != null && signedList.size() > 0) {

					for (SignedItem signedItem : signedList) {
						if (signedItem.message_id().equals(message_id)) {

							DBO.getInstance(context).sqlExecSQL(
									"delete from homework_signed_list where message_id='" + message_id + "'");

							ret = 1;

							break;
						}
					}
				}

			} catch (Exception e) {

				e.printStackTrace();
			}

		}
		return ret;
	}

	private List<SignedItem> readSignedStatusList(List<ArrayMap> list) throws Exception {
		List<SignedItem> signedList = new ArrayList<SignedItem>();
		try {

			for (ArrayMap<String, String> map : list) {
				SignedItem signItem = new SignedItem();
				signItem.setMessageId(map.get("message_id"));

				signedList.add(signItem);
			}

			return signedList;
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}
	
	public void updateAllNoticesRead(int message_type) {
		RuntimeExceptionDao dao = instance.getDao(Message.class);
		UpdateBuilder updateBuilder = dao.updateBuilder();
		try {
			StatementBuilder statementBuilder = updateBuilder.updateColumnValue("is_read", 1);
			Where where = statementBuilder.where();
			where.or(
					where.eq("message_type", 6),
					where.eq("message_type", 7),
					where.eq("message_type", 12),
					where.eq("message_type", 13) );
			updateBuilder.setWhere(where);
			instance.update(Message.class, updateBuilder);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void updateHomeWorkRead(String sender_id) {
		RuntimeExceptionDao dao = instance.getDao(Message.class);
		UpdateBuilder updateBuilder = dao.updateBuilder();
		try {
			StatementBuilder statementBuilder = updateBuilder.updateColumnValue("is_read", 1);
			Where where = statementBuilder.where();
			where.or(where.eq("message_type", 7),
					where.eq("message_type", 18));
			where.and();
			where.eq("sender_id", sender_id);
			updateBuilder.setWhere(where);
			instance.update(Message.class, updateBuilder);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sets is_come to 1, the value that readNotices and readByMessageType filter on.
	 */
	public void updateNoticesComes() {
		RuntimeExceptionDao dao = instance.getDao(Message.class);
		UpdateBuilder updateBuilder = dao.updateBuilder();
		try {
			StatementBuilder statementBuilder = updateBuilder.updateColumnValue("is_come", 1);
			Where where = statementBuilder.where();
			where.or(where.eq("message_type", 6),
					where.eq("message_type", 13),
					where.eq("message_type", 7),
					where.eq("message_type", 12),
					where.eq("message_type", 5),
					where.eq("message_type", 11));
			updateBuilder.setWhere(where);
			instance.update(Message.class, updateBuilder);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void updateNoticesRead(Context context, int message_type) {

		if (MsgTypeBiz.isNotice(message_type)) {
			RuntimeExceptionDao dao = instance.getDao(Message.class);
			UpdateBuilder updateBuilder = dao.updateBuilder();
			try {
				StatementBuilder statementBuilder = updateBuilder.updateColumnValue("is_read", 1);
				Where where = statementBuilder.where();
				where.or(where.eq("message_type", 6),
						where.eq("message_type", 12));
				where.and();
				where.eq("message_type", message_type);
				updateBuilder.setWhere(where);
				instance.update(Message.class, updateBuilder);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	public void updateReadByMessageType(Context context, int message_type) {
		RuntimeExceptionDao dao = instance.getDao(Message.class);
		UpdateBuilder updateBuilder = dao.updateBuilder();
		try {
			StatementBuilder statementBuilder = updateBuilder.updateColumnValue("is_read", 1);
			Where where = statementBuilder.where();
			where.eq("message_type", message_type);
			updateBuilder.setWhere(where);
			instance.update(Message.class, updateBuilder);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void deleteAllHomeWork(Context context, String message_id, String sender_id) {
		RuntimeExceptionDao dao = instance.getDao(Message.class);
		DeleteBuilder deleteBuilder = dao.deleteBuilder();
		try {
			Where where = deleteBuilder.where();
			where.eq("message_id", message_id).and().eq("sender_id", sender_id);
			instance.delete(Message.class, deleteBuilder);
		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

	/**
	 * false when no row has that message_id or the update fails.
	 */
	public boolean updateSignState(Context context, String message_id) {
		boolean success = true;
		RuntimeExceptionDao dao = instance.getDao(Message.class);
		UpdateBuilder updateBuilder = dao.updateBuilder();
		try {
			StatementBuilder statementBuilder = updateBuilder.updateColumnValue("is_sign", 1);
			Where where = statementBuilder.where();
			where.eq("message_id", message_id);
			updateBuilder.setWhere(where);
			if (instance.update(Message.class, updateBuilder) <= 0)
				success = false;
		} catch (SQLException e) {
			e.printStackTrace();
			success = false;
		}
		return success;
	}

	public void updateReadStatic(Context context, String message_id) {
		RuntimeExceptionDao dao = instance.getDao(Message.class);
		UpdateBuilder updateBuilder = dao.updateBuilder();
		try {
			StatementBuilder statementBuilder = updateBuilder.updateColumnValue("is_read_static", 1);
			Where where = statementBuilder.where();
			where.eq("message_id", message_id);
			updateBuilder.setWhere(where);
			instance.update(Message.class, updateBuilder);
		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 查询未读数
	 * 
	 * @param context
	 * @param message
	 * @return
	 */
	public long findNoReadNumByMsgTYpe(Context context, Message message) {

		long count = 0;
		if (message != null) {
			int message_type = message.message_type;
			switch (message_type) {
				case 1:
				case 2:
				case 3:
				case 4:
					count = queryChatNoReadNum(message);
					break;
				case 5:
					count =queryNoReadNumByMessageType(message_type);
					break;
				case 6:
					count = queryAllNofityNum();
					break;

				case 7:
					count =  queryAllNofityNum();
					break;

				case 11:
					count = queryNoReadNumByMessageType(message_type);
					break;
				case 12:
					count = queryAllNofityNum();
					break;
				case 13:
					count = queryAllNofityNum();
					break;
				case 17:
					count = queryNoReadNumSchools(message.sender_id,message_type);
					break;
				case 18:
					count = queryAllNofityNum();
					break;
				default:
					break;
			}
		}

		return count;
	}

	/** 学校号 新消息 */
	private long queryNoReadNumSchools(String sender_id, int message_type) {
		return 0;
	}

	/** 公告 新消息 */
	private long queryNoReadNumNotices() {
		QueryBuilder<Message, String> queryBuilder = instance.queryBuilder(Message.class);
		try {
			Where<Message, String> where = queryBuilder.where();
			where.or(where.eq("message_type", 6),
					where.eq("message_type", 12));
			where.and();
			where.eq("is_read", 0);
			return queryBuilder.countOf();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/** 作业 新消息 */
	private long queryNoReadNumHomeWork(Message message) {
		QueryBuilder<Message, String> queryBuilder = instance.queryBuilder(Message.class);
		try {
			Where<Message, String> where = queryBuilder.where();
			where.or(where.eq("message_type", 7),
					where.eq("message_type", 18));
			where.and();
			where.eq("is_read", 0);
			where.and();
			where.eq("sender_id", message.sender_id);
			return queryBuilder.countOf();
		} catch (SQLException e) {

			e.printStackTrace();
		}

		return 0;
	}

	/** 所有重要消息: 公告, 作业 新消息 */
	private long queryAllNofityNum() {
		try {
			
			QueryBuilder<Message, String> queryBuilder = instance.queryBuilder(Message.class);
			Where<Message, String> where = queryBuilder.where(); 
			
			where.or(
					where.eq("message_type", 6),
					where.eq("message_type", 7),
					where.eq("message_type", 12),
					where.eq("message_type", 13),
					where.eq("message_type", 18)
					);
			
			where.and();
			where.eq("is_read", 0);
			
			return queryBuilder.countOf();
			
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return 0;

	}

	public List<Message> queryMessageList(int msgtype) {
		List<Message> msgs = null;

		QueryBuilder<Message, String> queryBuilder = instance.queryBuilder(Message.class);

		try {
			Where<Message, String> where = queryBuilder.where();
			where.eq("message_type", msgtype);
			msgs = queryBuilder.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return msgs;
	}

	public long queryNoReadNumByMessageType(int message_type) {
		QueryBuilder<Message, String> queryBuilder = instance.queryBuilder(Message.class);
		try {
			Where<Message, String> where = queryBuilder.where();
			where.eq("is_read", 0);
			where.and();
			where.eq("message_type", message_type);
			return queryBuilder.countOf();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * 通过类型删除消息
	 * @param messageType
	 * @return
	 */
	public long deleteMessageByType(int messageType) {
		long result = -1;
		RuntimeExceptionDao dao = instance.getDao(Message.class);
		DeleteBuilder deleteBuilder = dao.deleteBuilder();
		try {
			Where where = deleteBuilder.where();
			where.eq("message_type", messageType);
			result = (long) instance.delete(Message.class, deleteBuilder);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Same thread filter as readChatMsgList, but the pair of ids comes from the message's own
	 * sender and receiver.
	 */
	private long queryChatNoReadNum(Message message) {
		QueryBuilder<Message, String> queryBuilder = instance.queryBuilder(Message.class);
		Where<Message, String> where = queryBuilder.where();
		try {

			where.eq("is_read", 0);
			where.and();

			if (message.isGroupChat()) {
				where.eq("group_id", message.group_id);
			} else {
				where.and(where.isNull("group_id"),
						where.or(where.eq("sender_id", message.sender_id).and().eq("receiver_id", message.receiver_id),
								where.eq("receiver_id", message.sender_id).and().eq("sender_id", message.receiver_id)));
			}
			where.and();
			where.lt("message_type", 5);

			return queryBuilder.countOf();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * is_come 0 picks rows this user sent. Because of gt("message_type", 5), a type of 5 or below
	 * always gives an empty list. A null limit or offset fails on unboxing inside the try, so the
	 * method returns null.
	 */
	public List<Message> querySendLog(Context context, int message_type, Integer limit, Integer offset) {

		QueryBuilder<Message, String> queryBuilder = instance.queryBuilder(Message.class);
		Where<Message, String> where = queryBuilder.where();

		User me = ProcessUtil.getUser(context);
		String sender_id = me.getUserId();
		List<Message> list = null;
		try {

			where.eq("sender_id", sender_id);

			where.and();
			where.eq("is_come", 0);
			where.and();
			where.eq("message_type", message_type);

			where.and();
			where.gt("message_type", 5);

			queryBuilder.orderBy("created_at", false);
			queryBuilder.limit((long) limit);
			queryBuilder.offset((long) offset);
			list = queryBuilder.query();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 删除群聊消息
	 * 
	 * @param context
	 * @param group_id
	 * @return
	 */
	public long deleteChatGroupMsg(Context context, String group_id) {
		long count = -1;
		if (!TextUtils.isEmpty(group_id)) {

			RuntimeExceptionDao dao = instance.getDao(Message.class);
			DeleteBuilder deleteBuilder = dao.deleteBuilder();

			try {
				deleteBuilder.where().eq("group_id", group_id);
				count = (long) instance.delete(Message.class, deleteBuilder);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return count;
	}
}
