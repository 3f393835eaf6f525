/*
 * Reads the classes array of a reply into CourseDirectoryEntity objects with Gson. It returns null
 * when classes is absent, and failures become DataParseError.
 */
package com.edu.renrentong.api.parser;

import com.edu.renrentong.entity.CourseDirectoryEntity;
import com.google.gson.reflect.TypeToken;
import com.valrivel.common.exception.DataParseError;
import com.valrivel.common.http.listener.Parser;
import com.valrivel.common.utils.GsonUtil;

import java.util.List;

import org.json.JSONObject;

/** 课程目录解析 */
public class CourseDirectoryParser implements Parser<List<CourseDirectoryEntity>> {

	@Override
	public List<CourseDirectoryEntity> parse(String data) throws DataParseError {
		try {
			JSONObject jsonObj = new JSONObject(data);
			List<CourseDirectoryEntity> msg = null;
			if (jsonObj.has("classes")) {
				TypeToken<List<CourseDirectoryEntity>> typeToken = new TypeToken<List<CourseDirectoryEntity>>() {};
				// Gson receives the array as text together with a TypeToken so it knows the
				// element type.
				msg = GsonUtil.fromJson(jsonObj.getString("classes"), typeToken);
			}

			return msg;
		} catch (Exception e) {
			e.printStackTrace();
			throw new DataParseError(e);
		}
	}

}
