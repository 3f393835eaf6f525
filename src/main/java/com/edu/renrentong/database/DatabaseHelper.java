/*
 * Opens the app's SQLite database as a process-wide singleton whose file name comes from the
 * logged-in user's id, so each user gets a separate file. getInstance uses double-checked locking
 * on a volatile field, and closeDB closes the helper and clears that field so the next call
 * reopens it. onCreate builds the schema, a few tables from raw SQL and the rest from ORMLite
 * entity classes through DBO, while onUpgrade only logs the version change.
 */
package com.edu.renrentong.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.edu.renrentong.entity.AdertisingItem;
import com.edu.renrentong.entity.AppItemState;
import com.edu.renrentong.entity.Favorites;
import com.edu.renrentong.entity.HWContent;
import com.edu.renrentong.entity.Message;
import com.edu.renrentong.entity.MessageTheme;
import com.edu.renrentong.entity.SignedItem;
import com.edu.renrentong.entity.SnSchool;
import com.edu.renrentong.entity.SnSendmessagelog;
import com.edu.renrentong.entity.TemplateContent;
import com.edu.renrentong.entity.TemplateGroup;
import com.edu.renrentong.entity.ThemeComment;
import com.edu.renrentong.entity.ThemeLike;
import com.edu.renrentong.entity.Topic;
import com.edu.renrentong.entity.TopicComment;
import com.edu.renrentong.entity.TopicLike;
import com.edu.renrentong.entity.User;
import com.edu.renrentong.util.Init;
import com.edu.renrentong.util.LogUtil;
import com.edu.renrentong.util.ProcessUtil;
import com.edu.renrentong.util.WriteLogToFile;
import com.edu.renrentong.util.WriteLogToFileMF;
import com.j256.ormlite.support.ConnectionSource;
import com.valrivel.common.orm.api.VcomDatabaseHelper;

/**
 * 创建DatabaseHelper
 */
public class DatabaseHelper extends VcomDatabaseHelper {

    /**
     * volatile makes sure a thread passing the unlocked null check sees a fully constructed
     * helper.
     */
    private static volatile DatabaseHelper myDatabaseHelper = null;

    private Context dbcontext;
    /**
     * Static and only overwritten when a user is found, so after a user has been seen a later
     * lookup without a user reuses that earlier id; before any user it stays at this default.
     */
    private static String databasename = "vocmdefault";

    private DatabaseHelper(Context context, String DatabaseName, int databaseVersion) {
        super(context, DatabaseName, databaseVersion);
        dbcontext = context;
    }

    public static DatabaseHelper getInstance(Context context) {
        if (myDatabaseHelper == null) {
            synchronized (DatabaseHelper.class) {
                if (myDatabaseHelper == null) {
                    // The file name is the user id plus a fixed suffix, e.g. id 123 gives
                    // 123_macyandlarry.sqlite, and no user gives vocmdefault_macyandlarry.sqlite.
                    User user = ProcessUtil.getUser(context);
                    if (user != null) {
                        databasename = user.getUserId();
                    } else {
                        WriteLogToFileMF.saveLogToFile("DBO getInstance 使用数据库出错，没有获取到用户信息");
                    }
                    myDatabaseHelper = new DatabaseHelper(context, databasename
                            + "_macyandlarry.sqlite", Init.DATABASE_VERSION);
                }
            }
        }
        // This log is written on every call, not only when the helper is created.
        WriteLogToFile.saveLogToFile("DBO getInstance 使用数据库：" + databasename
                + "_macyandlarry.sqlite");
        return myDatabaseHelper;
    }

    /**
     * DBO.closeDb calls this and also clears its own singleton; after this, the next getInstance
     * recomputes the file name and creates a new helper.
     */
    public void closeDB() {
        try {
            getInstance(dbcontext).close();
            myDatabaseHelper = null;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        System.out.println("database===========database create");
        createAllTabs(database);
    }

    @Override
    public void onUpgrade(SQLiteDatabase database,
                          ConnectionSource connectionSource, int oldVersion, int newVersion) {
        // No migration runs here, so existing tables keep their current layout across version
        // changes.
        LogUtil.i("database upgrade oldVersion: " + oldVersion + "| newVersion: " + newVersion);
    }

    /**
     * Only the four raw tables and the Message, TopicComment, TopicLike and Topic entity tables
     * are dropped; the other entity tables created in createAllTabs are left in place.
     */
    public void dropAllTabs(SQLiteDatabase database) {
        database.execSQL("DROP TABLE IF EXISTS t_friend");
        database.execSQL("DROP TABLE IF EXISTS t_group");
        database.execSQL("DROP TABLE IF EXISTS t_groupFriend");
        database.execSQL("DROP TABLE IF EXISTS t_recommand_type");
        DBO.getInstance(dbcontext).dropTable(Message.class);
        DBO.getInstance(dbcontext).dropTable(TopicComment.class);
        DBO.getInstance(dbcontext).dropTable(TopicLike.class);
        DBO.getInstance(dbcontext).dropTable(Topic.class);
    }

    public void createAllTabs(SQLiteDatabase database) {
        database.execSQL("create table t_friend(f_id text not null primary key, user_type text, school_id text, f_name text, real_name text, sex text, header_image_url text, mobile text, sort text, sign text);");
        // The group table's create statement is taken from GroupDao.
        database.execSQL(GroupDao.TABLE_FRIENDGROUP_CREATE);
        // t_groupFriend uses a composite primary key of group id and friend id, so the same friend
        // can appear once per group.
        database.execSQL("create table t_groupFriend(g_id text not null, f_id text not null, f_name text, real_name text, user_type text, sort text, header_image_url text, constraint id primary key (g_id,f_id))");
        database.execSQL("create table t_recommand_type (id integer primary key autoincrement, message_type text not null, message_id text not null, created_at text, title text, image_url text , content_url text , batch_id text,item_id text,item_type text not null);");
        // From here on, tables are created by ORMLite from the entity classes' annotations rather
        // than from SQL strings.
        DBO.getInstance(dbcontext).createTable(Message.class);
        DBO.getInstance(dbcontext).createTable(Topic.class);
        DBO.getInstance(dbcontext).createTable(TopicComment.class);
        DBO.getInstance(dbcontext).createTable(TopicLike.class);
        // Tables the upgrade steps of SqliteUpdateHelper add, and the favorites/ads tables.
        DBO.getInstance(dbcontext).createTable(SnSendmessagelog.class);
        DBO.getInstance(dbcontext).createTable(SnSchool.class);
        DBO.getInstance(dbcontext).createTable(SignedItem.class);
        DBO.getInstance(dbcontext).createTable(HWContent.class);
        DBO.getInstance(dbcontext).createTable(MessageTheme.class);
        DBO.getInstance(dbcontext).createTable(ThemeComment.class);
        DBO.getInstance(dbcontext).createTable(ThemeLike.class);
        DBO.getInstance(dbcontext).createTable(TemplateGroup.class);
        DBO.getInstance(dbcontext).createTable(TemplateContent.class);
        DBO.getInstance(dbcontext).createTable(AppItemState.class);
        DBO.getInstance(dbcontext).createTable(Favorites.class);
        DBO.getInstance(dbcontext).createTable(AdertisingItem.class);
    }

}
