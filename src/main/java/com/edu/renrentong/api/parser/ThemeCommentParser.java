/*
 * Reads the "msgs" array of a comment response and builds one ThemeComment for each element, in
 * array order. A missing "msgs" key, or a value that is not an array, throws and becomes a
 * DataParseError.
 */
package com.edu.renrentong.api.parser;

import com.edu.renrentong.entity.ThemeComment;
import com.valrivel.common.exception.DataParseError;
import com.valrivel.common.http.listener.Parser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ThemeCommentParser implements Parser<List<ThemeComment>> {

	@Override
	public List<ThemeComment> parse(String data) throws DataParseError {
		List<ThemeComment> list = new ArrayList<ThemeComment>();
		ThemeComment tc;
		try {
			JSONObject json = new JSONObject(data);
			JSONArray array = (JSONArray) json.get("msgs");
			JSONObject jo;
			for(int i=0; i<array.length(); i++) {
				jo = array.getJSONObject(i);
				tc = new ThemeComment();
				// An element without "content" still adds an empty ThemeComment, so the list
				// length always equals the array length. Once "content" is present, the other four
				// keys are required, and any one of them missing aborts the whole parse.
				if(jo.has("content")) {
					tc.content = jo.getString("content");
					tc.create_at = jo.getString("create_at");
					tc.theme_id = jo.getString("parent_id");
					tc.relation_id = jo.getString("relation_id");
					tc.relation_user_id = jo.getString("relation_user_id");
				}
				list.add(tc);
			}
			return list;
		} catch (Exception e) {
			e.printStackTrace();
			throw new DataParseError(e);
		}
	}

}
