package com.valrivel.common.orm.api;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.util.ArrayMap;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * 数据库增删改查: the ORM (OrmLite DAO) and plain SQL operations over one VcomDatabaseHelper.
 * <p>
 * A failing statement throws an unchecked exception: OrmLite's RuntimeException wrapping the
 * java.sql.SQLException for the ORM methods, android.database.SQLException for the SQL ones
 * (except sqlExecSQL, which reports failure as false).
 */
public class VcomDBO {

    protected VcomDatabaseHelper dbHelper;

    public VcomDBO(VcomDatabaseHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    public SQLiteDatabase getWritableDatabase() {
        return dbHelper.getWritableDatabase();
    }

    public SQLiteDatabase getReadableDatabase() {
        return dbHelper.getReadableDatabase();
    }

    // ------------------------------------------------------------------ ORM

    /**
     * 表对应的DAO
     */
    public <T> RuntimeExceptionDao<T, String> getDao(Class<T> clazz) {
        return dbHelper.getRuntimeExceptionDao(clazz);
    }

    /**
     * A query builder on the table of the class; the id type is the caller's to name.
     */
    @SuppressWarnings("unchecked")
    public <T, ID> QueryBuilder<T, ID> queryBuilder(Class<T> clazz) {
        return (QueryBuilder<T, ID>) (QueryBuilder<T, ?>) getDao(clazz).queryBuilder();
    }

    public <T, ID> QueryBuilder<T, ID> getQueryBuilder(Class<T> clazz) {
        return queryBuilder(clazz);
    }

    /**
     * Runs the query of the builder (on the table it was made for) and returns its rows.
     */
    @SuppressWarnings("unchecked")
    public <T> List<T> queryList(Class<?> clazz, QueryBuilder<?, ?> queryBuilder) {
        try {
            return (List<T>) queryBuilder.query();
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Runs the query of the builder and returns its first row, null when there is none.
     */
    @SuppressWarnings("unchecked")
    public <T> T queryObject(Class<?> clazz, QueryBuilder<?, ?> queryBuilder) {
        try {
            return (T) queryBuilder.queryForFirst();
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * @return rows inserted
     */
    public <T> int insert(Class<T> clazz, T obj) {
        if (obj == null) {
            return 0;
        }
        return getDao(clazz).create(obj);
    }

    /**
     * Inserts all rows in one transaction.
     *
     * @return rows inserted
     */
    public <T> int insert(Class<T> clazz, final List<T> list) {
        if (list == null || list.isEmpty()) {
            return 0;
        }
        final RuntimeExceptionDao<T, String> dao = getDao(clazz);
        return dao.callBatchTasks(new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                int num = 0;
                for (T obj : list) {
                    num += dao.create(obj);
                }
                return num;
            }
        });
    }

    /**
     * Inserts the row, or updates it when its id is already stored.
     *
     * @return rows changed
     */
    public <T> int insertOrUpdate(Class<T> clazz, T obj) {
        if (obj == null) {
            return 0;
        }
        return getDao(clazz).createOrUpdate(obj).getNumLinesChanged();
    }

    /**
     * insertOrUpdate of every row, in one transaction.
     *
     * @return rows changed
     */
    public <T> int insertOrUpdate(Class<T> clazz, final List<T> list) {
        if (list == null || list.isEmpty()) {
            return 0;
        }
        final RuntimeExceptionDao<T, String> dao = getDao(clazz);
        return dao.callBatchTasks(new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                int num = 0;
                for (T obj : list) {
                    num += dao.createOrUpdate(obj).getNumLinesChanged();
                }
                return num;
            }
        });
    }

    /**
     * Updates the stored row with the object's id.
     *
     * @return rows updated
     */
    public <T> int update(Class<T> clazz, T obj) {
        if (obj == null) {
            return 0;
        }
        return getDao(clazz).update(obj);
    }

    /**
     * Runs the update the builder holds (on the table it was made for).
     *
     * @return rows updated
     */
    public int update(Class<?> clazz, UpdateBuilder<?, ?> updateBuilder) {
        try {
            return updateBuilder.update();
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Deletes the stored row with the object's id.
     *
     * @return rows deleted
     */
    public <T> int delete(Class<T> clazz, T obj) {
        if (obj == null) {
            return 0;
        }
        return getDao(clazz).delete(obj);
    }

    /**
     * Runs the delete the builder holds (on the table it was made for).
     *
     * @return rows deleted
     */
    public int delete(Class<?> clazz, DeleteBuilder<?, ?> deleteBuilder) {
        try {
            return deleteBuilder.delete();
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 创建表 (when it does not exist yet).
     *
     * @throws android.database.SQLException when the table cannot be created
     */
    public void createTable(Class<?> clazz) {
        try {
            TableUtils.createTableIfNotExists(dbHelper.getConnectionSource(), clazz);
        } catch (SQLException e) {
            throw new android.database.SQLException("create table of " + clazz.getName() + " failed", e);
        }
    }

    /**
     * 删除表 (if it exists).
     */
    public void dropTable(Class<?> clazz) {
        try {
            TableUtils.dropTable(dbHelper.getConnectionSource(), clazz, true);
        } catch (SQLException e) {
            throw new android.database.SQLException("drop table of " + clazz.getName() + " failed", e);
        }
    }

    // ------------------------------------------------------------------ SQL

    /**
     * 执行SQL语句
     *
     * @return false when the statement failed
     */
    public boolean sqlExecSQL(String sql) {
        try {
            getWritableDatabase().execSQL(sql);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 查询: each row as an ArrayMap&lt;String, String&gt; of column name to its text value (null for
     * SQL NULL).
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public <M extends ArrayMap> List<M> sqlQueryObjectList(String sql) {
        List<M> list = new ArrayList<M>();
        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().rawQuery(sql, null);
            String[] columns = cursor.getColumnNames();
            while (cursor.moveToNext()) {
                ArrayMap<String, String> row = new ArrayMap<String, String>(columns.length);
                for (int i = 0; i < columns.length; i++) {
                    row.put(columns[i], cursor.isNull(i) ? null : cursor.getString(i));
                }
                list.add((M) row);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * @return the row id of the new row, -1 on failure
     */
    public long sqlInsert(String table, String nullColumnHack, ContentValues values) {
        return getWritableDatabase().insert(table, nullColumnHack, values);
    }

    /**
     * @return rows updated
     */
    public int sqlUpdate(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return getWritableDatabase().update(table, values, whereClause, whereArgs);
    }

    /**
     * @return rows deleted
     */
    public int sqlDelete(String table, String whereClause, String[] whereArgs) {
        return getWritableDatabase().delete(table, whereClause, whereArgs);
    }
}
