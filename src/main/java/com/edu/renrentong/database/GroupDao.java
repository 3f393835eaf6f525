/*
 * Stores school groups in the SQLite table t_group and reads them back as Group or FriendGroup
 * objects for the rest of the app. Reads go through queryList or DBO.sqlQueryObjectList, which
 * turn each row into an ArrayMap keyed by column name; readGroupFromCursor and
 * readFriendsFromCursor then copy those maps into entity objects. Writes upsert by g_id:
 * GroupIsExist picks update or insert, and the group name gets a grade prefix from modifyGroupName
 * first. processGroups and insertSGGroup wrap group, friend and membership writes in a transaction
 * on the database from DBO. Some queries depend on the current user's role from
 * ProcessUtil.getUser.
 */
package com.edu.renrentong.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.edu.renrentong.RRTApplication;
import com.edu.renrentong.entity.Friend;
import com.edu.renrentong.entity.FriendGroup;
import com.edu.renrentong.entity.Group;
import com.edu.renrentong.entity.User;
import com.edu.renrentong.util.CharacterParser;
import com.edu.renrentong.util.Init;
import com.edu.renrentong.util.LogUtil;
import com.edu.renrentong.util.ProcessUtil;
import com.edu.renrentong.util.StringUtil;
import com.valrivel.common.exception.DBError;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GroupDao {
    /**
     * Column names for the school, grade and class ids; they are used both in the create statement
     * and in the ContentValues keys, so renaming one changes the schema for new tables.
     */
    private static String COLUMN_SCHOOLID = "schoolid";
    private static String COLUMN_GRADEID = "gradeid";
    private static String COLUMN_CLASSID = "classid";

    /**
     * Public column names shared with other classes, which may build their own SQL against
     * t_group.
     */
    public static final String TABLE_GROUPS = "t_group";
    public static final String COLUMN_G_ID = "g_id";
    public static final String COLUMN_G_NAME = "g_name";
    public static final String COLUMN_CREATED_ID = "creator_id";
    public static final String COLUMN_MEMBERS_COUNT = "members_count";
    public static final String COLUMN_CREATED_AT = "created_at";
    public static final String COLUMN_SORT = "sort";
    public static final String COLUMN_SET_NAME = "set_name";
    public static final String COLUMN_HEADER_IMAGE_URL = "header_image_url";
    public static final String COLUMN_SAVE = "save";
    public static final String COLUMN_IS_NEW = "is_new";
    public static final String COLUMN_GROUP_TYPE = "group_type";
    public static final String TEACHER_IN_CHARGE = "teacher_in_charge";
    public static final String YJT_GROUP_ID = "yjt_group_id";
    public static final String COLUMN_TEACHING = "teaching";

    /**
     * Every column except _id is text, so ids, counts and grade numbers are stored as strings.
     * Queries that order by grade use a cast to int. g_id is not null but not unique, so a
     * duplicate row per group is avoided only by the GroupIsExist check in the insert paths.
     */
    public static final String TABLE_FRIENDGROUP_CREATE = "create table "
            + "t_group (_id integer primary key autoincrement, "
            + "g_id text not null, " + "g_name text, "
            + "creator_id text, "
            + "members_count text, " + "header_image_url text, "
            + "created_at text, " + "set_name text, " + "save text, "
            + "is_new text, " + "sort text,"
            + COLUMN_SCHOOLID + " text,"
            + COLUMN_GRADEID + " text,"
            + COLUMN_CLASSID + " text,"
            + "teacher_in_charge text,"
            + "yjt_group_id text,"
            + "teaching text,"
            + "group_type text"
            + ");";

    /**
     * Builds a space-separated string of the names of all groups with group_type 'GG', each name
     * followed by one space. If the lookup throws, or getWoDeBanJiList returns null and the loop
     * throws, the exception is printed and the text built so far is returned, possibly "".
     */
    public String getWoDeBanJi(Context ct) {
        String reStr = "";
        try {
            Group<Group> mygroup = getWoDeBanJiList(ct);
            for (Group g : mygroup) {
                reStr = reStr + g.getGROUPNAME() + " ";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return reStr;
    }

    /**
     * Same as getWoDeBanJi but joins g_id values instead of names. For example, groups "101" and
     * "102" give "101 102 ".
     */
    public String getWoDeBanJiIds(Context ct) {
        String reStr = "";
        try {
            Group<Group> mygroup = getWoDeBanJiList(ct);
            for (Group g : mygroup) {
                reStr = reStr + g.getGROUPID() + " ";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return reStr;
    }

    /**
     * The where clause starts with a space because getMyGroup appends it directly after the table
     * name. Returns null if getMyGroup fails.
     */
    public Group<Group> getWoDeBanJiList(Context ct) {
        Group<Group> mygroup = null;
        try {
                String wherestr = " where group_type='GG'";
                mygroup = getMyGroup(ct, wherestr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mygroup;
    }

    /**
     * Counts members for one group, choosing the query by group id, by the current user's type and
     * by usertype. Id "-2" is the virtual group built by MakeTeacher, so it counts teachers and
     * teacher-parents of the user's school from t_friend rather than from membership rows. Every
     * branch except the last excludes the current user by f_id. Any exception, including an empty
     * result, yields 0.
     */
    public int getRenShu(Context context, String gid, String usertype) {
        int rei = 0;
        try {
            List<ArrayMap<String, String>> countList;
            // The id check comes first, so "-2" takes this branch whatever the user's type.
            if (gid.equals("-2")) {
                countList = queryList(context,
                        "select count(*) from " + "t_friend" + " where " +
                                "(" +
                                "user_type" + "=?" +
                                " or " + "user_type" + "=?" +
                                ")" +
                                " and " + "f_id" + "!=?" +
                                " and " + "school_id" + "=?",
                        Init.getInstance().getRoleTeacher(),
                        Init.getInstance().getRoleTeacherParent(),
                        ProcessUtil.getUser(context).getUserId(),
                        ProcessUtil.getUser(context).getSchool_id()
                );
            } else if (ProcessUtil.getUser(context).getType()
                    .equals(Init.getInstance().getRoleTeacher())) {
                // A teacher viewing a 'GG' group sees parents and teacher-parents counted. Any
                // other group type counts teachers and teacher-parents instead.
                if (usertype.equals("GG")) {
                    String sql =
                            "select count(*) from  "
                                    + "t_friend" + " as friend,"
                                    + "t_groupFriend" + " as friendgroup "
                                    + "where friend."
                                    + "f_id" + "=" + "friendgroup."
                                    + "f_id"
                                    + " and "
                                    + "friendgroup." + "g_id" + "=?"
                                    + " and ("
                                    + "friendgroup." + "user_type" + "=?"
                                    + " or " +
                                    "friendgroup." + "user_type" + "=?"
                                    + ")";
                    sql = sql + " and friend." + "f_id" + "!=?";

                    countList = queryList(context, sql,
                            gid,
                            Init.getInstance().getRoleParent(),
                            Init.getInstance().getRoleTeacherParent(),
                            ProcessUtil.getUser(context).getUserId());
                } else {
                    countList = queryList(context,
                            "select count(*) from "
                                    + "t_friend"
                                    + " as friend,"
                                    + "t_groupFriend"
                                    + " as friendgroup "
                                    + "where friend."
                                    + "f_id"
                                    + "=" + "friendgroup."
                                    + "f_id"
                                    + " and "
                                    + "friendgroup." + "g_id" + "=?"
                                    + " and ("
                                    + "friendgroup." + "user_type" + "=?"
                                    + " or " +
                                    "friendgroup." + "user_type" + "=?"
                                    + ")"
                                    + " and friend." + "f_id" + "!=?",
                            gid,
                            Init.getInstance().getRoleTeacher(),
                            Init.getInstance().getRoleTeacherParent(),
                            ProcessUtil.getUser(context).getUserId()
                    );
                }
            } else if (usertype.equals("TG")) {
                // A non-teacher viewing a 'TG' group, such as one made by
                // getTeacherGroupForParent, counts teachers and teacher-parents who belong to that
                // group.
                countList = queryList(context,
                        "select count(*) from "
                                + "t_friend"
                                + " as friend,"
                                + "t_groupFriend"
                                + " as friendgroup "
                                + "where friend."
                                + "f_id"
                                + "=" + "friendgroup."
                                + "f_id"
                                + " and "
                                + "friendgroup." + "g_id" + "=?"
                                + " and ("
                                + "friendgroup." + "user_type" + "=?"
                                + " or " +
                                "friendgroup." + "user_type" + "=?" +
                                ")"
                                + " and friend." + "f_id" + "!=?",
                        gid,
                        Init.getInstance().getRoleTeacher(),
                        Init.getInstance().getRoleTeacherParent(),
                        ProcessUtil.getUser(context).getUserId()
                );
            } else {
                // Every remaining case counts only students in the group, and unlike the other
                // branches it does not exclude the current user.
                countList = queryList(context,
                        "select count(*) from "
                                + "t_friend"
                                + " as friend,"
                                + "t_groupFriend"
                                + " as friendgroup "
                                + "where friend."
                                + "f_id"
                                + "=" + "friendgroup."
                                + "f_id"
                                + " and "
                                + "friendgroup." + "g_id" + "=?"
                                + " and "
                                + "friendgroup." + "user_type" + "=?",
                        gid,
                        Init.getInstance().getRoleStudent()
                );
            }
            // The only column of a count query is named "count(*)" in the cursor, so that is the
            // key queryList used for it.
            rei = StringUtil.parseInt(countList.get(0).get("count(*)"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rei;
    }

    /**
     * Runs a raw parameterised query on the readable database and copies each row into an ArrayMap
     * from column name to the value read with getString. Values come back as strings, and SQL NULL
     * comes back as null. An empty result gives an empty list, not null. The cursor is closed in
     * finally even if reading a row throws.
     */
    private List<ArrayMap<String, String>> queryList(Context context, String sql, String... args) {
        List<ArrayMap<String, String>> list = new ArrayList<ArrayMap<String, String>>();
        Cursor cursor = DBO.getInstance(context).getReadableDatabase().rawQuery(sql, args);
        try {
            String[] names = cursor.getColumnNames();
            while (cursor.moveToNext()) {
                ArrayMap<String, String> row = new ArrayMap<String, String>();
                for (int i = 0; i < names.length; i++) {
                    row.put(names[i], cursor.getString(i));
                }
                list.add(row);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /**
     * Builds the virtual teacher group with id "-2", which getRenShu recognises. It has no
     * database row.
     */
    protected FriendGroup MakeTeacher(Context context) {
        FriendGroup teacher = new FriendGroup();
        teacher.setGroupId("-2");
        teacher.setVirtualGroup(true);
        teacher.setHeaderImageUrl("default");
        teacher.setUserType(Init.getInstance().getRoleTeacher());
        teacher.setGroupName("教师组");
        return teacher;
    }

    /**
     * Returns a grade id only when all non-'CG', non-'PG' groups with a non-empty grade share a
     * single distinct grade. With zero or several distinct grades, for example "3" and "4", it
     * returns "".
     */
    public String getGradeId(Context context) {
        String reStr = "";
        try {
            String wherestr = " where group_type!='CG' and " +
                    "group_type!='PG'" + " and " + COLUMN_GRADEID + "!=''";
            List<ArrayMap> mygroup = DBO.getInstance(context)
                    .sqlQueryObjectList(
                            "select distinct " + COLUMN_GRADEID +
                                    " from " + TABLE_GROUPS + wherestr
                    );
            if (mygroup.size() == 1) {
                reStr = StringUtil.getNotNullStr(mygroup.get(0).get(GroupDao.COLUMN_GRADEID));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return reStr;
    }

    /**
     * Builds the list of groups shown to the current user, ordered by numeric grade and then
     * class. Teachers get their groups plus the virtual "-2" teacher group. Other users get one
     * teacher group per class, and teacher-parents also get the "-2" group. gd supplies the lookup
     * and conversion; the per-class teacher groups come from a new GroupDao.
     */
    public List<FriendGroup> getAllGroupData(Context context, GroupDao gd) {
        String wherestr = " where group_type!='CG' and " +
                GroupDao.COLUMN_GROUP_TYPE + "!='PG' order by " +
                "cast(" + GroupDao.COLUMN_GRADEID + " as int)," +
                "cast(" + GroupDao.COLUMN_CLASSID + " as int) asc";
        Group<Group> mygroup = gd.getMyGroup(context, wherestr);
        // The conversion must run before getTeacherGroupForParent, because that call renames and
        // retypes the same Group objects in place. The FriendGroup copies made here keep the
        // original class names.
        Group<FriendGroup> glist = gd
                .GroupToFriendGroup(mygroup, "");
        String userType = ProcessUtil.getUser(context).getType();
        if (!userType.equals(Init.getInstance().getRoleTeacher())) {
            List<FriendGroup> teacherForClass = new GroupDao().getTeacherGroupForParent(mygroup);
            int teacherForClassSize = teacherForClass.size();
            for (int i = 0; i < teacherForClassSize; ++i) {
                FriendGroup friendGroup = teacherForClass.get(i);
                glist.add(friendGroup);
            }
            if (userType.equals(Init.getInstance().getRoleTeacherParent())) {
                glist.add(MakeTeacher(context));
            }
        } else {
            glist.add(MakeTeacher(context));
        }
        return glist;
    }

    /**
     * Returns the first t_group row for the id as a column-to-value map. An empty result makes
     * get(0) throw, and the catch turns that into a null return. The throws clause is never
     * reached, because every exception is caught and printed here.
     */
    public ArrayMap<String, String> findGroupById(Context context,
                                                  String groupId) throws Exception {
        ArrayMap<String, String> hm = null;
        String wherestr = null;
        try {
            if (StringUtil.parseInt(groupId) > 0) {
                wherestr = " where " + COLUMN_G_ID + "=?";
            }
            List<ArrayMap<String, String>> groupList = queryList(context,
                    "select * from " + TABLE_GROUPS + wherestr, groupId);
            if (groupList != null) {
                hm = groupList.get(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return hm;
    }

    /**
     * Unlike findGroupById, this maps the row through readFriendsFromCursor. It returns null when
     * nothing matches and rethrows query errors to the caller.
     */
    public FriendGroup findFriendByGroupId(Context context, String groupId)
            throws Exception {
        String wherestr = " where " + COLUMN_G_ID + "=?";
        try {
            List groupList = queryList(context,
                    "select * from " + TABLE_GROUPS + wherestr, groupId);

            Group<FriendGroup> friends = readFriendsFromCursor(groupList);
            return friends.size() > 0 ? friends.get(0) : null;
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }

    }

    /**
     * Renames every row with the given g_id. It returns true whenever execSQL does not throw, even
     * if no row matched.
     */
    public boolean update(Context context, String group_id, String group_name)
            throws Exception {

        try {
            DBO.getInstance(context).getWritableDatabase().execSQL(
                    "update "
                            + TABLE_GROUPS
                            + " set " + COLUMN_G_NAME + "=?"
                            + " where " + COLUMN_G_ID + "=?",
                    new Object[]{group_name, group_id});
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }

    }

    /**
     * Overwrites every stored column except g_id for rows matching the group's id. The sort key is
     * recomputed from the new name, and the FriendGroup user type is stored as group_type. It
     * returns true only when DBO reports at least one changed row, so an unknown id gives false
     * rather than an exception.
     */
    public boolean update(Context context, FriendGroup friends) throws Exception {
        try {
            ContentValues initialValues = new ContentValues();
            initialValues.put(GroupDao.COLUMN_G_NAME, friends.getGroupName());
            initialValues.put(GroupDao.COLUMN_GROUP_TYPE, friends.getUserType());
            initialValues.put(GroupDao.COLUMN_CREATED_ID, friends.getCreatorId());
            initialValues.put(GroupDao.COLUMN_MEMBERS_COUNT, friends.getMembersCount());
            initialValues.put(GroupDao.COLUMN_CREATED_AT, friends.getCreatedAt());
            initialValues.put(GroupDao.COLUMN_SORT, genSortKey(friends.getGroupName()));
            initialValues.put(GroupDao.COLUMN_HEADER_IMAGE_URL, friends.getHeaderImageUrl());
            initialValues.put(GroupDao.COLUMN_SET_NAME, friends.getSetName());
            initialValues.put(GroupDao.COLUMN_SAVE, friends.getSave());
            initialValues.put(GroupDao.COLUMN_SCHOOLID, friends.getSchool_id());
            initialValues.put(GroupDao.COLUMN_GRADEID, friends.getGrade_id());
            initialValues.put(GroupDao.COLUMN_CLASSID, friends.getClass_id());
            initialValues.put(GroupDao.TEACHER_IN_CHARGE, friends.teacher_in_charge);
            initialValues.put(GroupDao.YJT_GROUP_ID, friends.yjt_group_id);
            initialValues.put(GroupDao.COLUMN_TEACHING, friends.getTeaching());
            int sqlUpdate = DBO.getInstance(context).sqlUpdate(GroupDao.TABLE_GROUPS,
                    initialValues, GroupDao.COLUMN_G_ID + "=?", new String[]{friends.getGroupId()});
            boolean update = sqlUpdate != 0;
            LogUtil.i("update state:" + update);
            return update;
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Adds a new row with the same column set as update plus g_id. There is no existence check
     * here, so callers that must avoid duplicates check GroupIsExist first. A DBO result of -1 is
     * treated as failure.
     */
    public boolean insert(Context context, FriendGroup friends) throws Exception {
        try {
            ContentValues initialValues = new ContentValues();
            initialValues.put(GroupDao.COLUMN_G_ID, friends.getGroupId());
            initialValues.put(GroupDao.COLUMN_G_NAME, friends.getGroupName());
            initialValues.put(GroupDao.COLUMN_CREATED_ID, friends.getCreatorId());
            initialValues.put(GroupDao.COLUMN_MEMBERS_COUNT, friends.getMembersCount());
            initialValues.put(GroupDao.COLUMN_SORT, genSortKey(friends.getGroupName()));
            initialValues.put(GroupDao.COLUMN_CREATED_AT, friends.getCreatedAt());
            initialValues.put(GroupDao.COLUMN_HEADER_IMAGE_URL, friends.getHeaderImageUrl());
            initialValues.put(GroupDao.COLUMN_SET_NAME, friends.getSetName());
            initialValues.put(GroupDao.COLUMN_SCHOOLID, friends.getSchool_id());
            initialValues.put(GroupDao.COLUMN_GRADEID, friends.getGrade_id());
            initialValues.put(GroupDao.COLUMN_CLASSID, friends.getClass_id());
            initialValues.put(GroupDao.COLUMN_GROUP_TYPE, friends.getUserType());
            initialValues.put(GroupDao.COLUMN_SAVE, friends.getSave());
            initialValues.put(GroupDao.TEACHER_IN_CHARGE, friends.teacher_in_charge);
            initialValues.put(GroupDao.YJT_GROUP_ID, friends.yjt_group_id);
            initialValues.put(GroupDao.COLUMN_TEACHING, friends.getTeaching());
            long insertId = DBO.getInstance(context).sqlInsert(
                    GroupDao.TABLE_GROUPS, null, initialValues);
            boolean reb = insertId != -1;
            return reb;
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }

    }

    /**
     * Starts at true, so if the query throws the caller is told the group exists and goes on to
     * update instead of insert.
     */
    public boolean GroupIsExist(Context context, String groupid) {
        boolean reb = true;
        try {
            String sql = "select " + GroupDao.COLUMN_G_ID + " from " + GroupDao.TABLE_GROUPS + " where " +
                    GroupDao.COLUMN_G_ID + "=?";
            reb = queryList(context, sql, groupid).size() > 0;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return reb;
    }

    /**
     * Upserts each group after adding a grade prefix to its name; this changes the caller's
     * FriendGroup objects. It returns false only for a null or empty list. Otherwise it returns
     * true whatever the single inserts and updates report, while their exceptions still propagate.
     * Because the name is prefixed on every save, the stored name is not fed back into this
     * method.
     */
    public boolean insert(Context context, Group<FriendGroup> friendGroups) throws Exception {
        try {
            boolean reb;
            if (friendGroups == null || friendGroups.size() == 0) {
                com.edu.renrentong.util.LogUtil.e("群组信息为空!");
                reb = false;
            } else {
                reb = true;
                for (FriendGroup fg : friendGroups) {
                    fg.setGroupName(modifyGroupName(fg));
                    if (GroupIsExist(context, fg.getGroupId())) {
                        update(context, fg);
                    } else {
                        insert(context, fg);
                    }
                }
            }
            return reb;
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Copies identity, location, type, image, virtual flag and teaching fields from each Group
     * into a new FriendGroup, keeping list order. Creator, count, creation time and save are not
     * copied.
     */
    public Group<FriendGroup> GroupToFriendGroup(Group<Group> mygroup, String desc) {
        Group<FriendGroup> glist = new Group<FriendGroup>();
        int size = mygroup.size();
        for (int i = 0; i < size; i++) {
            FriendGroup friendGroup = new FriendGroup();
            Group g = mygroup.get(i);
            friendGroup.setGroupId(g.getGROUPID());
            friendGroup.setGroupName(g.getGROUPNAME());
            friendGroup.setSchool_id(g.getSCHOOLID());
            friendGroup.setGrade_id(g.getGRADEID());
            friendGroup.setClass_id(g.getCLASSID());
            friendGroup.setUserType(g.getGROUPTYPE());
            friendGroup.setHeaderImageUrl(g.getHEADIMAGEURL());
            friendGroup.setVirtualGroup(g.isVirtualGroup());
            friendGroup.yjt_group_id = g.yjt_group_id;
            friendGroup.setTeaching(g.getTeaching());
            glist.add(friendGroup);
        }
        return glist;
    }

    /**
     * Returns the first stored Group with this id, or null when none matches or any exception
     * occurs.
     */
    public Group getGroupByGroupId(Context context, String groupId) {
        List getmygroup;
        try {
            getmygroup = queryList(context,
                    "select * from " + TABLE_GROUPS
                            + " where " + COLUMN_G_ID + "=?",
                    groupId);
            if (getmygroup.size() > 0) {
                Group groups = (Group) readGroupFromCursor(context, getmygroup).get(0);
                return groups;
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Appends wherestr as raw SQL right after the table name, so callers must start it with a
     * space and put any parameters inline. It returns null, not an empty list, when the query or
     * the mapping throws.
     */
    public Group<Group> getMyGroup(Context context, String wherestr) {
        Group<Group> groups = null;
        try {
            List getmygroup;
            if (ProcessUtil.getUser(context).getType()
                    .equals(Init.getInstance().getRoleTeacher())) {
                getmygroup = DBO
                        .getInstance(context)
                        .sqlQueryObjectList(
                                "select * from " + GroupDao.TABLE_GROUPS + wherestr
                        );
            } else {
                getmygroup = DBO
                        .getInstance(context)
                        .sqlQueryObjectList(
                                "select * from " + GroupDao.TABLE_GROUPS + wherestr
                        );
            }
            groups = readGroupFromCursor(context, getmygroup);
        } catch (Exception e) {
        }
        return groups;
    }

    /**
     * 从班级表得到教师组，仅供家长使用
     */
    public Group<FriendGroup> getTeacherGroupForParent(Group<Group> classGroup) {
        Group<Group> teacherGroup = new Group<Group>();
        for (Group g : classGroup) {
            g.setGROUPNAME(g.getGROUPNAME() + "教师");
            g.setGROUPTYPE("TG");
            g.setVirtualGroup(true);
            g.setCreateTeacherGroupForClass(true);
            g.setCLASSID(g.getCLASSID());
            g.setGROUPID(g.getGROUPID());
            g.setSCHOOLID(g.getSCHOOLID());
            teacherGroup.add(g);
        }
        Group<FriendGroup> teacherfriends = GroupToFriendGroup(teacherGroup,
                "教师");
        return teacherfriends;
    }

    /**
     * Copies each row map into a Group. Columns missing from the map give null fields, and errors
     * are printed, with the rows mapped so far returned.
     */
    private Group<Group> readGroupFromCursor(Context context,
                                             List<ArrayMap> getmygroup) throws Exception {
        Group<Group> grouplist = new Group<Group>();
        try {
            int size = getmygroup.size();
            for (int i = 0; i < size; i++) {
                Group group = new Group();
                ArrayMap<String, String> g = getmygroup.get(i);
                group.setCREATEID(g.get(GroupDao.COLUMN_CREATED_ID));
                group.setCREATETIME(g.get(GroupDao.COLUMN_CREATED_AT));
                group.setGROUPID(g.get(GroupDao.COLUMN_G_ID));
                group.setGROUPNAME(g.get(GroupDao.COLUMN_G_NAME));
                group.setGROUPTYPE(g.get(GroupDao.COLUMN_GROUP_TYPE));
                group.setHEADIMAGEURL(g.get(GroupDao.COLUMN_HEADER_IMAGE_URL));
                group.setSave(g.get(GroupDao.COLUMN_SAVE));
                group.setSCHOOLID(g.get(GroupDao.COLUMN_SCHOOLID));
                group.setGRADEID(g.get(GroupDao.COLUMN_GRADEID));
                group.setCLASSID(g.get(GroupDao.COLUMN_CLASSID));
                group.setTeaching(g.get(GroupDao.COLUMN_TEACHING));
                group.yjt_group_id = g.get(GroupDao.YJT_GROUP_ID);
                grouplist.add(group);
            }

            return grouplist;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return grouplist;
    }

    /**
     * Maps rows into FriendGroup objects for the single-field lookups. School, grade, class and
     * type are not copied, so the FriendGroups returned carry only the fields set here.
     */
    private Group<FriendGroup> readFriendsFromCursor(
            List<ArrayMap> findgroupbyid) throws Exception {
        Group<FriendGroup> friendGroup = new Group<FriendGroup>();
        try {
            for (ArrayMap<String, String> g : findgroupbyid) {
                FriendGroup friendgroup = new FriendGroup();
                friendgroup.setGroupId(g.get(GroupDao.COLUMN_G_ID));
                friendgroup.setGroupName(g.get(GroupDao.COLUMN_G_NAME));
                friendgroup.setCreatorId(g.get(GroupDao.COLUMN_CREATED_ID));
                friendgroup.setMembersCount(g.get(GroupDao.COLUMN_MEMBERS_COUNT));
                friendgroup.setCreatedAt(g.get(GroupDao.COLUMN_CREATED_AT));
                friendgroup
                        .setHeaderImageUrl(g.get(GroupDao.COLUMN_HEADER_IMAGE_URL));
                friendgroup.setSetName(g.get(GroupDao.COLUMN_SET_NAME));
                friendgroup.setSave(g.get(GroupDao.COLUMN_SAVE));
                friendgroup.setTeaching(g.get(GroupDao.COLUMN_TEACHING));
                friendgroup.yjt_group_id = g.get(GroupDao.YJT_GROUP_ID);
                friendGroup.add(friendgroup);
            }

            return friendGroup;
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }

    }

    /**
     * Deletes every t_group row and returns true if at least one was removed, so an already empty
     * table gives false.
     */
    public boolean delete(Context context) throws Exception {

        try {
            int row = DBO.getInstance(context).sqlDelete(GroupDao.TABLE_GROUPS,
                    null, null);
            LogUtil.i("delete number:" + row);
            return row != 0;
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Removes every group whose type is not 'CG'. This clears server-delivered groups before
     * processGroups reloads them, while 'CG' rows are kept.
     */
    public boolean deleteComeFromService(Context context) throws Exception {
        try {
            boolean reb = DBO.getInstance(context).sqlExecSQL(
                    "delete from " + GroupDao.TABLE_GROUPS + " where " +
                            GroupDao.COLUMN_GROUP_TYPE + "!='CG'"
            );
            if (reb) {
                LogUtil.i("删除组员表无效数据成功");
            } else {
                LogUtil.e("删除组员表无效数据失败");
            }
            return reb;
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e("删除组员表无效数据失败");
            throw e;
        }
    }

    /**
     * Deletes rows with the given g_id and returns false when none matched.
     */
    public boolean deleteById(Context context, String id) throws Exception {

        try {
            int row = DBO.getInstance(context).sqlDelete(GroupDao.TABLE_GROUPS,
                    COLUMN_G_ID + "=?", new String[]{id});
            LogUtil.i("delete row:" + row);
            return row != 0;
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Returns the stored name of the first matching group, or null if there is none.
     */
    public String findGroupNameById(Context context, String id)
            throws Exception {
        try {
            List findgroupname = queryList(context,
                    "select * from " + GroupDao.TABLE_GROUPS + " where "
                            + GroupDao.COLUMN_G_ID + "=?", id
            );
            Group<FriendGroup> friends = readFriendsFromCursor(findgroupname);
            return friends.size() > 0 ? friends.get(0).getGroupName() : null;
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }

    }

    /**
     * Same lookup as findGroupNameById, but returns the set_name column.
     */
    public String findIsSetGroupNameById(Context context, String id)
            throws Exception {

        try {
            List setgroupname = queryList(context,
                    "select * from " + GroupDao.TABLE_GROUPS + " where " + GroupDao.COLUMN_G_ID + "=?", id
            );
            Group<FriendGroup> friends = readFriendsFromCursor(setgroupname);
            return friends.size() > 0 ? friends.get(0).getSetName() : null;
        } catch (Exception e) {
            e.printStackTrace();
            throw e;

        }

    }

    /**
     * Same lookup, returning the header image URL, or null when the id is unknown.
     */
    public String findGroupHeaderById(Context context, String id)
            throws Exception {

        try {
            List findgroupheader = queryList(context,
                    "select * from " + GroupDao.TABLE_GROUPS + " where " +
                            GroupDao.COLUMN_G_ID + "=?", id
            );
            Group<FriendGroup> friends = readFriendsFromCursor(findgroupheader);
            return friends.size() > 0 ? friends.get(0).getHeaderImageUrl() : null;
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Computes the sort column value from a name with CharacterParser. Both group names and friend
     * real names go through it.
     */
    private String genSortKey(String name) throws Exception {
        return CharacterParser.getInstance().getSelling(name);
    }


    /**
     * Replaces all server groups and their memberships in one transaction. It deletes the old rows
     * for the user's role, upserts the groups, then writes friends and membership rows. The
     * transaction is marked successful only when every step reported success. Otherwise
     * endTransaction in finally rolls back the writes made on this database. Any exception becomes
     * a DBError.
     */
    public boolean processGroups(Context ct, Group<FriendGroup> group) throws DBError {
        SQLiteDatabase mDb = null;
        boolean reb = true;
        try {
            String preTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            LogUtil.i("处理固定群组，开始:" + preTime);
            mDb = DBO.getInstance(ct).getWritableDatabase();
            mDb.beginTransaction();
            reb = deleteNotSGGroups(ct, reb);
            GroupDao groupDao = new GroupDao();
            // The non-short-circuit & still runs the insert even after a failed delete, but then
            // the result stays false and nothing is committed.
            reb = reb & groupDao.insert(ct, group);
            if (reb) {
                insertGroupList(ct, group);
                mDb.setTransactionSuccessful();
                preTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
                LogUtil.i("处理固定群组，结束:" + preTime);
            }

        } catch (Exception e) {
            e.printStackTrace();
            throw new DBError("无数据或服务不可达");
        } finally {
            if (mDb != null) {
                // endTransaction is called only when a transaction is open, so a failure before
                // beginTransaction does not call it on a database with no transaction.
                if (mDb.inTransaction()) {
                    mDb.endTransaction();
                }
            }
        }
        return reb;
    }

    /**
     * Writes every friend of every group into t_friend and t_groupFriend using two statements that
     * are compiled once and rebound for each friend. "insert or replace" lets a friend who is in
     * several groups be written again without a conflict. This runs inside the transaction opened
     * by processGroups when called from there. bindString rejects null, so every bound friend
     * field must be non-null or the whole batch fails.
     */
    public void insertGroupList(Context context, Group<FriendGroup> group) throws Exception {
        int groupSize = group.size();
        FriendDao fd = new FriendDao();
        GroupFriendDao gfd_dao = new GroupFriendDao();
        SQLiteDatabase mDb = DBO.getInstance(context).getWritableDatabase();
        SqliteUpdateHelper updateHelper = new SqliteUpdateHelper();
        // The ten column names must stay in the same order as the bindString indexes 1 to 10
        // below.
        String buildColums = updateHelper.buildColums(
                new String[]{
                        "f_id",
                        "f_name",
                        "real_name",
                        "sex",
                        "header_image_url",
                        "mobile",
                        "sign",
                        "sort",
                        "user_type",
                        "school_id"
                }
        );
        final String friendSql = "insert or replace into " + "t_friend" + " (" + buildColums + ") values (?,?,?,?,?,?,?,?,?,?)";
        //insert user
        SQLiteStatement friendStatment = mDb.compileStatement(friendSql);

        // These seven columns line up with gfStment indexes 1 to 7.
        String[] newColums = new String[]{
                "g_id",
                "f_id",
                "f_name",
                "real_name",
                "user_type",
                "sort",
                "header_image_url"
        };
        buildColums = updateHelper.buildColums(
                newColums
        );
        // insert groupfriends
        final String gfSql = "insert or replace  into " + "t_groupFriend" + " (" + buildColums + ") values (?,?,?,?,?,?,?)";
        SQLiteStatement gfStment = mDb.compileStatement(gfSql);

        try {
        for (int i = 0; i < groupSize; i++) {
            FriendGroup fg = group.get(i);
            Group<Friend> friends = fg.getFriends();
            // Groups without friends are skipped, so their existing membership rows stay as they
            // are.
            if (friends == null || friends.size() == 0) {
                continue;
            }
            int size = friends.size();
            String preTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            LogUtil.i("处理固定群组:" + "name=" + fg.getGroupName() + "size=" + size + "--" + preTime);
            for (int j = 0; j < size; j++) {
                Friend friend = friends.get(j);
                // The sort key is computed and stored on the Friend before binding, so slot 8 here
                // and slot 6 of the membership statement read the same value.
                String sortKey = genSortKey(friend.getRealName());
                friend.setSort(sortKey);
                friendStatment.bindString(1, friend.getUserId());
                friendStatment.bindString(2, friend.getRegisterName());
                friendStatment.bindString(3, friend.getRealName());
                friendStatment.bindString(4, friend.getGender());
                friendStatment.bindString(5, friend.getHeader_image_url());
                friendStatment.bindString(6, friend.getMobile());
                friendStatment.bindString(7, friend.getSign());
                friendStatment.bindString(8, friend.getSort());
                friendStatment.bindString(9, friend.getType());
                friendStatment.bindString(10, friend.getSchool_id());
                fd.insertStatement(context, friendStatment);

                //处理群组好友信息
                gfStment.bindString(1, fg.getGroupId());
                gfStment.bindString(2, friend.getUserId());
                gfStment.bindString(3, friend.getRegisterName());
                gfStment.bindString(4, friend.getRealName());
                gfStment.bindString(5, friend.getType());
                gfStment.bindString(6, friend.getSort());
                gfStment.bindString(7, friend.getHeader_image_url());
                gfd_dao.insertGroupUser(context, gfStment);
            }
        }
        } finally {
            // Closing both statements in finally releases them even if one bind or insert throws
            // partway through the loop.
            friendStatment.close();
            gfStment.close();
        }
    }

    /**
     * Upserts one group and, if it carries friends, replaces its membership. It deletes all
     * t_groupFriend rows for the group and then inserts each friend and membership row. With no
     * friends the group row is committed and old memberships are kept. Any failure skips
     * setTransactionSuccessful, so endTransaction rolls back and the error is rethrown as a
     * DBError.
     */
    public void insertSGGroup(Context pContext, FriendGroup pFriendGroup) throws DBError {
        SQLiteDatabase database = null;
        try {
            DBO dbo = DBO.getInstance(pContext);
            database = dbo.getWritableDatabase();
            database.beginTransaction();

            if (GroupIsExist(pContext, pFriendGroup.getGroupId())) {
                update(pContext, pFriendGroup);
            } else {
                insert(pContext, pFriendGroup);
            }

            Group<Friend> friends = pFriendGroup.getFriends();
            if (friends == null || friends.size() == 0) {
                database.setTransactionSuccessful();
                return;
            }
            FriendDao friendDao = new FriendDao();
            GroupFriendDao groupFriendDao = new GroupFriendDao();
            //delete old friends
            int size = friends.size();
            // The delete runs after the empty-friends check, so an empty friend list never wipes
            // an existing membership.
            DBO.getInstance(pContext).sqlDelete("t_groupFriend",
                    "g_id" + "=?", new String[]{pFriendGroup.getGroupId()});
            for (int j = 0; j < size; j++) {
                Friend friend = friends.get(j);
                String sortKey = genSortKey(friend.getRealName());
                friend.setSort(sortKey);
                friendDao.insert(pContext, friend);
                groupFriendDao.insertGroupUser(pContext, pFriendGroup, friend);
            }

            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            throw new DBError(e);
        } finally {
            if (database != null) {
                database.endTransaction();
            }
        }
    }

    /**
     * Chooses the cleanup by role: teacher-parents get both the teacher and the parent cleanup,
     * and pure teachers or other users get one. Exceptions are swallowed, so reb keeps the value
     * reached before the failure.
     */
    private boolean deleteNotSGGroups(Context ct, boolean reb) {
        try {
            User user = ProcessUtil.getUser(ct);
            if (user.isTeacherParent()) {
                reb = reb & deleteGroupFroTeacher(ct, reb);
                reb = reb & deleteGroupFroParent(ct, reb);
            } else if (user.isTeacher()) {
                reb = reb & deleteGroupFroTeacher(ct, reb);
            } else {
                reb = reb & deleteGroupFroParent(ct, reb);
            }
        } catch (Exception e) {

        }
        return reb;
    }

    /**
     * Uses non-short-circuit & so all three service deletes run even if an earlier one returns
     * false. Exceptions thrown by the DAOs are swallowed.
     */
    private boolean deleteGroupFroTeacher(final Context ct, boolean reb) {
        try {
            reb = reb & new GroupDao().deleteComeFromService(ct);
            reb = reb & new GroupFriendDao().deleteFromService(ct);
            reb = reb & new FriendDao().deleteFromService(ct);
        } catch (Exception e) {

        }
        return reb;
    }

    /**
     * Like the teacher cleanup, but it deletes membership and friend rows by user_type instead of
     * going through the other DAOs. All three statements run whatever the earlier results were.
     */
    private boolean deleteGroupFroParent(final Context ct, boolean reb) {
        try {
            reb = reb & new GroupDao().deleteComeFromService(ct);
            reb = reb & DBO.getInstance(ct).sqlExecSQL(
                    "delete from " + "t_groupFriend" + " where "
                            + "user_type" + "!='CG'"
            );
            reb = reb & DBO.getInstance(ct).sqlExecSQL(
                    "delete from " + "t_friend" + " where " +
                            "user_type" + "!='CG'");
        } catch (Exception e) {

        }
        return reb;
    }

    /**
     * 获取ContactGroup的班主任老师
     */
    public Friend getHeaderTeacher() {
        Cursor cursor = null;
        try {
            DBO dbo = DBO.getInstance(RRTApplication.getContext());
            SQLiteDatabase writableDatabase = dbo.getReadableDatabase();
            cursor = writableDatabase.query(
                    true,
                    GroupDao.TABLE_GROUPS,
                    new String[]{GroupDao.TEACHER_IN_CHARGE},
                    GroupDao.COLUMN_GROUP_TYPE + "=?",
                    new String[]{"GG"}, null, null, null, null
            );
            if (!cursor.moveToNext()) {
                return null;
            }
            String headerTeacherUserName = cursor.getString(cursor.getColumnIndex(GroupDao.TEACHER_IN_CHARGE));
            if (TextUtils.isEmpty(headerTeacherUserName)) {
                return null;
            }
            return new FriendDao().findFriendNameByUserName(headerTeacherUserName);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Puts a grade label in front of the group name when grade_id is a non-zero number. For
     * example, grade "3" with name "2班" gives "三年级2班". Grades 1–9 and 11–13 have labels. Any other
     * number, such as 10, leaves grade_name empty, so the name is returned unchanged.
     */
    public String modifyGroupName(FriendGroup fg) {
        String retName = fg.getGroupName();
        // Empty or zero grade ids return early, before Integer.parseInt is reached.
        if(TextUtils.isEmpty(fg.getGrade_id()) || (StringUtil.parseInt(fg.getGrade_id())==0)){
            return retName;
        }
        int int_grade_id = Integer.parseInt(fg.getGrade_id());
        String grade_name = "";
        switch (int_grade_id) {
            case 1:
                grade_name = "一年级";
                break;
            case 2:
                grade_name = "二年级";
                break;
            case 3:
                grade_name = "三年级";
                break;
            case 4:
                grade_name = "四年级";
                break;
            case 5:
                grade_name = "五年级";
                break;
            case 6:
                grade_name = "六年级";
                break;
            case 7:
                grade_name = "七年级";
                break;
            case 8:
                grade_name = "八年级";
                break;
            case 9:
                grade_name = "九年级";
                break;
            case 11:
                grade_name = "高一";
                break;
            case 12:
                grade_name = "高二";
                break;
            case 13:
                grade_name = "高三";
                break;
            default:
                break;
        }
        retName = grade_name + retName;
        return retName;
    }
}
