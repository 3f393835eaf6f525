/*
 * Wraps an ORMLite runtime DAO for AdertisingItem rows in the per-user database that
 * DatabaseHelper opens. The constructor fetches the DAO once, and the insert and delete methods
 * log an error instead of acting when it is null. queryAll returns rows by ascending id, and
 * deleteAll reuses it to find the rows to remove.
 */
package com.edu.renrentong.database;

import android.content.Context;

import com.edu.renrentong.entity.AdertisingItem;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.edu.renrentong.util.LogUtil;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;

public class AdertisingDao {

    private DatabaseHelper instance;

    private RuntimeExceptionDao<AdertisingItem, ?> adertisingDao;

    public AdertisingDao(Context context) {
        instance = DatabaseHelper.getInstance(context);
        // The DAO is looked up once here and reused by every method, so all calls share the
        // helper's current database file.
        adertisingDao = instance.getRuntimeExceptionDao(AdertisingItem.class);
    }

    public void insertOrUpdate(AdertisingItem item) {
        if (adertisingDao != null) {
            adertisingDao.createOrUpdate(item);
        } else {
            LogUtil.e("AdertisingItem inert error.");
        }
    }

    public void insert(List<AdertisingItem> list){
        if (adertisingDao != null) {
            // Each item goes through createOrUpdate, so an item whose id is already stored is
            // updated rather than added twice.
            for(AdertisingItem item : list){
                adertisingDao.createOrUpdate(item);
            }
        } else {
            LogUtil.e("AdertisingItem inert list error.");
        }
    }

    public void delete(AdertisingItem item){
        if (adertisingDao != null) {
            adertisingDao.delete(item);
        } else {
            LogUtil.e("AdertisingItem delete error.");
        }
    }

    public void deleteAll(){
        if (adertisingDao != null) {
            // deleteAll loads every row through queryAll and then deletes that collection in one
            // call.
            Collection<AdertisingItem> datas = queryAll();
            adertisingDao.delete(datas);
        } else {
            LogUtil.e("AdertisingDao deleteAll fail.");
        }
    }

    public List<AdertisingItem> queryAll(){
        // Stays null if the query throws SQLException, so callers get null rather than an empty
        // list on failure.
        List<AdertisingItem> list = null;
        try {
            list = adertisingDao.queryBuilder()
                    .orderBy("id",true)
                    .query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }
}
