/*
 * Holds the receivers chosen for a send: group, class and user id sets plus the combined receiver
 * set. From them it derives comma-joined id strings, JSON arrays, size-limit checks, a receive
 * type, and display names looked up through GroupDao and FriendDao. The sets are public and may be
 * null, and each method checks for null before use.
 */
package com.edu.renrentong.entity;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.edu.renrentong.RRTApplication;
import com.edu.renrentong.database.FriendDao;
import com.edu.renrentong.database.GroupDao;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;

public class SelectInfo implements Serializable {
	/**
	 * @Description: 服务号可以发通知的最大人数
	 */
	public static final int MAX_NOTICE_SEND_NUM = 500;

	/**
	 * @Description: 群组最大发送人数
	 */
	public static final int MAX_GROUP_NUM = 500;
	
	public static final int MAX_PERFORM_NUM = 100;

	private static final long serialVersionUID = 1L;

	public Set<String> group_set;

	public Set<String> class_set;

	public Set<String> user_set;

	public Set<String> all_receiver_set;

	public int sendType = 1;

	public String buildallUserIds() {
		String result = buildIds(all_receiver_set);
		return result;
	}

	/**
	 * True only above MAX_PERFORM_NUM: 101 combined receivers gives true, 100 gives false.
	 */
	public boolean maxPerformNum() {
		if (all_receiver_set != null && all_receiver_set.size() > MAX_PERFORM_NUM) {
			return true;
		}
		return false;
	}
	
	public boolean maxNoticeSendNum() {
		if (all_receiver_set != null && all_receiver_set.size() > MAX_NOTICE_SEND_NUM) {
			return true;
		}
		return false;
	}
	
	/**
	 * Counts user_set alone, not the combined receivers, against MAX_GROUP_NUM.
	 */
	public boolean maxGroupNum() {
		if (user_set != null && user_set.size() > MAX_GROUP_NUM) {
			return true;
		}
		return false;
	}
	
	/**
	 * When the combined receivers exceed MAX_PERFORM_NUM, this copies up to MAX_GROUP_NUM users in
	 * set iteration order. Only if exactly that many were copied are the groups dropped and
	 * user_set replaced. For example, 600 users become 500 with group_set cleared, while 300 users
	 * leave everything unchanged. all_receiver_set is not touched.
	 */
	public void autoSelect() {
		if (maxPerformNum()){
			if (user_set != null) {
				Set<String> tempSet = new HashSet<>();
				Iterator<String> iterator = user_set.iterator();
				int count = 1;
				while(iterator.hasNext()){
					// count starts at 1, so the break comes right after the 500th id is added.
					if (count > MAX_GROUP_NUM) {
						break;
					}
					tempSet.add(iterator.next());
					count ++;
				}
				if (tempSet.size() == MAX_GROUP_NUM) {
					if (group_set != null) {
						group_set.clear();
					}
					user_set.clear();
					user_set.addAll(tempSet);
				}
			}
		}
	}

	public String buildClassIds() {
		String result = buildIds(class_set);
		return result;
	}

	/**
	 * Joins ids with commas and strips the trailing one: {"a","b"} gives "a,b" in iteration order.
	 * A null or empty set gives "", since nothing is appended.
	 */
	@NonNull
	private String buildIds(Set<String> set) {
		String result;
		if (set == null) {
			result = "";
		} else {
			StringBuilder gBuilder = new StringBuilder();
			for (String group_id : set) {
				gBuilder.append(group_id).append(",");
			}
			result = gBuilder.toString();
			if (!TextUtils.isEmpty(result) && result.lastIndexOf(",") != -1) {
				result = result.substring(0, result.length() - 1);
			}
		}
		return result;
	}

	public String buildGroupIds() {
		String result = buildIds(group_set);
		return result;
	}

	public String buildUserIds() {
		String result = buildIds(user_set);
		return result;
	}

	/**
	 * Returns null rather than an empty array when user_set is null or empty.
	 */
	public JSONArray buildJsonUserIds() {
		JSONArray array=null;
		if (user_set != null && user_set.size() > 0) {
			array = new JSONArray();
			for (String group_id : user_set) {
				array.put(group_id);
			}
		}
		return array;
	}

