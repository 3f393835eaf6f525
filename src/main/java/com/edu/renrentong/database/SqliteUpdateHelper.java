/*
 * Upgrades the local SQLite schema step by step, with one public method per target version, each
 * called with the open database while moving to that version. Most steps are a single ALTER TABLE
 * or a table creation through the DBO singleton. Versions 29 and 33 instead rebuild tables: the
 * old table is renamed to a _back_up name, the new one is created, and rows are copied across with
 * INSERT ... SELECT. Version 33 funnels three legacy tables into the one message table through
 * moveTable, driven by a MoveTableBuilder that pairs old and new column names by position.
 * buildColums supplies the comma-joined column lists for all of these statements.
 */
package com.edu.renrentong.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.edu.renrentong.RRTApplication;
import com.edu.renrentong.entity.AppItemState;
import com.edu.renrentong.entity.HWContent;
import com.edu.renrentong.entity.Message;
import com.edu.renrentong.entity.MessageTheme;
import com.edu.renrentong.entity.SignedItem;
import com.edu.renrentong.entity.SnSchool;
import com.edu.renrentong.entity.SnSendmessagelog;
import com.edu.renrentong.entity.TemplateContent;
import com.edu.renrentong.entity.TemplateGroup;
import com.edu.renrentong.entity.ThemeComment;
import com.edu.renrentong.entity.ThemeLike;
import com.edu.renrentong.entity.Topic;
import com.edu.renrentong.entity.TopicComment;
import com.edu.renrentong.entity.TopicLike;
import com.edu.renrentong.util.LogUtil;

import java.sql.SQLException;

public class SqliteUpdateHelper {

	/**
	 * Rebuilds t_friend and t_groupFriend inside one transaction. Each is renamed to
	 * <name>_back_up, recreated with the new column set, then refilled from the backup using the
	 * same column list on both sides, so every listed column must exist in the old table. Any
	 * failure skips setTransactionSuccessful, so endTransaction rolls back what ran on db, and the
	 * exception is rethrown wrapped in a RuntimeException so the upgrade does not carry on.
	 */
	public void upgradeToVersion29(SQLiteDatabase db) {
		try {
			db.beginTransaction();

			// 修改Friend表结构
			LogUtil.d("修改Friend表结构start");
			String oldTab = "t_friend";
			String newTab = oldTab;
			String[] newColums = new String[] { "f_id", "f_name",
					"real_name", "sex", "header_image_url", "mobile", "sign",
					"sort", "user_type", "school_id" };
			String newColumsStr = buildColums(newColums);
			String colums = newColumsStr;
			String oldTabBackUp = oldTab + "_back_up";
			String bakTable = "alter table " + oldTab + " rename to "
					+ oldTabBackUp;
			db.execSQL(bakTable);
			// 删除原来表
			String dropString = "drop table if exists " + oldTab;
			db.execSQL(dropString);
			// 创建新表
			String createSql = "create table t_friend(f_id text not null primary key, user_type text, school_id text, f_name text, real_name text, sex text, header_image_url text, mobile text, sort text, sign text);";
			db.execSQL(createSql);
			// 从备份表中迁移数据
			String insertSql = "insert into " + newTab + " (" + newColumsStr
					+ ") select " + colums + "  from " + oldTabBackUp;
			db.execSQL(insertSql);
			LogUtil.d("修改Friend表结构end");

			// 修改GroupFriend表结构
			LogUtil.d("修改GroupFriend表结构start");
			oldTab = "t_groupFriend";
			newTab = oldTab;
			newColums = new String[] { "g_id", "f_id", "f_name", "real_name",
					"user_type", "sort", "header_image_url" };
			newColumsStr = buildColums(newColums);
			colums = newColumsStr;
			oldTabBackUp = oldTab + "_back_up";
			bakTable = "alter table " + oldTab + " rename to " + oldTabBackUp;
			db.execSQL(bakTable);
			// 删除原来表
			dropString = "drop table if exists " + oldTab;
			db.execSQL(dropString);
			// 创建新表
			createSql = "create table t_groupFriend(g_id text not null, f_id text not null, f_name text, real_name text, user_type text, sort text, header_image_url text, constraint id primary key (g_id,f_id))";
			db.execSQL(createSql);
			// 从备份表中迁移数据
			insertSql = "insert into " + newTab + " (" + newColumsStr
					+ ") select " + colums + "  from " + oldTabBackUp;
			db.execSQL(insertSql);
			LogUtil.d("修改GroupFriend表结构end");

			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.d("修改Friend表结构出错" + e.getMessage());
			throw new RuntimeException(e);
		} finally {
			db.endTransaction();
		}
	}
	
