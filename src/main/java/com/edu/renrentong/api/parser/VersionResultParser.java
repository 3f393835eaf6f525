/*
 * Parses a course-version response whose JSON object is wrapped in one extra character on each
 * side. It copies error, result and seted when they are present. When rtnArray is non-empty, it
 * deserializes the array into items and marks the item whose bookId matches seted as checked and
 * current.
 */
package com.edu.renrentong.api.parser;

import com.edu.renrentong.entity.CourseVersionEntity;
import com.edu.renrentong.entity.CourseVersionResult;
import com.google.gson.reflect.TypeToken;
import com.valrivel.common.exception.DataParseError;
import com.valrivel.common.http.listener.Parser;
import com.valrivel.common.utils.GsonUtil;
import com.edu.renrentong.util.StringUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VersionResultParser implements Parser<CourseVersionResult> {

	@Override
	public CourseVersionResult parse(String data) throws DataParseError {
		try {
			// Line breaks are removed first so that the trim below works on the true first and
			// last characters.
			String s = data.replaceAll("\r|\n", "");
			// Strings of length 2 or less are passed on untrimmed. A string of 12 characters keeps
			// its middle 10.
			if (s != null && s.length() > 2) {
				s = s.substring(1, s.length() - 1);
			}
			JSONObject jsonObj = new JSONObject(s);
			CourseVersionResult rtnResult = new CourseVersionResult();
			if(jsonObj.has("error")) {
				rtnResult.setError(jsonObj.getString("error"));
			}
			if(jsonObj.has("result")) {
				rtnResult.setResult(jsonObj.getInt("result"));
			}
			if(jsonObj.has("seted")) {
				rtnResult.setSeted(jsonObj.getString("seted"));
			}
			if (jsonObj.has("rtnArray")) {
				JSONArray rtnList = jsonObj.getJSONArray("rtnArray");
				// isSelect is true when seted is empty, which means no item is preselected, so the
				// loop below marks nothing.
				boolean isSelect = StringUtil.isEmpty(rtnResult.getSeted());
				if (rtnList != null && rtnList.length() > 0) {
					TypeToken<List<CourseVersionEntity>> token = new TypeToken<List<CourseVersionEntity>>() {};
					// rtnArray is read again as a string so that GsonUtil can build typed
					// CourseVersionEntity objects. An empty array leaves items unset.
					rtnResult.setItems((List<CourseVersionEntity>) GsonUtil.fromJson(jsonObj.getString("rtnArray"), token));
					for (int i = 0; i < rtnResult.getItems().size(); i++) {
						String curId = rtnResult.getItems().get(i).bookId;
						// Only the first match is marked. For example, seted "b2" with bookIds
						// [b1, b2, b3] gives curIndex 1, and item 1 is checked.
						if (!isSelect && rtnResult.getSeted().equals(curId)) {
							rtnResult.setCurIndex(i);
							rtnResult.getItems().get(i).isChecked = true;
							break;
						}
					}
				}				
			}
			return rtnResult;
		} catch (Exception e) {
			e.printStackTrace();
			throw new DataParseError(e);
		}
	}

}