	/**
	 * Reads class_set, not group_set, and returns null when class_set is null or empty.
	 */
	public JSONArray buildJsonGroupIds() {
		JSONArray array=null;
		if (class_set != null && class_set.size() > 0) {
			array = new JSONArray();
			for (String group_id : class_set) {
				array.put(group_id);
			}
		}
		return array;
	}

	/**
	 * Returns "" only when both the combined set and user_set are empty; otherwise group names
	 * come first, then friend names. At most five names are joined, and "..." is added once more
	 * than two names exist: three names give "A,B,C...", two give "A,B". A failing group lookup is
	 * printed and skipped, while friend lookups are not guarded.
	 */
	public String getSelectedName() {
		String displayName = "";
		if ((all_receiver_set == null || all_receiver_set.size() == 0)
				&& (user_set == null || user_set.size() == 0)) {
			return displayName;
		}
		List<String> nameList = new ArrayList<>();
		final GroupDao groupDao = new GroupDao();
		if (group_set != null) {
			for (String group_id : group_set) {
				try {
					String name = groupDao.findGroupNameById(RRTApplication.getContext(), group_id);
					nameList.add(name);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		final FriendDao friendDao = new FriendDao();
		if (user_set != null) {
			for (String user_id : user_set) {
				String name = friendDao.findFriendNameById(RRTApplication.getContext(), user_id);
				nameList.add(name);
			}
		}
		int count = 0;
		StringBuilder gBuilder = new StringBuilder();
		for (String name : nameList) {
			if (count > 4) {
				break;
			}
			gBuilder.append(name).append(",");
			count++;
		}
		displayName = gBuilder.toString();
		if (!TextUtils.isEmpty(displayName) && displayName.lastIndexOf(",") != -1) {
			displayName = displayName.substring(0, displayName.length() - 1);
			if (nameList.size() > 2) {
				displayName += "...";
			}
		}
		return displayName;
	}
	
	/**
	 * Builds friend names for the combined receivers, each with 的家长 removed, joined by commas. At
	 * most MAX_PERFORM_NUM names are shown and 等同学 is appended beyond that, so 101 receivers give
	 * 100 names plus the suffix.
	 */
	public String getPerformSelectedName() {
		String displayName = "";
		if (all_receiver_set == null || all_receiver_set.size() == 0) {
			return displayName;
		}
		List<String> nameList = new ArrayList<>();
		final FriendDao friendDao = new FriendDao();
		if (all_receiver_set != null) {
			for (String user_id : all_receiver_set) {
				String name = friendDao.findFriendNameById(RRTApplication.getContext(), user_id);
				nameList.add(name);
			}
		}
		int count = 1;
		StringBuilder gBuilder = new StringBuilder();
		for (String name : nameList) {
			if (count > MAX_PERFORM_NUM) {
				break;
			}
			gBuilder.append(TextUtils.replace(name, new String[]{"的家长"}, new String[]{""})).append(",");
			count++;
		}
		displayName = gBuilder.toString();
		if (!TextUtils.isEmpty(displayName) && displayName.lastIndexOf(",") != -1) {
			displayName = displayName.substring(0, displayName.length() - 1);
			if (nameList.size() > MAX_PERFORM_NUM) {
				displayName += "等同学";
			}
		}
		return displayName;
	}

	public int getReceiverNum() {
		return all_receiver_set == null ? 0 : all_receiver_set.size();

	}

	public boolean isNoSelected() {
		return all_receiver_set == null || all_receiver_set.size() == 0;
	}

	public boolean isNoSelectedClass() {
		return class_set == null || class_set.size() == 0;
	}

	//按已选的用户和群组判断接收类型
	public int getReceiveType(){
		// 1 means users only, 2 groups only, 3 both and 0 neither; class_set plays no part.
		if (!isEmpty(user_set) && isEmpty(group_set)) {
			return 1;
		}else if (!isEmpty(group_set) && isEmpty(user_set)) {
			return 2;
		}else if (!isEmpty(group_set) && !isEmpty(user_set)) {
			return 3;
		}else {
			return 0;
		}
	}

	private boolean isEmpty(Set<String> set){
		return set == null || set.size() == 0;
	}

	/**
	 * True when any group is chosen or more than one user is; a single user alone gives false.
	 */
	public boolean isGroup(){
		return !isEmpty(group_set) || (!isEmpty(user_set) && user_set.size() > 1);
	}
}
