/*
 * Compares the running SDK_INT with fixed API levels, so callers can guard calls that need newer
 * platform features.
 */
package com.edu.renrentong.util;

import android.os.Build;

/**
 * 系统版本判断
 */
public class Utils {

	/** Android 2.3.3 (API 10) 及以上 */
	public static boolean hasGINGERBREAD_MR1() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1;
	}

	/** Android 3.0 (API 11) 及以上 */
	public static boolean hasHoneycomb() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}
}
