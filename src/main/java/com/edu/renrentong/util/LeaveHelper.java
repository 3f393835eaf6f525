/*
 * Maps a leave status code to a shared LeaveInfo. The static block registers statuses 1, 2 and 3,
 * each with its display label, and both lookups read that map.
 */
package com.edu.renrentong.util;

import com.edu.renrentong.entity.LeaveInfo;

import java.util.HashMap;
import java.util.Map;

public class LeaveHelper {
	static Map<Integer, LeaveInfo> leaveInfoHashMap = new HashMap<Integer, LeaveInfo>();

	
	static{
		LeaveInfo leaveInfo=new LeaveInfo(2, "驳回");
		leaveInfoHashMap.put(leaveInfo.status, leaveInfo);
		leaveInfo=new LeaveInfo(1, "批假");
		leaveInfoHashMap.put(leaveInfo.status, leaveInfo);
		leaveInfo=new LeaveInfo(3, "销假");
		leaveInfoHashMap.put(leaveInfo.status, leaveInfo);
	}
	
	/**
	 * 根据状态获取请假信息
	 * @param leaveStatus
	 * @return
	 */
	public static LeaveInfo getLeaveInfo(int leaveStatus){
		// Returns the same shared instance on every call, or null for an unregistered status.
		return leaveInfoHashMap.get(leaveStatus);
	}
	
	/**
	 * 判断LeaveStatus是否有效
	 * @param leaveStatus
	 * @return
	 */
	public static boolean isValid(int leaveStatus){
		// Only 1, 2 and 3 are valid; for example, 0 finds no entry and returns false.
		return getLeaveInfo(leaveStatus)!=null;
	}
}
