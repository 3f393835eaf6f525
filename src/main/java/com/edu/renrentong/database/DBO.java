/*
 * Provides one shared VcomDBO bound to the DatabaseHelper of the current user, created lazily
 * under the class lock in getInstance. closeDb closes the helper and clears the singleton so the
 * next getInstance builds a new one over a fresh helper. recordIsExist reports whether a raw SQL
 * query returns any row.
 */
package com.edu.renrentong.database;

import android.content.Context;

import com.valrivel.common.orm.api.VcomDBO;
import com.valrivel.common.orm.api.VcomDatabaseHelper;

import java.util.List;

/**
 * 封装常规的一个对数据库增删改查的类
 */
public class DBO extends VcomDBO {
    private static DBO dbo;

    private DBO(VcomDatabaseHelper dbHelper) {
        super(dbHelper);
    }

    /**
     * 与SQLite<br>
     * 表的增删改查类
     *
     * @param context 上下文
     * @return DBO对象
     */
    public static synchronized DBO getInstance(Context context) {
        if (dbo == null) {
            // The helper passed in is the user-specific singleton, so this DBO writes to that
            // user's database file.
            dbo = new DBO(DatabaseHelper.getInstance(context));
        }
        return dbo;
    }

    public synchronized void closeDb(Context context) {
        try {
            DatabaseHelper.getInstance(context).closeDB();
            if (dbo != null) {
                // Clearing the field makes the next getInstance wrap whatever helper
                // DatabaseHelper opens then.
                dbo = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 通过sql语句判断是否存在对应的数据记录
     *
     * @param sql
     * @return
     */
    public boolean recordIsExist(String sql) {
        boolean reb = false;
        try {
            // Any exception, including a failed query, leaves the result false.
            List list = dbo.sqlQueryObjectList(sql);
            if (list.size() > 0) {
                reb = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return reb;
    }

}
