/*
 * Reads and writes like records of a theme through ORMLite builders taken from the shared DBO
 * instance. Before any insert, each record's true_name is looked up in FriendDao by user_id, so a
 * stored row carries the friend's name when one is found. Every method catches its own exceptions
 * and prints them. Failure comes back as a null list or false rather than as a thrown exception.
 */
package com.edu.renrentong.database;

import com.edu.renrentong.RRTApplication;
import com.edu.renrentong.entity.ThemeLike;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;

import java.util.List;

public class ThemeLikeDBO {

	/**
	 * Page size for getPageData; each page holds at most this many rows.
	 */
	private int limitSize = 10;

	/**
	 * 获取分页赞回复数据
	 * 
	 * @param theme_id
	 * @param offset
	 * @return
	 */
	public List<ThemeLike> getPageData(String theme_id, int offset) {
		// Stays null if building or running the query throws, so callers must handle null as well
		// as an empty list.
		List<ThemeLike> list = null;
		try {
			QueryBuilder<?, ?> bueryBuilder = DBO.getInstance(
					RRTApplication.getContext()).getQueryBuilder(
					ThemeLike.class);
			bueryBuilder.where().eq("theme_id", theme_id);
			bueryBuilder.orderBy("create_at", false);
			// Rows are sorted newest first, then offset rows are skipped and limitSize taken:
			// offset 20 returns the 21st to 30th newest likes of the theme.
			bueryBuilder.offset(offset);
			bueryBuilder.limit(limitSize);
			list = DBO.getInstance(RRTApplication.getContext()).queryList(
					ThemeLike.class, bueryBuilder);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	public List<ThemeLike> getAllData(String theme_id) {
		List<ThemeLike> list = null;
		try {
			QueryBuilder<?, ?> bueryBuilder = DBO.getInstance(
					RRTApplication.getContext()).getQueryBuilder(
					ThemeLike.class);
			// Only rows that already have a true_name are returned. All of them come back at once,
			// oldest first, with no paging.
			bueryBuilder.where().eq("theme_id", theme_id).and()
					.isNotNull("true_name");
			bueryBuilder.orderBy("create_at", true);
			list = DBO.getInstance(RRTApplication.getContext()).queryList(
					ThemeLike.class, bueryBuilder);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 修改一条赞信息
	 * 
	 * @param themeLike
	 *            被修改的赞信息实例
	 * @return boolean 修改结果
	 */
	public boolean modify(ThemeLike themeLike) {
		boolean reb = false;
		try {
			int num = DBO.getInstance(RRTApplication.getContext()).update(
					ThemeLike.class, themeLike);
			// update reports the number of rows changed; zero means no stored row matched the
			// record, which also yields false.
			if (num > 0) {
				reb = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return reb;
	}

	/**
	 * 保存赞批量插入
	 * 
	 * @param list
	 * @return true 插入成功 false 插入失败
	 */
	public boolean save(List<ThemeLike> list) {
		boolean reb = false;
		try {
			// updateThemeLikeUserName catches its own exceptions, so a name lookup that fails
			// partway still lets the insert run, with the remaining records unnamed.
			updateThemeLikeUserName(list);
			int num = DBO.getInstance(RRTApplication.getContext()).insert(
					ThemeLike.class, list);
			if (num > 0) {
				reb = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return reb;
	}

	/**
	 * 保存赞insert
	 * 
	 * @param themeLike
	 * @return true 插入成功 false 插入失败
	 */
	public boolean save(ThemeLike themeLike) {
		boolean reb = false;
		try {
			// Unlike the batch save, a failing name lookup here jumps to the catch and the record
			// is not inserted.
			updateUserName(new FriendDao(), themeLike);
			int num = DBO.getInstance(RRTApplication.getContext()).insert(
					ThemeLike.class, themeLike);
			if (num > 0) {
				reb = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return reb;
	}

	public boolean deleteByThemeId(String theme_id) {
		boolean reb = false;
		try {
			DeleteBuilder deletebuilder = DBO
					.getInstance(RRTApplication.getContext())
					.getDao(ThemeLike.class).deleteBuilder();
			deletebuilder.where().eq("theme_id", theme_id);
			int num = deletebuilder.delete();
			// false covers both an error and a theme that had no stored likes.
			if (num > 0) {
				reb = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return reb;
	}
	
	public boolean deleteByLikeId(String likeId) {
		boolean reb = false;
		try {
			DeleteBuilder deletebuilder = DBO
					.getInstance(RRTApplication.getContext())
					.getDao(ThemeLike.class).deleteBuilder();
			// The like id is matched against the digid column.
			deletebuilder.where().eq("digid", likeId);
			int num =deletebuilder.delete();
			if (num > 0) {
				reb = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return reb;
	}
	
	/**
	 * 修改赞列表里的点赞人名字
	 * 
	 * @return true 修改成功 false 修改失败
	 */
	public boolean updateThemeLikeUserName(List<ThemeLike> themeCommentList) {
		boolean reb = false;
		try {
			FriendDao fd = new FriendDao();
			for (ThemeLike tc : themeCommentList) {
				updateUserName(fd, tc);
			}
			reb = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return reb;
	}
	private void updateUserName(FriendDao fd, ThemeLike tc) {
		String name = fd.findFriendNameById(RRTApplication.getContext(),
				tc.user_id);
		// An empty name leaves the record's existing true_name in place.
		if (name.length() > 0) {
			tc.true_name = name;
		}
	}
}
