/*
 * Keeps the selected area (Domain) as one stored object in preferences. getCurDomain returns it or
 * null, and getCurDomainName reduces it to its area name.
 */
package com.valrivel.register.business;

import android.content.Context;

import com.edu.renrentong.entity.Domain;
import com.edu.renrentong.util.PreferencesUtils;

/**
 * 当前选择的区域（运营域名），保存在本地，登录、注册和接口地址都从这里取。
 */
public class AreaServcie {

	private static final String KEY_CUR_DOMAIN = "cur_domain";

	private static final AreaServcie instance = new AreaServcie();

	/**
	 * Public, unlike the other register services, so extra instances can be created; every
	 * instance reads and writes the same key.
	 */
	public AreaServcie() {
	}

	public static AreaServcie getInstance() {
		return instance;
	}

	public void saveDomain(Context context, Domain domain) {
		PreferencesUtils.storeObject(context, KEY_CUR_DOMAIN, domain);
	}

	/**
	 * 保存的区域；没有选择过时为 null
	 */
	public Domain getCurDomain(Context context) {
		Object domain = PreferencesUtils.getObject(context, KEY_CUR_DOMAIN);
		return domain instanceof Domain ? (Domain) domain : null;
	}

	public String getCurDomainName(Context context) {
		Domain domain = getCurDomain(context);
		// Returns "" rather than null when nothing is saved, so callers always get a non-null
		// name.
		return domain == null ? "" : domain.getAreaName();
	}
}