	/**
	 * Creates the tables for SnSendmessagelog and SnSchool through the DBO singleton; nothing here
	 * catches errors, so a failure reaches the caller.
	 */
	public void upgradeToVersion30(Context ctx) {
		DBO.getInstance(ctx).createTable(SnSendmessagelog.class);
		DBO.getInstance(ctx).createTable(SnSchool.class);
	}

	/**
	 * 创建signed表
	 * @param ctx
	 * @param db
	 */
	public void upgradeToVersion31(Context ctx, SQLiteDatabase db) {
		// Adds the is_sign column that the version 33 step later reads when moving t_xitongtuijian
		// rows into message; the ALTER is not guarded, so it throws if the column already exists.
		db.execSQL("alter table t_xitongtuijian add column is_sign Integer");
		DBO.getInstance(ctx).createTable(SignedItem.class);
	}
	
	/**
	 * 删除模板相关表
	 * @param ctx
	 * @param db
	 */
	public void upgradeToVersion32(Context ctx, SQLiteDatabase db) {
		// Drops both template tables; version 36 creates them again from the same entity classes.
		DBO.getInstance(ctx).dropTable(TemplateGroup.class);
		DBO.getInstance(ctx).dropTable(TemplateContent.class);
	}
	
	/**
	 * 数据库整理
	 * 
	 */
	public void upgradeToVersion33(SQLiteDatabase db) {
		// Runs the three moves in a fixed order, all appending into the message table, then
		// removes t_latest_msg and creates the topic tables, all under one transaction on db. Any
		// exception skips the success mark and is rethrown as a RuntimeException.
		try {
			db.beginTransaction();

			// 移动Message表数据
			moveMessageTable(db);

			// 移动TuiJian表数据
			moveTuiJianTable(db);

			// 移动SendLog表数据
			moveSendLogTable(db);

			// 删除不需要的表
			String dropString = "drop table if exists t_latest_msg";
			db.execSQL(dropString);

			DBO.getInstance(RRTApplication.getContext()).createTable(Topic.class);
			DBO.getInstance(RRTApplication.getContext()).createTable(TopicComment.class);
			DBO.getInstance(RRTApplication.getContext()).createTable(TopicLike.class);

			db.setTransactionSuccessful();
		} catch (Exception e) {
			 e.printStackTrace();
			 LogUtil.d("迁移表数据出错" + e.getMessage());
			 throw new RuntimeException(e);
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * 根据旧的表名和新表名，以及旧列名和新的表里面对应的新列名，把旧表的数据迁移到新表
	 * 
	 * @param db
	 * @param builder
	 *            参数设置构造
	 */
	private void moveTable(SQLiteDatabase db, MoveTableBuilder builder) {
		// Moves all rows of one table into another. It renames oldTab to oldTab_back_up, lets DBO
		// create the table for tabClazz, copies with INSERT INTO newTab (new columns) SELECT old
		// columns FROM the backup, then drops the backup. Columns pair up by position, so old[i]
		// feeds new[i]; for the send log, subjecttype lands in message_type and isread in is_read.
		// SQLite rejects the insert when the two lists differ in length.
		String oldTab = builder.getOldTab();
		String[] oldCOlums = builder.getOldColums();
		String[] newColums = builder.getNewColums();
		String newTab = builder.getNewTab();
		// Checks run before any SQL, so a builder missing a table name, the entity class or a
		// column array leaves the schema untouched.
		if (TextUtils.isEmpty(oldTab) || TextUtils.isEmpty(newTab)
				|| builder.getTabClazz() == null) {
			throw new IllegalArgumentException("数据库迁移构建数据错误");
		}
		if (oldCOlums == null || newColums == null) {
			throw new IllegalArgumentException("数据库迁移构建数据错误");
		}

		LogUtil.d("迁移表数据开始");
		LogUtil.d("表信息:oldTab=" + oldTab + "--newTab=" + newTab);
		LogUtil.d("列信息:oldColums=" + oldCOlums + "--newColums=" + newColums);

		DBO dbo = DBO.getInstance(RRTApplication.getContext());
		String oldTabBackUp = oldTab + "_back_up";
		String bakTable = "alter table " + oldTab + " rename to " + oldTabBackUp;
		db.execSQL(bakTable);
		LogUtil.d("重命名旧表:" + bakTable);
		String newColumsStr = buildColums(newColums);
		String oldColumsStr = buildColums(oldCOlums);
		// The created table comes from tabClazz while the insert targets newTab, so newTab must be
		// the name DBO gives that class's table.
		dbo.createTable(builder.getTabClazz());
		LogUtil.d("创建新表:newTab=" + newTab);
		String insertSql = "insert into " + newTab + " (" + newColumsStr
				+ ") select " + oldColumsStr + "  from " + oldTabBackUp;
		db.execSQL(insertSql);
		LogUtil.d("迁移数据:" + insertSql);
		// Reached only after the copy succeeded; if the insert throws, the renamed backup still
		// holds the rows when the exception leaves this method.
		String dropString = "drop table if exists " + oldTabBackUp;
		db.execSQL(dropString);
		LogUtil.d("删除临时表表:" + dropString);
		LogUtil.d("迁移表数据结束");
	}

	// 生成构建者
	private class MoveTableBuilder {
		// 旧表名
		private String oldTab;
		// 旧列名
		private String[] oldColums;
		// 新列名
		private String[] newColums;
		// 新表名
		private String newTab;
		// 新表的model对象
		private Class tabClazz;

		public String getOldTab() {
			return oldTab;
		}

		public String[] getOldColums() {
			return oldColums;
		}

		public String[] getNewColums() {
			return newColums;
		}

		public String getNewTab() {
			return newTab;
		}

		public Class getTabClazz() {
			return tabClazz;
		}

		/**
		 * Setters return the builder itself so a whole move is described in one chained
		 * expression; nothing is validated here, and moveTable does the checks.
		 */
		public MoveTableBuilder setNewTab(String newTab) {
			this.newTab = newTab;
			return this;
		}

		public MoveTableBuilder setTabClazz(Class tabClazz) {
			this.tabClazz = tabClazz;
			return this;
		}

		public MoveTableBuilder setOldColums(String[] oldColums) {
			this.oldColums = oldColums;
			return this;
		}

		public MoveTableBuilder setNewColums(String[] newColums) {
			this.newColums = newColums;
			return this;
		}

		public MoveTableBuilder setOldTab(String oldTab) {
			this.oldTab = oldTab;
			return this;
		}
	}

	/**
	 * 迁移系统消息记录表，把之前的数据全部迁移到新的消息表
	 * 
	 * @param db
	 * @throws SQLException
	 */
	private void moveSendLogTable(SQLiteDatabase db) throws SQLException {
		// Only two names change: subjecttype becomes message_type and isread becomes is_read; the
		// other six keep their names.
		MoveTableBuilder builder = new MoveTableBuilder()
				.setOldTab("t_xitongtuijian_log")
				.setOldColums(
						new String[] { "subjecttype", "content", "created_at",
								"message_id", "message_source", "select_info",
								"is_all_read", "isread" })
				.setNewColums(
						new String[] { "message_type", "content",
								"created_at", "message_id", "message_source",
								"select_info", "is_all_read", "is_read" })
				.setNewTab("message").setTabClazz(Message.class);
		moveTable(db, builder);
	}

	/**
	 * 迁移推荐表，把之前的数据全部迁移到新的消息表
	 * 
	 * @param db
	 * @throws SQLException
	 */
	private void moveTuiJianTable(SQLiteDatabase db) throws SQLException {
		// Paired by position, is_new becomes is_read_static and reciver_id becomes receiver_id;
		// the other eight columns keep their names.
		MoveTableBuilder builder = new MoveTableBuilder()
				.setOldTab("t_xitongtuijian")
				.setOldColums(
						new String[] { "sender_id", "message_type", "content",
								"is_new", "reciver_id", "message_id",

								"message_source", "is_read", "created_at",
								"is_sign" })
				.setNewColums(
						new String[] { "sender_id", "message_type", "content",
								"is_read_static", "receiver_id", "message_id",

								"message_source", "is_read", "created_at",
								"is_sign" }).setNewTab("message")
				.setTabClazz(Message.class);
		moveTable(db, builder);
	}

	/**
	 * 迁移消息表，把之前的数据全部迁移到新的消息表
	 * 
	 * @param db
	 * @throws SQLException
	 */
	private void moveMessageTable(SQLiteDatabase db) throws SQLException {
		// Every t_msg column is renamed; for example, msg_txt fills content, msg_process_image
		// fills thumb_image_url and msg_audio_lenght fills audio_length.
		MoveTableBuilder builder = new MoveTableBuilder()
				.setOldTab("t_msg")
				.setOldColums(
						new String[] { "msg_txt", "msg_create_time",
								"sender_id", "receiver_id", "group_id",
								"msg_type", "msg_id", "msg_audio",
								"msg_source_image", "msg_process_image",
								"msg_iscoming", "msg_read_state",
								"msg_send_state", "msg_audio_lenght" })
				.setNewColums(
						new String[] { "content", "created_at", "sender_id",
								"receiver_id", "group_id", "message_type",
								"message_id", "audio_path", "source_image_url",
								"thumb_image_url", "is_come", "is_read",
								"send_state", "audio_length" })
				.setNewTab("message").setTabClazz(Message.class);
		moveTable(db, builder);
	}

	/**
	 * 构造英文逗号分割的columes
	 * 
	 * @param newColums
	 * @return
	 */
	public String buildColums(String[] newColums) {
		// Appends each name followed by a comma, so {"f_id","f_name"} first becomes "f_id,f_name,"
		// before the last character is cut.
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < newColums.length; i++) {
			buffer.append(newColums[i]).append(",");
		}
		String str = buffer.toString();
		// An empty array leaves an empty string, and substring(0, -1) then throws
		// StringIndexOutOfBoundsException; a null array already throws NullPointerException in the
		// loop.
		str = str.substring(0, str.length() - 1);
		return str;
	}

	@SuppressWarnings("unused")
	private String getColumnNames(SQLiteDatabase db, String table) {
		String names = null;
		Cursor c = null;
		try {
			c = db.rawQuery("PRAGMA table_info(" + table + ")", null);
			if (null != c) {
				int columnIndex = c.getColumnIndex("name");
				if (-1 == columnIndex) {
					return names;
				}
				// getCount only sets the buffer's initial capacity; the loop walks every row from
				// first to after-last.
				StringBuffer buffer = new StringBuffer(c.getCount());
				c.moveToFirst();
				while (!c.isAfterLast()) {
					buffer.append(c.getString(columnIndex)).append(",");
					c.moveToNext();
				}
				names = buffer.toString();
				names = names.substring(0, names.length() - 1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The cursor is closed on every path, including the early return when the name column
			// is absent.
			if (c != null)
				c.close();
		}
		return names;
	}

	/**
	 * 创建可评论相关表
	 * @param db
	 */
	public void upgradeToVersion34(SQLiteDatabase db) {
		// Creates the four comment-related tables in one transaction. Unlike versions 29 and 33,
		// an error is only logged and not rethrown, so endTransaction rolls back what ran on db
		// and the upgrade continues.
		try {
			db.beginTransaction();

			DBO.getInstance(RRTApplication.getContext()).createTable(HWContent.class);
			DBO.getInstance(RRTApplication.getContext()).createTable(MessageTheme.class);
			DBO.getInstance(RRTApplication.getContext()).createTable(ThemeComment.class);
			DBO.getInstance(RRTApplication.getContext()).createTable(ThemeLike.class);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.d("创建可评论表出错" + e.getMessage());
		}finally {
			db.endTransaction();
		}
	}

	/**
	 * t_group增加teacher_in_charge字段
	 * @param db
	 */
	public void upgradeToVersion35(SQLiteDatabase db) {
		try {
			// A failing ALTER, for instance when the column already exists, is printed and
			// ignored, so running this step again leaves the schema as it was.
			db.execSQL("alter table t_group add column teacher_in_charge text");
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
		}
	}

	/**
	 * 添加作业模板相关表
	 * @param db
	 */
	public void upgradeToVersion36(SQLiteDatabase db) {
		try {
			// Recreates the template tables dropped in version 32, then adds is_all_post to
			// hw_content; if a createTable call throws, the ALTER after it is skipped.
			DBO.getInstance(RRTApplication.getContext()).createTable(TemplateGroup.class);
			DBO.getInstance(RRTApplication.getContext()).createTable(TemplateContent.class);
			db.execSQL("alter table hw_content add column is_all_post integer");
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
		}
	}

	/**
	 * t_group增加yjt_group_id字段
	 * @param db
	 */
	public void upgradeToVersion37(SQLiteDatabase db) {
		try {
			// Same ignore-on-error handling as version 35.
			db.execSQL("alter table t_group add column yjt_group_id text");
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
		}
	}

	/**
	 * message_theme增加is_all_post_read字段
	 * @param db
	 */
	public void upgradeToVersion38(SQLiteDatabase db) {
		try {
			// A failure here is printed and ignored.
			db.execSQL("alter table message_theme add column is_all_post_read integer");
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
		}
	}

	/**
	 * 添加模块开启状态表
	 * @param context
	 */
	public void upgradeToVersion39(Context context) {
		try {
			// This overload takes a Context and creates the AppItemState table. The SQLiteDatabase
			// overload further down adds message_json to favorites_list, so callers choose the
			// step by argument type.
			DBO.getInstance(context).createTable(AppItemState.class);
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
		}
	}

	/**
	 * 检测消息表notices是否到账
	 */
	public void upgradeToVersion41(){
		try {
			// Works on stored data rather than the schema: MessageDao.updateNoticesComes does the
			// work, and any exception is only printed.
			MessageDao mMessageDao = new MessageDao();
			mMessageDao.updateNoticesComes();
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
		}
	}

	/**
	 * 作业添加Batch id
	 * @param db
	 */
	public void upgradeToVersion42(SQLiteDatabase db) {
		try {
			// Same ignore-on-error handling as the other single-column steps.
			db.execSQL("alter table hw_content add column batch_id text");
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
		}
	}

	/**
	 * 收藏表添加message_json字段
	 * @param db
	 */
	public void upgradeToVersion39(SQLiteDatabase db) {
		try {
			// Like the other single-column steps, an ALTER failure is printed and the upgrade goes
			// on.
			db.execSQL("alter table favorites_list add column message_json text");
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
		}
	}
}
