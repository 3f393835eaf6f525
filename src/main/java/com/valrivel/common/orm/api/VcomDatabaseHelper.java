package com.valrivel.common.orm.api;

import android.content.Context;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;

/**
 * 数据库帮助类基类: an OrmLite SQLite helper for one database file. Subclasses create and upgrade
 * their tables in onCreate/onUpgrade(SQLiteDatabase, ConnectionSource, ...).
 */
public abstract class VcomDatabaseHelper extends OrmLiteSqliteOpenHelper {

    public VcomDatabaseHelper(Context context, String databaseName, int databaseVersion) {
        super(context, databaseName, null, databaseVersion);
    }
}
