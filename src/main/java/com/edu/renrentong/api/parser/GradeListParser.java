/*
 * Parses the rtns array of a grade response into GradeInfo objects. gradeCode and gradeName are
 * read with org.json, and the nested schoolClasses.classes value is handed to GsonUtil to build
 * each grade's class list. Without rtns the result is null, and any missing key aborts the whole
 * parse with DataParseError.
 */
package com.edu.renrentong.api.parser;

import com.google.gson.reflect.TypeToken;
import com.valrivel.common.exception.DataParseError;
import com.valrivel.common.http.listener.Parser;
import com.valrivel.common.utils.GsonUtil;
import com.valrivel.register.entity.GradeInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 年级班级解析相关
 */
public class GradeListParser implements Parser<List<GradeInfo>> {

	@Override
	public List<GradeInfo> parse(String json) throws DataParseError {
		try {
			JSONObject jsonObject = new JSONObject(json);
			List<GradeInfo> grades = null;
			if (jsonObject.has("rtns")) {
				grades = new ArrayList<GradeInfo>();
				JSONArray rtns = jsonObject.getJSONArray("rtns");
				for (int i = 0; i < rtns.length(); i++) {
					GradeInfo gradeInfo = new GradeInfo();
					// The cast expects each rtns element to be an object; any other element throws
					// ClassCastException, which reaches the catch.
					JSONObject areaJson = (JSONObject) rtns.get(i);
					gradeInfo.gradeCode = areaJson.getString("gradeCode");
					gradeInfo.gradeName = areaJson.getString("gradeName");
					// The anonymous TypeToken subclass keeps the generic element type ClassInfo,
					// which Gson needs to build list elements of that class.
					TypeToken<List<GradeInfo.ClassInfo>> token = new TypeToken<List<GradeInfo.ClassInfo>>() {
					};
					// The classes value is read as text, so a JSON array there is passed on in its
					// serialized form for GsonUtil to deserialize.
					gradeInfo.shoolClasses = GsonUtil.fromJson(areaJson
							.getJSONObject("schoolClasses").getString("classes"),
							token);
					grades.add(gradeInfo);
				}

			}
			return grades;
		} catch (Exception e) {
			e.printStackTrace();
			throw new DataParseError(e);
		}
	}

}
