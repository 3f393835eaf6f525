/*
 * Turns the leave reply list {"msgs":[...]} into a list of ThemeComment. Each element goes through
 * LeaveReplyParser, keeping array order and dropping null results. A reply without msgs gives an
 * empty list, never null.
 */
package com.edu.renrentong.api.parser;

import com.edu.renrentong.entity.ThemeComment;
import com.valrivel.common.exception.DataParseError;
import com.valrivel.common.http.listener.Parser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 请假回复列表：{"msgs":[回复]}，每项按 LeaveReplyParser 读；没有 msgs 时为空列表
 */
public class LeaveReplyListParser implements Parser<List<ThemeComment>> {

	@Override
	public List<ThemeComment> parse(String str) throws DataParseError {
		try {
			JSONObject json = new JSONObject(str);
			List<ThemeComment> list = new ArrayList<ThemeComment>();
			if (json.has("msgs")) {
				JSONArray array = json.getJSONArray("msgs");
				LeaveReplyParser parser = new LeaveReplyParser();
				for (int i = 0; i < array.length(); i++) {
					// Each element is re-serialized to text, because LeaveReplyParser parses
					// strings.
					ThemeComment comment = parser.parse(array.getJSONObject(i).toString());
					if (comment != null) {
						list.add(comment);
					}
				}
			}
			return list;
		} catch (DataParseError e) {
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			throw new DataParseError(e);
		}
	}
}
