/*
 * Turns the hw_msgs array of a reply into MessageTheme objects, handing each element to
 * MessageThemeParser as its own JSON text. A reply without hw_msgs yields null rather than an
 * empty list.
 */
package com.edu.renrentong.api.parser;

import com.edu.renrentong.entity.MessageTheme;
import com.valrivel.common.exception.DataParseError;
import com.valrivel.common.http.listener.Parser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CircleListParser implements Parser<List<MessageTheme>> {

	@Override
	public List<MessageTheme> parse(String data) throws DataParseError {
		try {
			JSONObject json = new JSONObject(data);
			List<MessageTheme> result = null;
			if (json.has("hw_msgs")) {
				JSONArray msgArray = json.getJSONArray("hw_msgs");
				result = new ArrayList<MessageTheme>();
				MessageTheme msgTheme = null;
				for (int i = 0; i < msgArray.length(); i++) {
					JSONObject msgObject = msgArray.getJSONObject(i);
					// Each element is serialized back to a string because MessageThemeParser takes
					// text. A fresh parser is made for each element, and a null result is skipped.
					msgTheme = new MessageThemeParser().parse(msgObject.toString());
					if (msgTheme != null) {
						result.add(msgTheme);
					}
				}
			}

			return result;
		} catch (JSONException e) {
			e.printStackTrace();
			throw new DataParseError(e);
		}
	}

}
