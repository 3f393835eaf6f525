/*
 * Maps subject codes 1 to 24 to CommonType entries that carry a Chinese subject name and a colour
 * resource, and supports lookups by code and by name. Codes not in the table fall back to entry 24
 * through getLastItem. The logged-in user's comma-separated subject string drives getSubjectList,
 * isNeedSelect and getDefaultSubject. An empty string means every subject is offered, a single
 * code means no choice is needed, and a comma means the user must pick.
 */
package com.edu.renrentong.util;

import android.content.Context;

import com.edu.renrentong.R;
import com.edu.renrentong.entity.CommonType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SubjectHelper {
	/**
	 * Filled once, when the class loads. Because it is a HashMap, iteration follows the map's
	 * order rather than the order of insertion below.
	 */
	static Map<Integer, CommonType> subjectInfoMap = new HashMap<Integer, CommonType>();
	static {
		CommonType subjectInfo = new CommonType(1, "语文",R.color.subject_yuwen);
		subjectInfoMap.put(subjectInfo.getId(), subjectInfo);

		subjectInfo = new CommonType(2, "数学",R.color.subject_shuxue);
		subjectInfoMap.put(subjectInfo.getId(), subjectInfo);

		subjectInfo = new CommonType(3, "英语", R.color.subject_yingyu);
		subjectInfoMap.put(subjectInfo.getId(), subjectInfo);

		subjectInfo = new CommonType(4, "物理", R.color.subject_wuli);
		subjectInfoMap.put(subjectInfo.getId(), subjectInfo);

		subjectInfo = new CommonType(5, "化学", R.color.subject_huaxue);
		subjectInfoMap.put(subjectInfo.getId(), subjectInfo);

		subjectInfo = new CommonType(6, "音乐",R.color.subject_qita);
		subjectInfoMap.put(subjectInfo.getId(), subjectInfo);

		subjectInfo = new CommonType(7, "美术", R.color.subject_qita);
		subjectInfoMap.put(subjectInfo.getId(), subjectInfo);

		subjectInfo = new CommonType(8, "科学", R.color.subject_qita);
		subjectInfoMap.put(subjectInfo.getId(), subjectInfo);

		subjectInfo = new CommonType(9, "品德",R.color.subject_qita);
		subjectInfoMap.put(subjectInfo.getId(), subjectInfo);

		subjectInfo = new CommonType(10, "生物", R.color.subject_shengwu);
		subjectInfoMap.put(subjectInfo.getId(), subjectInfo);
		
		subjectInfo = new CommonType(11, "地理", R.color.subject_dili);
		subjectInfoMap.put(subjectInfo.getId(), subjectInfo);
		
		subjectInfo = new CommonType(12, "政治", R.color.subject_zhengzhi);
		subjectInfoMap.put(subjectInfo.getId(), subjectInfo);
		
		subjectInfo = new CommonType(13, "历史", R.color.subject_lishi);
		subjectInfoMap.put(subjectInfo.getId(), subjectInfo);
		
		subjectInfo = new CommonType(14, "信息技术", R.color.subject_qita);
		subjectInfoMap.put(subjectInfo.getId(), subjectInfo);
		
		subjectInfo = new CommonType(15, "通用技术", R.color.subject_qita);
		subjectInfoMap.put(subjectInfo.getId(), subjectInfo);

		subjectInfo = new CommonType(16, "计算机", R.color.subject_qita);
		subjectInfoMap.put(subjectInfo.getId(), subjectInfo);

		subjectInfo = new CommonType(17, "思品", R.color.subject_qita);
		subjectInfoMap.put(subjectInfo.getId(), subjectInfo);
		
		subjectInfo = new CommonType(18, "体育", R.color.subject_qita);
		subjectInfoMap.put(subjectInfo.getId(), subjectInfo);
		
		subjectInfo = new CommonType(19, "形体", R.color.subject_qita);
		subjectInfoMap.put(subjectInfo.getId(), subjectInfo);
		
		subjectInfo = new CommonType(20, "心理", R.color.subject_qita);
		subjectInfoMap.put(subjectInfo.getId(), subjectInfo);
		
		subjectInfo = new CommonType(21, "微机", R.color.subject_qita);
		subjectInfoMap.put(subjectInfo.getId(), subjectInfo);
		
		subjectInfo = new CommonType(22, "健康", R.color.subject_qita);
		subjectInfoMap.put(subjectInfo.getId(), subjectInfo);
		
		subjectInfo = new CommonType(23, "教育学", R.color.subject_qita);
		subjectInfoMap.put(subjectInfo.getId(), subjectInfo);

		// Entry 24 must stay in the table: getDes and getColor use it as the fallback, and would
		// throw NullPointerException without it.
		subjectInfo = new CommonType(24, "其它", R.color.subject_qita);
		subjectInfoMap.put(subjectInfo.getId(), subjectInfo);

	}

	/**
	 * Returns the key of the first entry whose name contains subjectName as a substring, or 0 if
	 * none does. When several names match, for example "技术" matching both 14 and 15, the map's
	 * iteration order decides which is returned. An empty string matches the first entry visited,
	 * and null throws from indexOf.
	 */
	public static int getSubjectTypeBySubjectName(String subjectName) {
		int subjectCode = 0;
		for (Iterator it = subjectInfoMap.entrySet().iterator(); it.hasNext();) {
			Map.Entry<Integer, CommonType> obj = (Map.Entry<Integer, CommonType>) it
					.next();
			CommonType subjectInfo = obj.getValue();
			if (subjectInfo.getName().indexOf(subjectName) != -1) {
				subjectCode = com.edu.renrentong.util.StringUtil.parseInt(obj.getKey());
				break;
			}
		}
		return subjectCode;
	}

	/**
	 * Example: getDes(2) returns "数学", and getDes(99) returns "其它".
	 */
	public static String getDes(int subjectCode) {
		CommonType subjectInfo = subjectInfoMap.get(subjectCode);
		return subjectInfo != null ? subjectInfo.getName() : getLastItem()
				.getName();
	}

	private static CommonType getLastItem() {
		return subjectInfoMap.get(24);
	}
	
	/**
	 * Returns the colour resource id stored in the entry, not a resolved colour value.
	 */
	public static int getColor(int subjectCode) {
		CommonType subjectInfo = subjectInfoMap.get(subjectCode);
		return subjectInfo != null ? subjectInfo.color : getLastItem()
				.color;
	}
	
	/**
	 * With subject "2,5" this returns 数学 then 化学 in string order, built through the two-argument
	 * CommonType constructor with no colour. An empty subject returns all 24 shared map entries,
	 * sorted by CommonType's natural ordering.
	 */
	public static List<CommonType> getSubjectList(Context context) {
		List<CommonType> ret = new ArrayList<CommonType>();
		// Assumes a logged-in user; a null user throws NullPointerException.
		String subjectStr = ProcessUtil.getUser(context).getSubject();
		if (!com.edu.renrentong.util.StringUtil.isEmpty(subjectStr)) {
			String[] list = subjectStr.split(",");
			for (String item : list) {
				int id = com.edu.renrentong.util.StringUtil.parseInt(item);
				ret.add(new CommonType(id, getDes(id)));
			}
		} else {
			Collection<CommonType> values = subjectInfoMap.values();
			ret.addAll(values);
			Collections.sort(ret);
		}
		return ret;
	}

	public static boolean isNeedSelect(Context context) {
		String subjectStr = ProcessUtil.getUser(context).getSubject();
		// Examples: "" gives true, "3" gives false, and "3,7" gives true.
		return com.edu.renrentong.util.StringUtil.isEmpty(subjectStr) ? true : subjectStr.contains(",");
	}
	
	public static int getDefaultSubject(Context context) {
		int id = 0;
		if (isNeedSelect(context)) {
			// For "3,7" this is 3; for an empty subject it is the first entry after sorting.
			id = getSubjectList(context).get(0).getId();
		} else {
			String subjectStr = ProcessUtil.getUser(context).getSubject();
			// A single code such as "3" yields 3.
			id = com.edu.renrentong.util.StringUtil.parseInt(subjectStr);
		}
		return id;
	}
}
