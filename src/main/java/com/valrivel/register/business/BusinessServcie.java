/*
 * Stores the chosen registration business type as an int preference. The other methods derive
 * views of that one number: the request parameter string and the display name from
 * R.array.register_business_names.
 */
package com.valrivel.register.business;

import android.content.Context;

import com.edu.renrentong.R;
import com.edu.renrentong.util.PreferencesUtils;

/**
 * 当前选择的注册业务类型，保存在本地：
 * 1 电子学生证，2 人人通账号，3 平安通，4 学习卡；没有选择过时为 -1。
 */
public class BusinessServcie {

	private static final String KEY_BUSINESS_TYPE = "regist_business_type";

	private static final BusinessServcie instance = new BusinessServcie();

	private BusinessServcie() {
	}

	public static BusinessServcie getInstance() {
		return instance;
	}

	public void saveBusinessType(Context context, int type) {
		PreferencesUtils.putInt(context, KEY_BUSINESS_TYPE, type);
	}

	/**
	 * 当前业务类型；没有选择过时为 -1
	 */
	public int getCurBusinessType(Context context) {
		return PreferencesUtils.getInt(context, KEY_BUSINESS_TYPE);
	}

	/**
	 * 接口的注册类型（regType / verify_type）：业务类型的编号
	 */
	public String getVerifyType(Context context) {
		// The number is sent as its decimal text; for example, type 3 gives "3".
		return String.valueOf(getCurBusinessType(context));
	}

	/**
	 * 业务类型的名称；没有选择过时为 ""
	 */
	public String getCurBusinessName(Context context) {
		String[] names = context.getResources().getStringArray(R.array.register_business_names);
		int type = getCurBusinessType(context);
		// Types are 1-based while the array is 0-based, so type 2 reads names[1]. A type outside
		// 1..length, such as -1, gives "".
		return type >= 1 && type <= names.length ? names[type - 1] : "";
	}
}
