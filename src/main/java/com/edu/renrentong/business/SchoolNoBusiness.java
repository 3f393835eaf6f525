/*
 * Converts school account JSON into SnSchool objects and posts follow or unfollow requests to the
 * school account API. The single instance keeps no state of its own.
 */
package com.edu.renrentong.business;

import android.content.Context;

import com.edu.renrentong.R;
import com.edu.renrentong.api.BaseApi;
import com.edu.renrentong.config.Constants;
import com.edu.renrentong.entity.SnSchool;
import com.edu.renrentong.util.Init;
import com.edu.renrentong.util.ProcessUtil;
import com.edu.renrentong.util.StringUtil;
import com.valrivel.synhttp.GetInfo;
import com.valrivel.synhttp.GetPostUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 学校号业务：解析学校号列表，关注 / 取消关注学校号。
 * 学校号接口都在 BaseApi.getApiUrlForSchoolNo 下，参数 userId 为 Init.desUserId 加密后的用户 id。
 */
public class SchoolNoBusiness {

	private static SchoolNoBusiness instance;

	private SchoolNoBusiness() {
	}

	/**
	 * Synchronized lazy creation of a stateless instance.
	 */
	public static synchronized SchoolNoBusiness getInstance() {
		if (instance == null) {
			instance = new SchoolNoBusiness();
		}
		return instance;
	}

	/**
	 * 学校号 JSON 数组转为列表，每项 {schoolId, schoolName, schoolDes, schoolLogo, isAttention}
	 */
	public List<SnSchool> jsonToSchoolNo(JSONArray ja) throws JSONException {
		List<SnSchool> list = new ArrayList<SnSchool>();
		// A null array gives an empty list instead of null.
		if (ja == null) {
			return list;
		}
		for (int i = 0; i < ja.length(); i++) {
			JSONObject jo = ja.getJSONObject(i);
			SnSchool ss = new SnSchool();
			// optString gives empty text for missing keys, so an incomplete entry still produces
			// an SnSchool. An element that is not an object throws JSONException to the caller.
			ss.setSchoolId(jo.optString("schoolId"));
			ss.setSchoolName(jo.optString("schoolName"));
			ss.setSchoolDes(jo.optString("schoolDes"));
			ss.setSchoolLogo(jo.optString("schoolLogo"));
			// isAttention may be a number or a string. Either way it is read as text and converted
			// by StringUtil.parseInt.
			ss.setIsAttention(StringUtil.parseInt(jo.optString("isAttention")));
			list.add(ss);
		}
		return list;
	}

	/**
	 * 关注（isAttention 为 1）或取消关注（0）学校号。应答 info 为 {"message": "..."}
	 */
	public GetInfo setAttention(Context context, String schoolId, Integer isAttention) throws Exception {
		HashMap<String, Object> hashmap = new HashMap<String, Object>();
		// Requires a logged-in user. The user id is sent in the form produced by Init.desUserId,
		// not as it is stored.
		hashmap.put("userId", Init.getInstance().desUserId(ProcessUtil.getUser(context).getUserId()));
		hashmap.put("schoolId", schoolId);
		hashmap.put("isAttention", isAttention);
		String url = BaseApi.getApiUrlForSchoolNo(context, R.string.url_schoolno_setAttention);
		// A blocking POST with the shared network timeout. Its result is returned without being
		// checked.
		return GetPostUtil.getInstance().sendPost(context, url, hashmap, Constants.NET_TIME_OUT);
	}
}
