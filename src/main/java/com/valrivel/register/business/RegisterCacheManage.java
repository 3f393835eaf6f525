/*
 * Process-wide singleton for the registration flow. It tracks the flow's open activities so they
 * can all be finished together, and it clears the stored registration entries. It leaves the
 * business type and the domain untouched.
 */
package com.valrivel.register.business;

import android.app.Activity;
import android.content.Context;

import com.edu.renrentong.config.PreKey;
import com.edu.renrentong.util.PreferencesUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 注册流程的缓存：记下注册流程打开的各页面（注册完成后一起关闭），并能清除已填写的注册数据。
 */
public class RegisterCacheManage {

	private static final RegisterCacheManage instance = new RegisterCacheManage();

	/**
	 * Weak references, so a listed activity that the system has destroyed can still be
	 * garbage-collected.
	 */
	private final List<WeakReference<Activity>> registerActivitys = new ArrayList<WeakReference<Activity>>();

	private RegisterCacheManage() {
	}

	public static RegisterCacheManage getInstance() {
		return instance;
	}

	/**
	 * 记下一个注册页面
	 */
	public synchronized void addRegisterActivity(Activity activity) {
		// Walks backwards so that removing index i does not shift entries not yet visited. It
		// drops collected references and any earlier entry for the same activity, so re-adding an
		// activity moves it to the end without a duplicate.
		for (int i = registerActivitys.size() - 1; i >= 0; i--) {
			Activity a = registerActivitys.get(i).get();
			if (a == null || a == activity) {
				registerActivitys.remove(i);
			}
		}
		registerActivitys.add(new WeakReference<Activity>(activity));
	}

	/**
	 * 关闭记下的所有注册页面
	 */
	public synchronized void closeRegisterActivitys() {
		for (WeakReference<Activity> ref : registerActivitys) {
			Activity a = ref.get();
			// Activities already finishing are skipped rather than finished a second time.
			if (a != null && !a.isFinishing()) {
				a.finish();
			}
		}
		// The list is emptied afterwards, so a later call finishes nothing from this round.
		registerActivitys.clear();
	}

	/**
	 * 清除已填写的注册数据：卡信息、帐号信息、市、区、学校、年级、班级。
	 * 业务类型和地区（登录也用）保留。
	 */
	public void cleanRegisterCacheData(Context context) {
		// Each key is overwritten with null rather than removed; the services' instanceof checks
		// turn that null into "not chosen".
		PreferencesUtils.storeObject(context, ScanServcie.KEY_SN_INFO, null);
		PreferencesUtils.storeObject(context, AcountInfoServcie.KEY_ACOUNT_INFO, null);
		PreferencesUtils.storeObject(context, PreKey.REGIST_CITY, null);
		PreferencesUtils.storeObject(context, PreKey.REGIST_AREA, null);
		PreferencesUtils.storeObject(context, PreKey.REGIST_SCHOOL, null);
		PreferencesUtils.storeObject(context, PreKey.REGIST_GRADE, null);
		PreferencesUtils.storeObject(context, PreKey.REGIST_CLASS, null);
	}
}
