/*
 * Reads the version name and code of the app's own installed package. Both public methods share
 * getPackageInfo and turn its null result into "" or 0.
 */
package com.edu.renrentong.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * 当前安装版本的信息
 */
public class UpdateUtil {

	/**
	 * 安装包的版本名（versionName），取不到时为 ""
	 */
	public static String getVersionName(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null || info.versionName == null ? "" : info.versionName;
	}

	/**
	 * 安装包的版本号（versionCode），与服务器的 version_id 比较；取不到时为 0
	 */
	@SuppressWarnings("deprecation")
	public static int getCurSetupVersionId(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null ? 0 : info.versionCode;
	}

	private static PackageInfo getPackageInfo(Context context) {
		try {
			// Flags 0 ask only for the basic fields, which include versionName and versionCode.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return null;
		}
	}
}
