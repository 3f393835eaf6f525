package com.edu.renrentong.util;

public class DataUtil {

	/**
	 * 字符串转boolean
	 * @param statu
	 * @return
	 */
	public static boolean Str2Boolean(String statu) {
		// Only exactly "1" is true; null, "true" or " 1" give false.
		if ("1".equals(statu)) {
			return true;
		}
		return false;
	}
	
	/**
	 * boolean转字符串
	 * @param statu
	 * @return
	 */
	public static String boolean2Str(boolean statu) {
		if (statu) {
			return "1";
		}
		return "0";
	}
	
}
