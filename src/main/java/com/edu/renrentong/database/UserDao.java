/*
 * Holds the table name, column names and create statement for t_user_info, the per-user profile
 * table of user.db. UnxinContentProvider and UserDBHelper build their SQL and selections from
 * these constants. A renamed column must therefore match both the create statement and any upgrade
 * step that adds it.
 */
package com.edu.renrentong.database;

public class UserDao {
	public static final String TABLE_NAME = "t_user_info";
	/** id */
	public static final String USER_ID = "user_id";
	/** 登录名 */
	public static final String REGISTER_NAME = "register_name";
	/** 真实姓名 */
	public static final String REAL_NAME = "real_name";
	/** 昵称 */
	public static final String NICK_NAME = "nick_name";
	/** 性别 */
	public static final String GENDER = "gender";
	/** 学校id */
	public static final String SCHOOL_ID = "school_id";
	/** 头像 */
	public static final String HEADER_IMAGE_URL = "header_image_url";
	/** 电话 */
	public static final String MOBILE = "mobile";
	/** 邮箱 */
	public static final String EMAIL = "email";
	/** 密码 */
	public static final String PASSWORD = "password";
	/** 签名 */
	public static final String SIGN = "sign";
	/** 认证状态 */
	public static final String VERIFY_STATE = "verify_State";
	/** 关联帐号 */
	public static final String RELATION_ACCOUNT = "relation_account";
	/** 用户级别 */
	public static final String PERMISSION_LEVEL = "permission_level";
	/** 类型 */
	public static final String TYPE = "type";
	/** 是否正在更新 */
	public static final String FLAG_OF_UPDATING = "flag_of_updating";
	/** 区域id */
	public static final String AREA_ID = "area_id";
	/** domain */
	public static final String DOMAIN = "domain";
	
	/** 单聊消息同步时间 */
	public static final String P2P_MSG_TIME = "p2p_message_sync_at";
	
	/** 群消息同步时间 */
	public static final String GROUP_MSG_TIME = "group_message_sync_at";
	
	/** 公众消息同步时间 */
	public static final String PUBLIC_MSG_TIME = "public_message_sync_at";
	
	public static final String SCHOOL_NO_MSG_TIME = "school_no_msg_sync_at";
	/**
	 * 登录会话id，登录后会更新此值
	 */
	public static final String SESSION_ID = "session_id";
	
	/**
	 * Added to existing databases by upgradeToVersion6.
	 */
	public static final String NOTIFY_BUY = "notify_buy";
	/**
	 * Added to existing databases by upgradeToVersion7.
	 */
	public static final String SUBJECT ="subject";
	public static final String REGISTE_FROM = "registe_from";
	
	/**
	 * Only user_id is not null, and it has no unique constraint; UnxinContentProvider's insert
	 * keeps one row per user by querying before it writes. Every column is text, including the
	 * sync times. A fresh install gets the session, notify and subject columns here directly,
	 * because the upgrade steps run only in onUpgrade.
	 */
	public static final String TABLE_CREATE = "create table "
			+ TABLE_NAME + " (_id integer primary key autoincrement, "
			+ USER_ID + " text not null, " 
			+ REGISTER_NAME + " text, " 
			+ REAL_NAME + " text, " 
			+ NICK_NAME + " text, " 
			+ GENDER + " text, " 
			+ SCHOOL_ID + " text, " 
			+ HEADER_IMAGE_URL + " text, "
			+ MOBILE + " text, " 
			+ PASSWORD + " text, " 
			+ SIGN + " text, " 
			+ VERIFY_STATE + " text, " 
			+ RELATION_ACCOUNT + " text, " 
			+ PERMISSION_LEVEL + " text, " 
			+ TYPE + " text, "
			+ FLAG_OF_UPDATING + " text, " 
			+ AREA_ID + " text, " 
			+ DOMAIN + " text, "
			+ " text, "
			+ P2P_MSG_TIME + " text, " 
			+ GROUP_MSG_TIME + " text, "
			+ PUBLIC_MSG_TIME + " text, "
			+ SESSION_ID + " text, "
			+ NOTIFY_BUY + " text, "
			+SUBJECT + " text, "
			+ EMAIL + " text, "
			+ REGISTE_FROM+" text" + ");";
}
