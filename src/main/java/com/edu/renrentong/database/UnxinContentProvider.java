/*
 * Exposes user.db to other components as a content provider under the authority com.renrentong.db.
 * The last path segment picks the table, t_user_id or t_user_info, through sMatcher. UserDBHelper
 * opens the file and upgrades it to DB_VERSION. An insert into t_user_id replaces the whole table.
 * An insert into t_user_info updates the row with the same user_id, or adds one if there is none.
 */
package com.edu.renrentong.database;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.edu.renrentong.util.LogUtil;

public class UnxinContentProvider extends ContentProvider {

	private static final UriMatcher sMatcher;
	public static final String AUTHORITY = "com.renrentong.db";
	public static final String BASE_URI = "content://"
			+ AUTHORITY + "/";
	public static final String DB_NAME = "user.db";
	private UserDBHelper dbHeper;
	private static final int USER_ID = 1;
	private static final int USER_INFO = 2;
	/**
	 * Passed to UserDBHelper; raising it runs the matching upgrade steps in onUpgrade.
	 */
	public static final int DB_VERSION = 7;
	static {
		// -1 is UriMatcher.NO_MATCH, so a URI matching neither path falls to the default branches.
		sMatcher = new UriMatcher(-1);
		sMatcher.addURI(AUTHORITY, UserIdDao.TABLE_NAME, USER_ID);
		sMatcher.addURI(AUTHORITY, UserDao.TABLE_NAME, USER_INFO);
	}

	@Override
	public boolean onCreate() {
		LogUtil.i("user 数据库初始化");
		dbHeper = new UserDBHelper(getContext(), DB_NAME, null, DB_VERSION);
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		Cursor cursor = null;
		SQLiteDatabase db = dbHeper.getReadableDatabase();
		switch (sMatcher.match(uri)) {
		// The id table is returned whole; projection, selection and sort order are ignored.
		case USER_ID:
			cursor = db.query(UserIdDao.TABLE_NAME, null, null, null, null,
					null, null);
			break;
		case USER_INFO:
			cursor = db.query(UserDao.TABLE_NAME, null, selection,
					selectionArgs, null, null, sortOrder);
			break;
		default:
			break;
		}
		// Null for an unmatched URI.
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		try {
			SQLiteDatabase db = dbHeper.getReadableDatabase();
			switch (sMatcher.match(uri)) {
			case USER_ID:
				// Clearing first leaves the just-inserted row as the only one in the table.
				db.delete(UserIdDao.TABLE_NAME, null, null);
				db.insert(UserIdDao.TABLE_NAME, null, values);
				LogUtil.i("user 信息入库");
				break;
			case USER_INFO:
				dealExInfo(values, db);
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// No row URI is built for either table, so callers always receive null.
		return null;
	}
	private void dealExInfo(ContentValues values,SQLiteDatabase db) {
		Cursor cursor = null;
		try{
			String userId = (String) values.get(UserIdDao.USER_ID);
			cursor = db.query(UserDao.TABLE_NAME, null,
					UserIdDao.USER_ID+"=?",new String[]{userId} , null,
					null, null);
			long ret = 0;
			// t_user_info has no unique constraint on user_id, so this lookup is what keeps one
			// row per user.
			if(cursor.moveToNext()){
				ret = db.update(UserDao.TABLE_NAME, values,UserIdDao.USER_ID+"=?" ,new String[]{userId});
			}else{
				ret = db.insert(UserDao.TABLE_NAME, null, values);
			}
			// update returns a row count and insert returns a row id or -1, so a positive value
			// means a write happened in either branch.
			if(ret > 0){
				// values may hold the password, so only the user id is logged
				LogUtil.i("user扩展信息入库:"+"userId="+userId);
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(cursor != null && !cursor.isClosed()){
				cursor.close();
			}
		}
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = 0;
		try {
			LogUtil.i("userid 信息删除");
			// The URI and selection are ignored; every call empties t_user_id.
			count = dbHeper.getWritableDatabase().delete(UserIdDao.TABLE_NAME, null,
					null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		// Always targets t_user_info whatever the URI. Unlike the other methods, it lets
		// exceptions reach the caller.
		int count = dbHeper.getReadableDatabase().update(UserDao.TABLE_NAME, values,
				selection, selectionArgs);
		LogUtil.i("user 信息更新");
		return count;
	}
}
