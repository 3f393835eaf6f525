/*
 * Wraps an ORMLite runtime DAO for Favorites rows in the per-user database, fetched once in the
 * constructor. Upserts and deletes log an error and do nothing when the DAO is null.
 * queryAllFavorites returns rows by ascending id, or null on SQLException, and isExist checks
 * whether any row's content column equals the given string.
 */
package com.edu.renrentong.database;

import android.content.Context;

import com.edu.renrentong.entity.Favorites;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.edu.renrentong.util.LogUtil;

import java.sql.SQLException;
import java.util.List;

public class FavoritesDao {

    private DatabaseHelper instance;

    private RuntimeExceptionDao<Favorites,?> favoriteDao;

    public FavoritesDao(Context context) {
        instance = DatabaseHelper.getInstance(context);
        favoriteDao = instance.getRuntimeExceptionDao(Favorites.class);
    }

    public void insertOrUpdate(Favorites item) {
        if (favoriteDao != null) {
            // createOrUpdate updates an existing row with the same id instead of adding a second
            // one.
            favoriteDao.createOrUpdate(item);
        } else {
            LogUtil.e("Favorites inert error.");
        }
    }

    public void delete(Favorites item){
        if (favoriteDao != null) {
            favoriteDao.delete(item);
        } else {
            LogUtil.e("Favorites delete error.");
        }
    }

    public List<Favorites> queryAllFavorites(){
        List<Favorites> list = null;
        try {
            list = favoriteDao.queryBuilder()
                    .orderBy("id",true)
                    .query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    public boolean isExist(String data){
        // queryForEq matches the content column exactly, and one or more matching rows count as
        // existing.
        List<Favorites> retValue = favoriteDao.queryForEq("content", data);
        if(retValue != null && retValue.size() > 0){
            return true;
        }else{
            return false;
        }
    }
}
