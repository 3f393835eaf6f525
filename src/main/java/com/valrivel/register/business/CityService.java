/*
 * Reads the city and the area chosen during registration, each from its own PreKey entry in
 * preferences. It has no shared instance; callers create one with new, and every instance reads
 * the same entries.
 */
package com.valrivel.register.business;

import android.content.Context;

import com.edu.renrentong.config.PreKey;
import com.edu.renrentong.util.PreferencesUtils;
import com.valrivel.register.entity.Area;
import com.valrivel.register.entity.City;

/**
 * 注册时选择的市和区（SelectCityActivity 保存）。
 */
public class CityService {

	/**
	 * 选择的市；没有选择过时为 null
	 */
	public City getCurCity(Context context) {
		Object city = PreferencesUtils.getObject(context, PreKey.REGIST_CITY);
		// A missing entry, or one holding another type, reads back as null.
		return city instanceof City ? (City) city : null;
	}

	/**
	 * 选择的区；没有选择过时为 null
	 */
	public Area getCurArea(Context context) {
		Object area = PreferencesUtils.getObject(context, PreKey.REGIST_AREA);
		return area instanceof Area ? (Area) area : null;
	}
}
