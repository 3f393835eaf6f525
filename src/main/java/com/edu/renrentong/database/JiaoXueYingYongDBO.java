/*
 * Keeps teaching-app state: a permission JSON string cached in preferences, a per-user refresh
 * timestamp, and AppItemState rows in the local database. Network calls post the user's register
 * name through HttpUtilUseVolley to URLs built by BaseApi. getQuanXian reads only what
 * saveQuanXianInfo cached, so the permission string must be fetched and saved first. Saving also
 * stamps the time that checkUpdateTime compares against, and updateStateToDB stamps that same
 * time.
 */
package com.edu.renrentong.database;

import android.content.Context;

import com.android.volley.VolleyError;
import com.edu.renrentong.R;
import com.edu.renrentong.RRTApplication;
import com.edu.renrentong.api.BaseApi;
import com.edu.renrentong.entity.AppItemState;
import com.edu.renrentong.util.HttpUtilUseVolley;
import com.edu.renrentong.util.ProcessUtil;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.stmt.QueryBuilder;
import com.valrivel.common.utils.GsonUtil;
import com.edu.renrentong.util.PreferencesUtils;
import com.edu.renrentong.util.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class JiaoXueYingYongDBO {
	/**
	 * Preferences key for the raw permission JSON; unlike the timer key, it does not include the
	 * user id.
	 */
	private String quanXianKey = "quanXianKey";

	/**
	 * @Description 获取更新时间key
	 * @param context
	 * @return String
	 */
	private String getTimerKey(Context context) {
		// The key is "lastTime" plus the user id, so each user has their own timestamp; if the
		// user lookup throws, the plain "lastTime" key is used.
		String key = "lastTime";
		try {
			key = key + ProcessUtil.getUser(context).getUserId();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return key;
	}

	/**
	 * @Description 判断是否需要更新
	 * @param context
	 * @return boolean
	 */
	public boolean checkUpdateTime(Context context) {
		// true means a refresh is due; a stamp less than 4 hours (14,400,000 ms) old gives false,
		// and an exception leaves true.
		boolean reb = true;
		String key = getTimerKey(context);
		try {
			long lastTiem = PreferencesUtils.getLong(context, key);

			/** 大于4小时，返回true 需要更新 */
			if (System.currentTimeMillis() - lastTiem < 1000 * 60 * 60 * 4) {
				reb = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return reb;
	}

	public boolean setUpdateTime(Context context, long value) {
		// Returns true even when storing throws.
		boolean reb = true;
		String key = getTimerKey(context);
		try {
			PreferencesUtils.putLong(context, key, value);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return reb;
	}

	/**
	 * Posts user name, grade id from GroupDao and subject ids; returns the response text, or "" on
	 * any exception.
	 */
	public String getJiaoXueYingYongState(Context context) {
		String reStr = "";
		try {
			HashMap hashmap = new HashMap();
			hashmap.put("user_name", ProcessUtil.getUser(context).getRegisterName());
			hashmap.put("grade_id", new GroupDao().getGradeId(context));
			hashmap.put("subject_ids", ProcessUtil.getUser(context).getSubject());

			BaseApi api = new BaseApi();
			String url = api.getApiUrl(R.string.url_homework_getRedDot);
			reStr = HttpUtilUseVolley.sendPost(context, url, hashmap);
		} catch (Exception e) {

			e.printStackTrace();
		}
		return reStr;
	}

	/**
	 * Returns the tip only for an app that is not granted, otherwise "". The title maps to a key
	 * in appIdNameMap, that key maps to a number in appIdNumberMap, and the number is checked
	 * against the not-granted list. For example, names {"a":"Homework"}, numbers {"a":"3"} and
	 * not-granted ["3"] return the tip.
	 */
	public String getQuanXian(Context context, String titleName) {
		String reStr = "";
		try {
			QuanXian qx = getAllQuanXian(context);
			if (qx != null) {
				// If parsing failed, this list is null; the exception from size() is caught and ""
				// is returned.
				if (qx.getAppNumbersNoGrantList().size() > 0) {
					String key = getKeyByTitleName(titleName, qx);
					String quanxiankey = StringUtil.getNotNullStr(qx.getAppIdNumberMap().get(key));
					if (quanxiankey.length() > 0) {
						if (qx.getAppNumbersNoGrantList().contains(quanxiankey)) {
							reStr = qx.getTip();
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return reStr;
	}

	private QuanXian getAllQuanXian(Context context) {
		QuanXian qx = null;
		try {

			String allQuanXianStr = PreferencesUtils.getString(context, quanXianKey);
			qx = strToQuanXianInfo(context, allQuanXianStr);

		} catch (Exception e) {

			e.printStackTrace();
		}

		return qx;
	}

	/**
	 * Linear scan that takes the first entry whose value equals titleName, and returns "" when
	 * none matches.
	 */
	private String getKeyByTitleName(String titleName, QuanXian qx) {
		String key = "";

		Set set = qx.getAppIdNameMap().entrySet();
		Iterator it = set.iterator();

		while (it.hasNext()) {
			Map.Entry obj = (Map.Entry) it.next();
			if (obj.getValue().equals(titleName)) {
				key = StringUtil.getNotNullStr(obj.getKey());
				break;
			}
		}
		return key;

	}

	/**
	 * Unlike the other network call, this one prints a VolleyError and then rethrows it to the
	 * caller.
	 */
	public String getQuanXianStrFromNet(Context context) throws VolleyError {

		try {

			HashMap hashmap = new HashMap();
			hashmap.put("user_name", ProcessUtil.getUser(context).getRegisterName());
			BaseApi api = new BaseApi();
			String url = api.getApiUrl(R.string.url_homework_pdGrant);
			return HttpUtilUseVolley.sendPost(context, url, hashmap);

		} catch (VolleyError e) {

			e.printStackTrace();
			throw e;
		}

	}

	/**
	 * body is read as a string and parsed again, and the two maps and the list are each JSON text
	 * parsed by Gson. The setters run only after every field has parsed, so any failure returns an
	 * object whose four fields are all null.
	 */
	public QuanXian strToQuanXianInfo(Context context, String allQuanXianStr) {
		QuanXian qx = new QuanXian();
		try {
			JSONObject jo = new JSONObject(allQuanXianStr);
			JSONObject jo1 = new JSONObject(jo.getString("body"));

			String tip = jo1.getString("tip");
			HashMap appIdNumberMap = strToHashMap(jo1.getString("appIdNumberMap"));
			HashMap appIdNameMap = strToHashMap(jo1.getString("appIdNameMap"));
			List appNumbersNoGrant = strToList(jo1.getString("appNumbersNoGrant"));

			qx.setAppIdNameMap(appIdNameMap);
			qx.setAppIdNumberMap(appIdNumberMap);
			qx.setAppNumbersNoGrantList(appNumbersNoGrant);
			qx.setTip(tip);

		} catch (Exception e) {
			e.printStackTrace();

		}
		return qx;
	}

	public void saveQuanXianInfo(Context context, String allQuanXianStr) {
		try {

			// An empty string is not cached and does not reset the timer, so the old cache stays
			// and the refresh stays due.
			if (allQuanXianStr.length() > 0) {
				PreferencesUtils.putString(context, quanXianKey, allQuanXianStr);
				setUpdateTime(context, System.currentTimeMillis());// 设置更新时间
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns an empty map if Gson throws.
	 */
	private HashMap strToHashMap(String str) {
		HashMap hashMap = new HashMap();

		try {
			TypeToken<HashMap<String, String>> attachToken = new TypeToken<HashMap<String, String>>() {
			};
			hashMap = GsonUtil.fromJson(str, attachToken.getType());

		} catch (Exception e) {
			e.printStackTrace();
		}
		return hashMap;
	}

	private List strToList(String str) {
		List list = new ArrayList();

		try {
			TypeToken<List<String>> attachToken = new TypeToken<List<String>>() {
			};
			list = GsonUtil.fromJson(str, attachToken.getType());

		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	public void updateStateToDB(List<AppItemState> list) {
		try {
			// The table is cleared with raw SQL, then each item is stored with its id set to its
			// type. This leaves one row per type, and a later item of the same type overwrites an
			// earlier one through insertOrUpdate.
			DBO.getInstance(RRTApplication.getContext()).sqlExecSQL("delete from appItemState");
			List proList = new ArrayList();
			for (AppItemState ais : list) {
				ais.setId(ais.getType());
				proList.add(ais);
			}
			DBO.getInstance(RRTApplication.getContext()).insertOrUpdate(AppItemState.class, proList);
			setUpdateTime(RRTApplication.getContext(), System.currentTimeMillis());
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Looks the row up by its type column.
	 */
	public AppItemState findAppItemStateByType(int type) {
		AppItemState ais = null;
		try {
			QueryBuilder<?, ?> bueryBuilder = DBO.getInstance(RRTApplication.getContext()).getQueryBuilder(AppItemState.class);
			bueryBuilder.where().eq("type", type);
			ais = (AppItemState) DBO.getInstance(RRTApplication.getContext()).queryObject(AppItemState.class, bueryBuilder);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ais;
	}

	/**
	 * Does nothing when no row has this type.
	 */
	public void updateReadStatu(int type, int code) {
		try {
			AppItemState ais = findAppItemStateByType(type);
			if (ais != null) {
				ais.setCode(code);
				DBO.getInstance(RRTApplication.getContext()).update(AppItemState.class, ais);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Parsed permission data. appIdNameMap maps keys to app titles, appIdNumberMap maps the same
	 * keys to numbers, the list holds the numbers that are not granted, and tip is the message
	 * returned for them.
	 */
	class QuanXian implements Serializable {
		private HashMap appIdNumberMap;

		private HashMap appIdNameMap;

		private List appNumbersNoGrantList;

		private String tip;

		public HashMap getAppIdNumberMap() {
			return appIdNumberMap;
		}

		public void setAppIdNumberMap(HashMap appIdNumberMap) {
			this.appIdNumberMap = appIdNumberMap;
		}

		public HashMap getAppIdNameMap() {
			return appIdNameMap;
		}

		public void setAppIdNameMap(HashMap appIdNameMap) {
			this.appIdNameMap = appIdNameMap;
		}

		public List getAppNumbersNoGrantList() {
			return appNumbersNoGrantList;
		}

		public void setAppNumbersNoGrantList(List appNumbersNoGrantList) {
			this.appNumbersNoGrantList = appNumbersNoGrantList;
		}

		public String getTip() {
			return tip;
		}

		public void setTip(String tip) {
			this.tip = tip;
		}

	}

}
