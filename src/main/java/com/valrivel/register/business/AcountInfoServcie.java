/*
 * Singleton that stores the account details entered during registration as one object under a
 * fixed preferences key, and reads them back.
 */
package com.valrivel.register.business;

import android.content.Context;

import com.edu.renrentong.util.PreferencesUtils;
import com.valrivel.register.entity.AcountInfo;

/**
 * 注册时填写的帐号信息（学生姓名、学生及家长手机号、短信验证码），保存在本地。
 */
public class AcountInfoServcie {

	/**
	 * Package-visible so RegisterCacheManage can clear this same entry.
	 */
	static final String KEY_ACOUNT_INFO = "regist_acount_info";

	private static final AcountInfoServcie instance = new AcountInfoServcie();

	private AcountInfoServcie() {
	}

	public static AcountInfoServcie getInstance() {
		return instance;
	}

	public void saveAcountInfo(Context context, AcountInfo info) {
		PreferencesUtils.storeObject(context, KEY_ACOUNT_INFO, info);
	}

	/**
	 * 保存的帐号信息；没有填写过时为 null
	 */
	public AcountInfo getAcountInfo(Context context) {
		Object info = PreferencesUtils.getObject(context, KEY_ACOUNT_INFO);
		// Anything stored under the key that is not an AcountInfo, including a cleared null, reads
		// back as null.
		return info instanceof AcountInfo ? (AcountInfo) info : null;
	}
}
