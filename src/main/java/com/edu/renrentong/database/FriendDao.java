/*
 * Stores and reads contacts in the SQLite table t_friend through the DBO singleton, turning Friend
 * objects into column values and rows back into Friend objects. Writes use insert with replace on
 * the f_id key, or update by f_id, which also recomputes the sort key from the real name. Reads
 * come back either as ArrayMap rows from DBO.sqlQueryObjectList or as raw Cursors; the group reads
 * also join or read t_groupFriend. A batch insert runs inside one transaction, and
 * deleteFromService removes contacts that no t_groupFriend row references. Most lookups print
 * errors and return null or an empty list, while the write methods print and rethrow.
 */
package com.edu.renrentong.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.support.v4.util.ArrayMap;

import com.edu.renrentong.RRTApplication;
import com.edu.renrentong.entity.Friend;
import com.edu.renrentong.entity.Group;
import com.edu.renrentong.util.CharacterParser;
import com.edu.renrentong.util.Init;
import com.edu.renrentong.util.LogUtil;
import com.edu.renrentong.util.ProcessUtil;
import com.valrivel.common.exception.DBError;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class FriendDao {

	// 联系人表
	public final static String TABLE_FRIEND = "t_friend";
	/**
	 * Primary key of t_friend; insert replaces and update matches rows on this column, and both
	 * joins with t_groupFriend use it.
	 */
	public final static String COLUMN_F_ID = "f_id";
	public final static String COLUMN_F_NAME = "f_name";
	public final static String COLUMN_REAL_NAME = "real_name";
	public final static String COLUMN_GENDER = "sex";
	public final static String COLUMN_HEADER_IMAGE = "header_image_url";
	public final static String COLUMN_MOBILE = "mobile";
	public final static String COLUMN_SIGN = "sign";
	/**
	 * Holds the key produced by genSortKey; the list queries order their results by this column.
	 */
	public final static String COLUMN_SORT = "sort";
	public final static String COLUMN_USER_TYPE = "user_type";
	public final static String COLUMN_SCHOOL_ID = "school_id";

	/**
	 * Every column is text, so ids and types are compared as strings in the hand-built WHERE
	 * clauses below; f_id is the single not-null primary key.
	 */
	public static final String TABLE_FRIENDS_CREATE = "create table "
			+ TABLE_FRIEND + "(" + COLUMN_F_ID + " text not null primary key, "
			+ COLUMN_USER_TYPE + " text, " + COLUMN_SCHOOL_ID + " text, "
			+ COLUMN_F_NAME + " text, " + COLUMN_REAL_NAME + " text, "
			+ COLUMN_GENDER + " text, " + COLUMN_HEADER_IMAGE + " text, "
			+ COLUMN_MOBILE + " text, " + COLUMN_SORT + " text, "
			+ COLUMN_SIGN + " text);";

	public FriendDao() {
		super();
	}

	public void insertStatement(Context context, SQLiteStatement stmt)
			throws Exception {
		try {
			// Failures are printed and rethrown, so callers can detect a failed statement.
			stmt.execute();
		} catch (Exception ex) {
			ex.printStackTrace();
			throw ex;
		}

	}

	/**
	 * Maps all ten columns from the Friend and inserts with CONFLICT_REPLACE, so a row with the
	 * same f_id is replaced rather than failing. The sort value is stored exactly as the Friend
	 * carries it; unlike update, no key is generated here.
	 */
	public void insert(Context context, Friend friend) throws Exception {
		try {
			ContentValues cv = new ContentValues();
			cv.put(COLUMN_F_ID, friend.getUserId());
			cv.put(COLUMN_F_NAME, friend.getRegisterName());
			cv.put(COLUMN_REAL_NAME, friend.getRealName());
			cv.put(COLUMN_GENDER, friend.getGender());
			cv.put(COLUMN_HEADER_IMAGE, friend.getHeader_image_url());
			cv.put(COLUMN_MOBILE, friend.getMobile());
			cv.put(COLUMN_SIGN, friend.getSign());
			cv.put(COLUMN_USER_TYPE, friend.getType());
			cv.put(COLUMN_SCHOOL_ID, friend.getSchool_id());
			cv.put(COLUMN_SORT, friend.getSort());
			DBO.getInstance(context)
					.getWritableDatabase()
					.insertWithOnConflict(TABLE_FRIEND, null, cv,
							SQLiteDatabase.CONFLICT_REPLACE);// 插入数据
		} catch (Exception ex) {
			ex.printStackTrace();
			throw ex;
		}
	}

	/**
	 * 更新数据
	 * 
	 * @param context
	 * @param friendInfo
	 * @return
	 * @throws Exception
	 */
	public boolean update(Context context, Friend friendInfo) throws Exception {

		// Updates every column except f_id and f_name for the row whose f_id matches. The sort
		// column is recomputed from the real name rather than taken from the Friend. The result is
		// true when sqlUpdate reports a non-zero count, so an id with no stored row gives false.
		try {
			ContentValues cv = new ContentValues();
			cv.put(COLUMN_REAL_NAME, friendInfo.getRealName());
			cv.put(COLUMN_GENDER, friendInfo.getGender());
			cv.put(COLUMN_HEADER_IMAGE, friendInfo.getHeader_image_url());
			cv.put(COLUMN_MOBILE, friendInfo.getMobile());
			cv.put(COLUMN_SIGN, friendInfo.getSign());
			cv.put(COLUMN_USER_TYPE, friendInfo.getType());
			cv.put(COLUMN_SCHOOL_ID, friendInfo.getSchool_id());
			cv.put(COLUMN_SORT, genSortKey(friendInfo.getRealName()));
			int id = DBO.getInstance(context).sqlUpdate(TABLE_FRIEND, cv,
					COLUMN_F_ID + "=?",
					new String[] { String.valueOf(friendInfo.getUserId()) });

			if (id != 0) {
				return true;
			} else {
				return false;
			}

		} catch (Exception ex) {
			ex.printStackTrace();
			throw ex;
		}
	}

	/**
	 * Inserts one row at a time with no transaction of its own: if the third insert fails, the
	 * first two stay written unless the caller wraps the call in a transaction.
	 */
	public void insert(Context context, Group<Friend> list) throws Exception {

		try {
			for (Friend friend : list) {
				insert(context, friend);
			}
		} catch (Exception ex) {
			// Failures from insert(context, friend) and iteration errors, such as a null list,
			// are rethrown.
			ex.printStackTrace();
			throw ex;
		}
	}

	/**
	 * Builds " where f_name='...'" with the name escaped and returns the first match in sort
	 * order. If the query or the get(0) call throws, the error is printed and null is returned.
	 */
	public Friend findFriendsByRegistName(Context context, String name) {
		Friend friend = null;
		try {
			StringBuilder str = new StringBuilder();
			str.append(" where ").append(COLUMN_F_NAME).append("=")
					.append(sqlLiteral(name));
			friend = findFriendsByWhere(context, str.toString()).get(0);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return friend;
	}

	/**
	 * where_str is appended directly after the table name, so it must start with a space and carry
	 * already-escaped values. For example, " where f_name='a'" gives "select * from t_friend where
	 * f_name='a' order by sort". Null means no filter.
	 */
	public Group<Friend> findFriendsByWhere(Context context, String where_str)
			throws Exception {

		try {
			StringBuilder sql = new StringBuilder();
			sql.append("select ");
			sql.append("* from ").append(TABLE_FRIEND);
			if (where_str != null)
				sql.append(where_str);
			sql.append(" order by ").append(COLUMN_SORT);
			List<ArrayMap> cr = DBO.getInstance(context).sqlQueryObjectList(
					sql.toString());
			return readFriendsFromCursor(cr);
		} catch (Exception ex) {
			ex.printStackTrace();
			throw ex;
		}
	}

	/**
	 * Turns any value into a quoted SQL literal: O'Brien becomes 'O''Brien'. A null value passes
	 * through String.valueOf first and so becomes the literal 'null'.
	 */
	private static String sqlLiteral(Object value) {
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}

	/**
	 * Copies the ten t_friend columns by name. If a setter throws, the error is printed and the
	 * partly filled Friend is returned rather than null.
	 */
	private Friend getFriendByArrayMap(ArrayMap arrayMap) {
		Friend f = null;
		try {
			ArrayMap<String, String> map = arrayMap;
			f = new Friend();
			f.setUserId(map.get(COLUMN_F_ID));
			f.setRegisterName(map.get(COLUMN_F_NAME));
			f.setRealName(map.get(COLUMN_REAL_NAME));
			f.setGender(map.get(COLUMN_GENDER));
			f.setHeader_image_url(map.get(COLUMN_HEADER_IMAGE));
			f.setMobile(map.get(COLUMN_MOBILE));
			f.setSign(map.get(COLUMN_SIGN));
			f.setSort(map.get(COLUMN_SORT));
			f.setType(map.get(COLUMN_USER_TYPE));
			f.setSchool_id(map.get(COLUMN_SCHOOL_ID));

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return f;
	}

	/**
	 * Because f_id is the primary key, at most one row matches; the result is null when there is
	 * no row or the query fails.
	 */
	public Friend findFriendById(Context context, String id) {
		Friend friend = null;
		try {
			StringBuilder sql = new StringBuilder();
			sql.append("select * from ").append(TABLE_FRIEND);
			sql.append(" where ").append(COLUMN_F_ID).append("=")
					.append(sqlLiteral(id));
			List<ArrayMap> cr = DBO.getInstance(context).sqlQueryObjectList(
					sql.toString());
			if (cr.size() > 0) {
				friend = getFriendByArrayMap(cr.get(0));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return friend;
	}
	
	/**
	 * 根据班级id获取班级用户
	 * @param context
	 * @param gid
	 * @return
	 */
	public Group<Friend> getMyGroupFriendsByGroupId(Context context,int gid) {
		// Reads only t_groupFriend, not t_friend, so each Friend gets just id, header image, real
		// name, type and sort. The registered name is copied from the real name. Errors are
		// printed and yield the list built so far.
		Group<Friend> friendList = new Group<Friend>();
		try {
			StringBuilder sql = new StringBuilder();
			sql.append("select * from ").append("t_groupFriend");
			sql.append(" where ").append("g_id").append("='").append(gid)
					.append("' ");
			sql.append(" order by ").append(COLUMN_SORT);

			List<ArrayMap> cr = DBO.getInstance(context).sqlQueryObjectList(
					sql.toString());
			if(cr.size()==0){
				return friendList;
			}
			ArrayMap<String, String> map = null;
			int size = cr.size();
			for (int i = 0; i < size; i++) {
				map = cr.get(i);
				
				Friend f = new Friend();
				f.setUserId(map.get(COLUMN_F_ID));
				f.setHeader_image_url(map.get(COLUMN_HEADER_IMAGE));
				f.setRealName(map.get(COLUMN_REAL_NAME));
				f.setRegisterName(f.getRealName());
				f.setType(map.get(COLUMN_USER_TYPE));
				f.setSort(map.get(COLUMN_SORT));
				friendList.add(f);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return friendList;
	}

	/**
	 * 读取联系人详细信息，联系人是根据群组id分类获取的
	 * @param context
	 * @param groupid
	 * @param groupType
	 * @param loginGroupType
	 * @return
	 */

	public Group<Friend> readFriendsByGroupId(Context context,String groupid,String groupType, String loginGroupType) {
		// Picks one of several queries by groupid, the login role and groupType, and collects id,
		// mobile, header image, real name, type and sort from each row. The current user is always
		// excluded by id. Any failure, including a null groupid or loginGroupType, is printed and
		// returns the list built so far.
		Group<Friend> friendList = new Group<Friend>();
		try {
			StringBuilder sql = new StringBuilder();
			// 群组id为-2时，读取本校其他教师
			if (groupid.equals("-2")) {
				// The user is fetched twice from ProcessUtil; each value is escaped before being
				// put into the query.
				String selfId = sqlLiteral(ProcessUtil.getUser(context).getUserId());
				String schoolId = sqlLiteral(ProcessUtil.getUser(context).getSchool_id());
				sql.append("select ").append("* from ").append(TABLE_FRIEND);
				sql.append(" where ");
				sql.append("(");
				sql.append(COLUMN_USER_TYPE).append("='")
						.append(Init.getInstance().getRoleTeacher())
						.append("'");
				sql.append(" or ");
				sql.append(COLUMN_USER_TYPE).append("='")
						.append(Init.getInstance().getRoleTeacherParent())
						.append("'");
				sql.append(")");
				sql.append(" and ");
				sql.append(COLUMN_F_ID).append("!=")
						.append(selfId);
				sql.append(" and ");
				sql.append(COLUMN_SCHOOL_ID)
						.append("=")
						.append(schoolId);
				sql.append(" order by ").append(COLUMN_SORT);
				List<ArrayMap> cr = DBO.getInstance(context).sqlQueryObjectList(
						sql.toString());
				ArrayMap<String, String> map = null;
				for (int i = 0; i < cr.size(); i++) {
					map = cr.get(i);
					Friend f = new Friend();
					f.setUserId(map.get(COLUMN_F_ID));
					f.setHeader_image_url(map.get(COLUMN_HEADER_IMAGE));
					f.setRealName(map.get(COLUMN_REAL_NAME));
					f.setRegisterName(f.getRealName());
					f.setType(map.get(COLUMN_USER_TYPE));
					f.setSort(map.get(COLUMN_SORT));
					f.setMobile(map.get(COLUMN_MOBILE));
					friendList.add(f);
				}
				return friendList;
			}
			// Both values are escaped once here and reused by every branch below.
			String groupIdValue = sqlLiteral(groupid);
			String selfIdValue = sqlLiteral(ProcessUtil.getUser(context).getUserId());
			// For a teacher login, "GG" selects parents and teacher-parents in the group. "TG",
			// and any other type, selects teachers and teacher-parents.
			if (loginGroupType.equals(Init.getInstance()
					.getRoleTeacher())) { // 登录用户是教师
				// 家长组
				if (groupType.equals("GG")) {
					// Each branch joins t_friend and t_groupFriend on f_id, keeps rows with the
					// given g_id, and filters the role on the t_groupFriend copy of user_type.
					sql.append("select ").append("* ").append("from  ");
					sql.append(TABLE_FRIEND).append(" as friend,");
					sql.append("t_groupFriend").append(" as friendgroup ");
					sql.append("where friend.").append(COLUMN_F_ID)
							.append("=friendgroup.").append(COLUMN_F_ID);
					sql.append(" and ");
					sql.append("friendgroup.").append("g_id").append("=")
							.append(groupIdValue);
					sql.append(" and ");
					sql.append("(");
					sql.append("friendgroup.").append(COLUMN_USER_TYPE)
							.append("='")
							.append(Init.getInstance().getRoleParent())
							.append("'");
					sql.append(" or ");
					sql.append("friendgroup.").append(COLUMN_USER_TYPE)
							.append("='")
							.append(Init.getInstance().getRoleTeacherParent())
							.append("'");
					sql.append(")");
					sql.append(" and ");
					sql.append("friend.").append(COLUMN_F_ID).append("!=")
							.append(selfIdValue);
				} else if (groupType.equals("TG")) {
					sql.append("select ").append("* from ")
							.append(TABLE_FRIEND).append(" as friend,");
					sql.append("t_groupFriend").append(" as friendgroup ");
					sql.append("where friend.").append(COLUMN_F_ID)
							.append("=friendgroup.").append(COLUMN_F_ID);
					sql.append(" and ");
					sql.append("friendgroup.").append("g_id").append("=")
							.append(groupIdValue);
					sql.append(" and ");
					sql.append("(");
					sql.append("friendgroup.").append(COLUMN_USER_TYPE)
							.append("='")
							.append(Init.getInstance().getRoleTeacher())
							.append("'");
					sql.append(" or ");
					sql.append("friendgroup.").append(COLUMN_USER_TYPE)
							.append("='")
							.append(Init.getInstance().getRoleTeacherParent())
							.append("'");
					sql.append(")");
					sql.append(" and ");
					sql.append("friend.").append(COLUMN_F_ID).append("!=")
							.append(selfIdValue);
				} else {
					// 教师群组
					sql.append("select ").append("* ").append("from ")
							.append(TABLE_FRIEND).append(" as friend,");
					sql.append("t_groupFriend").append(" as friendgroup ");
					sql.append("where ").append("friend.").append(COLUMN_F_ID)
							.append("=").append("friendgroup.")
							.append(COLUMN_F_ID);
					sql.append(" and ");
					sql.append("friendgroup.").append("g_id").append("=")
							.append(groupIdValue);
					sql.append(" and ");
					sql.append("(");
					sql.append("friendgroup.").append(COLUMN_USER_TYPE)
							.append("='")
							.append(Init.getInstance().getRoleTeacher())
							.append("'");
					sql.append(" or ");
					sql.append("friendgroup.").append(COLUMN_USER_TYPE)
							.append("='")
							.append(Init.getInstance().getRoleTeacherParent())
							.append("'");
					sql.append(")");
					sql.append(" and ");
					sql.append("friend.").append(COLUMN_F_ID).append("!=")
							.append(selfIdValue);
				}
			} else if (groupType.equals("TG")) {
				// 教师组
				sql.append("select ").append("* from ")
						.append(TABLE_FRIEND).append(" as friend,");
				sql.append("t_groupFriend").append(" as friendgroup ");
				sql.append("where friend.").append(COLUMN_F_ID)
						.append("=friendgroup.").append(COLUMN_F_ID);
				sql.append(" and ");
				sql.append("friendgroup.").append("g_id").append("=")
						.append(groupIdValue);
				sql.append(" and ");
				sql.append("(");
				sql.append("friendgroup.").append(COLUMN_USER_TYPE)
						.append("='")
						.append(Init.getInstance().getRoleTeacher())
						.append("'");
				sql.append(" or ");
				sql.append("friendgroup.").append(COLUMN_USER_TYPE)
						.append("='")
						.append(Init.getInstance().getRoleTeacherParent())
						.append("'");
				sql.append(")");
				sql.append(" and ");
				sql.append("friend.").append(COLUMN_F_ID).append("!=")
						.append(selfIdValue);
			} else {
				// 否则读取家长组
				sql.append("select ").append("* ").append("from ");
				sql.append(TABLE_FRIEND).append(" as friend,");
				sql.append("t_groupFriend").append(" as friendgroup ");
				sql.append("where friend.").append(COLUMN_F_ID)
						.append("=friendgroup.").append(COLUMN_F_ID);
				sql.append(" and ");
				sql.append("friendgroup.").append("g_id").append("=")
						.append(groupIdValue);
				sql.append(" and ");
				sql.append("(");
				sql.append("friendgroup.").append(COLUMN_USER_TYPE)
						.append("='").append(Init.getInstance().getRoleParent())
						.append("'");
				sql.append(" or ");
				sql.append("friendgroup.").append(COLUMN_USER_TYPE)
						.append("='")
						.append(Init.getInstance().getRoleTeacherParent())
						.append("'");
				sql.append(")");
				sql.append(" and ");
				sql.append("friend.").append(COLUMN_F_ID).append("!=")
						.append(selfIdValue);
			}
			// The sort column is qualified with "friend." because both joined tables have one; the
			// "-2" branch returned earlier with its own ordering.
			sql.append(" order by ").append("friend.").append(COLUMN_SORT);
			List<ArrayMap> cr = DBO.getInstance(context).sqlQueryObjectList(
					sql.toString());
			ArrayMap<String, String> map = null;
			for (int i = 0; i < cr.size(); i++) {
				map = cr.get(i);
				Friend f = new Friend();
				f.setUserId(map.get(COLUMN_F_ID));
				f.setMobile(map.get(COLUMN_MOBILE));
				f.setHeader_image_url(map.get(COLUMN_HEADER_IMAGE));
				f.setRealName(map.get(COLUMN_REAL_NAME));
				// The registered name is filled from the real name, because this method does not
				// read f_name.
				f.setRegisterName(f.getRealName());
				f.setType(map.get(COLUMN_USER_TYPE));
				f.setSort(map.get(COLUMN_SORT));
				friendList.add(f);

			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return friendList;
	}

	/**
	 * Converts each row with getFriendByArrayMap in the order DBO returned it. Unlike the
	 * single-row helpers, an error here is rethrown.
	 */
	private Group<Friend> readFriendsFromCursor(List<ArrayMap> cr)
			throws Exception {
		Group<Friend> result = new Group<Friend>();

		try {
			ArrayMap<String, String> map = null;
			for (int i = 0; i < cr.size(); i++) {
				map = cr.get(i);
				result.add(getFriendByArrayMap(map));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			throw ex;
		}

		return result;
	}

	/**
	 * 删除所有联系人
	 * 
	 * @param context
	 * @return
	 * @throws Exception
	 */
	public boolean delete(Context context) throws Exception {
		try {
			// The WHERE clause "1" matches every row, so the whole table is cleared. The method
			// returns false when the table was already empty.
			int id = DBO.getInstance(context).sqlDelete(TABLE_FRIEND, "1", null);
			LogUtil.i("delete number:" + id);
			if (0 != id) {
				return true;
			} else {
				return false;
			}

		} catch (Exception ex) {
			ex.printStackTrace();
			throw ex;
		}
	}

	/**
	 * 删除联系人表无效数据,及多余数据
	 * 
	 * @param context
	 * @return
	 * @throws Exception
	 */
	public boolean deleteFromService(Context context) throws Exception {
		try {
			// Deletes every contact whose f_id appears in no t_groupFriend row, so t_groupFriend
			// must be filled first or all contacts are removed. The result is whatever sqlExecSQL
			// reports.
			boolean success=DBO.getInstance(context).sqlExecSQL("delete from t_friend where f_id not in (select distinct f_id from t_groupFriend)");
			if(success){
				LogUtil.i("删除组员表无效数据成功");
			}else {
				LogUtil.e("删除组员表无效数据失败");
			}
            return success;
		} catch (Exception ex) {
			ex.printStackTrace();
			LogUtil.e("删除组员表无效数据失败");
			throw ex;
		}
	}

	/**
	 * Returns "" when no contact has this id, because the null Friend raises an exception that is
	 * caught. It returns null when the stored real name is null.
	 */
	public String findFriendNameById(Context context, String id) {
		String name = "";
		try {
			Friend friend = findFriendById(context, id);
			name = friend.getRealName();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return name;
	}

	/**
	 * 根据名称生成排序用的拼音
	 * 
	 * @param str
	 *            :名称
	 */
	public String genSortKey(String str) {
		// Used by update and processotherTearchGroups to fill the sort column from a real name.
		String sortKey = CharacterParser.getInstance().getSelling(str);
		return sortKey;
	}

	/**
	 * A null or empty list raises DBError before any database work starts. Otherwise each friend
	 * gets a sort key from its real name, which overwrites the incoming value, and is then
	 * inserted with replace. The start and end times are logged.
	 */
	public void processotherTearchGroups(Context cxt, Group<Friend> friendlist) throws DBError{
		if (friendlist == null || friendlist.size() == 0) {
			throw new DBError("没有教师信息，请联系管理员");
		} else {
			SQLiteDatabase db = null;
			db = DBO.getInstance(cxt).getWritableDatabase();
			try {
				FriendDao friendDao = new FriendDao();
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Date curDate = new Date();
				String str = formatter.format(curDate);
				LogUtil.i("处理教师群组，开始:"+str);
				// setTransactionSuccessful is reached only after every insert, so endTransaction
				// in finally commits the whole batch or none of it.
				db.beginTransaction();
				int size = friendlist.size();
				for (int j = 0; j < size; j++) {
					Friend fd = friendlist.get(j);
					String sort_key = genSortKey(friendlist.get(j).getRealName());
					fd.setSort(sort_key);
					friendDao.insert(cxt, fd);
				}
				db.setTransactionSuccessful();
				formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				curDate = new Date();
				str = formatter.format(curDate);
				LogUtil.i("处理教师群组，结束:"+str);
			} catch (Exception e) {
				// A failed insert or any other error, such as a null element, reaches this catch
				// and rolls the batch back.
				throw new DBError("无数据或服务不可达");
			} finally {
				db.endTransaction();
			}
		}
	}
	
	public String queryHeaderByName(String realName){
		
		
		Cursor ch = null;
		try {
			DBO dbo = DBO.getInstance(RRTApplication.getContext());
			SQLiteDatabase db = dbo.getReadableDatabase();
			// The real name is bound as a parameter, so it needs no escaping. If several contacts
			// share the name, the first row the cursor returns wins. The method returns null when
			// nothing matches or the query fails.
			ch = db.query("t_friend", new String[]{COLUMN_HEADER_IMAGE},COLUMN_REAL_NAME+"=?",new String[]{realName},null,null,null);
			if(ch.moveToNext()){
				return ch.getString(ch.getColumnIndex(COLUMN_HEADER_IMAGE));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(ch!=null){
				// Runs even after the early return above, so the cursor is closed on every path.
				ch.close();
			}
		}
		return null;
	}
	
	/**
	 * 查询明细表数据，根据userName
	 * @param userName
	 * @return
	 */
	public  Friend findFriendNameByUserName(String userName) {
		Friend f=null;
		Cursor ch = null;
		try {
			DBO dbo = DBO.getInstance(RRTApplication.getContext());
			SQLiteDatabase db = dbo.getReadableDatabase();
			// A parameterized lookup on f_name that returns a Friend holding only id, real name
			// and registered name; other fields keep the defaults of a new Friend.
			ch = db.query("t_friend", null,COLUMN_F_NAME+"=?",new String[]{userName},null,null,null);
			if(ch.moveToNext()){
				f = new Friend();
				f.setUserId(ch.getString(ch.getColumnIndex(COLUMN_F_ID)));
				f.setRealName(ch.getString(ch.getColumnIndex(COLUMN_REAL_NAME)));
				f.setRegisterName(ch.getString(ch.getColumnIndex(COLUMN_F_NAME)));
				return f;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(ch!=null){
				ch.close();
			}
		}
		// Reached on no match or an error; the cursor is already closed by then.
		return null;
	}
	
	
}
