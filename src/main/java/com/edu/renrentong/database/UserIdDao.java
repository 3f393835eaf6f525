/*
 * Names the t_user_id table: an autoincrement _id and one not-null user_id text column.
 */
package com.edu.renrentong.database;

public class UserIdDao {

	public static final String TABLE_NAME = "t_user_id";
	public static final String USER_ID = "user_id";
	
	public static final String TABLE_CREATE = "create table "
			+ TABLE_NAME
			+ " (_id integer primary key autoincrement, "
			+ USER_ID
			+ " text not null);";
}
