/*
 * Reads and writes theme comments through the DBO singleton, filling display names from FriendDao
 * before rows are stored. Saves resolve true_name and reply_true_name first, which matters because
 * getAllData only returns comments whose true_name is not null. Most methods report success as a
 * boolean that is true only when DBO reports more than zero affected rows, and they print
 * exceptions instead of throwing.
 */
package com.edu.renrentong.database;

import android.text.TextUtils;

import com.edu.renrentong.RRTApplication;
import com.edu.renrentong.entity.ThemeComment;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

public class ThemeCommentDBO {
    
    private int limitSize = 10;
    
    public List<ThemeComment> getAllData(String hw_id){
        List<ThemeComment> list= null;
        try{
            QueryBuilder<?, ?> qb = DBO.getInstance(RRTApplication.getContext()).getQueryBuilder(ThemeComment.class);
            // Selects the comments of one theme, oldest first by create_at; rows without a
            // true_name are left out, and null is returned on error.
            qb.where().eq("theme_id", hw_id).and().isNotNull("true_name");
            qb.orderBy("create_at", true);
            list = DBO.getInstance(RRTApplication.getContext()).queryList(ThemeComment.class, qb);
        }catch (Exception e){
            e.printStackTrace();
        }
        return list;
    }
    
    // 查询未读数量
    public long queryNoReadNum(Integer messageType){
        QueryBuilder<ThemeComment, String> builder = DBO.getInstance(RRTApplication.getContext()).queryBuilder(ThemeComment.class);
        long count = 0;
        try {
            Where<ThemeComment, String> where = builder.where();
            where.eq("is_read", 0).and().eq("message_type", messageType);
            // Counts unread rows (is_read = 0) of the given message type; a SQLException leaves
            // the count at 0.
            count = builder.countOf();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return count;
    }
    
    public boolean modify(ThemeComment themeComment){
        boolean reb = false;
        try{
            int num = DBO.getInstance(RRTApplication.getContext()).update(ThemeComment.class, themeComment);
            if(num > 0)
                reb = true;
        }catch (Exception e){
            e.printStackTrace();
        }
        return reb;
    }

    public boolean saveComment(ThemeComment themeComment){
        boolean reb = false;
        try{
            FriendDao fd = new FriendDao();
            // Names are filled before the insert so the stored row carries them; updateUserName
            // catches its own errors, so a failed lookup does not stop the insert.
            updateUserName(fd, themeComment);
            int num = DBO.getInstance(RRTApplication.getContext()).insert(ThemeComment.class, themeComment);
            if(num > 0)
                reb = true;
        }catch (Exception e){
            e.printStackTrace();
        }
        return reb;
    }
    
    public boolean updateThemeCommentUserName(List<ThemeComment> themeCommentList){
        boolean reb = false;
        try{
            FriendDao fd = new FriendDao();
            // The result of each lookup is ignored, so the method returns true even when some
            // names were not resolved; it returns false only if the loop itself throws, for
            // example on a null list.
            for (ThemeComment tc: themeCommentList) {
                if(updateUserName(fd, tc)){
                    
                }
            }
            reb = true;
        }catch (Exception e){
            e.printStackTrace();
        }
        return reb;
    }

    public boolean updateUserName(FriendDao fd, ThemeComment tc){
        boolean ret = false;
        try {
            // Each id is looked up separately, and a name only replaces the field when it is
            // non-empty, so an unknown user keeps the existing value.
            if(!TextUtils.isEmpty(tc.user_id)) {
                String name = fd.findFriendNameById(RRTApplication.getContext(), tc.user_id);
                // If the lookup returns null, name.length() throws, the catch makes the method
                // return false, and a true_name already set for user_id stays set.
                if (name.length() > 0) {
                    tc.true_name = name;
                }
            }
            if(!TextUtils.isEmpty(tc.relation_user_id)) {
                String name = fd.findFriendNameById(RRTApplication.getContext(), tc.relation_user_id);
                if (name.length() > 0) {
                    tc.reply_true_name = name;
                }
            }
            ret = true;
        }catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }
    
    public boolean save(List<ThemeComment> list){
        boolean reb = false;
        try{
            updateThemeCommentUserName(list);
            // All comments go in with one DBO insert after their names were resolved; the result
            // is true only when DBO reports more than zero rows.
            int num = DBO.getInstance(RRTApplication.getContext()).insert(ThemeComment.class, list);
            if(num > 0)
                reb = true;
        }catch (Exception e){
            e.printStackTrace();
        }
        return reb;
    }
    
    public boolean deleteByThemeId(String theme_id){
        boolean reb = false;
        try{
            DeleteBuilder deleteBuilder = DBO.getInstance(RRTApplication.getContext()).getDao(ThemeComment.class).deleteBuilder();
            // Removes every comment of the theme; the result is also false when nothing matched.
            deleteBuilder.where().eq("theme_id", theme_id);
            int num = DBO.getInstance(RRTApplication.getContext()).delete(ThemeComment.class, deleteBuilder);
            if(num > 0)
                reb = true;
        }catch (Exception e){
            e.printStackTrace();
        }
        return reb;
    }
    
    public boolean delLocalComment(String comment_id){
        boolean reb = false;
        try{
            DeleteBuilder deleteBuilder = DBO.getInstance(RRTApplication.getContext()).getDao(ThemeComment.class).deleteBuilder();
            // Deletes the comment itself and any comment whose relation_id equals its id, in one
            // statement; comments that point at those deleted rows are not matched.
            Where where = deleteBuilder.where();
            where.eq("comment_id", comment_id);
            where.or();
            where.eq("relation_id", comment_id);
            int num = DBO.getInstance(RRTApplication.getContext()).delete(ThemeComment.class, deleteBuilder);
            if(num > 0)
                reb = true;
        }catch (Exception e){
            e.printStackTrace();
        }
        return reb;
    }
}
