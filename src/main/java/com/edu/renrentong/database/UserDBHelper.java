/*
 * Creates and migrates the two tables of user.db for UnxinContentProvider, using the create
 * statements from UserIdDao and UserDao.
 */
package com.edu.renrentong.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class UserDBHelper extends SQLiteOpenHelper {

	public UserDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createAllTabs(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Versions below 4 have no migration path: both tables are dropped and recreated, and
		// their rows are lost.
		if (oldVersion < 4) {
			dropAllTabs(db);
			createAllTabs(db);
			return;
		}
		// Step i moves the schema from version i to i+1. Going from 5 to 7 runs upgradeToVersion6
		// and then upgradeToVersion7, each adding one text column to t_user_info.
		for (int i = oldVersion; i < newVersion; i++) {

			switch (i) {
			case 4:
				upgradeToVersion5(db);
				break;
			case 5:
				upgradeToVersion6(db);
				break;
			case 6:
				upgradeToVersion7(db);
				break;
			default:
				break;
			}
		}
	}

	private void upgradeToVersion7(SQLiteDatabase db) {
		db.execSQL("alter table " + UserDao.TABLE_NAME + " add column "
				+ UserDao.SUBJECT + " text");
	}

	private void upgradeToVersion6(SQLiteDatabase db) {
		db.execSQL("alter table " + UserDao.TABLE_NAME + " add column "
				+ UserDao.NOTIFY_BUY + " text");
	}

	private void upgradeToVersion5(SQLiteDatabase db) {
		db.execSQL("alter table " + UserDao.TABLE_NAME + " add column "
				+ UserDao.SESSION_ID + " text");
	}

	public void createAllTabs(SQLiteDatabase db) {
		db.execSQL(UserIdDao.TABLE_CREATE);
		db.execSQL(UserDao.TABLE_CREATE);
	}

	public void dropAllTabs(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS " + UserIdDao.TABLE_NAME);
		db.execSQL("DROP TABLE IF EXISTS " + UserDao.TABLE_NAME);
	}

}
