/*
 * Reads the status object of a response into a CodeMessage carrying its code and message, and
 * returns null when status is absent.
 */
package com.edu.renrentong.api.parser;

import com.edu.renrentong.entity.CodeMessage;
import com.valrivel.common.exception.DataParseError;
import com.valrivel.common.http.listener.Parser;

import org.json.JSONObject;

/**
 * 群组码解析
 *
 */
public class GroupCodeParser implements Parser<CodeMessage> {

	@Override
	public CodeMessage parse(String json) throws DataParseError {
		try {
			JSONObject jsonObject = new JSONObject(json);
			CodeMessage msg = null;
			if (jsonObject.has("status")) {
				// jsonObject is reassigned to the nested status object, so code and message are
				// read from inside it; if either key is missing, the exception becomes
				// DataParseError.
				jsonObject = jsonObject.getJSONObject("status");
				msg = new CodeMessage();
				msg.setCode(jsonObject.getString("code"));
				msg.setMessage(jsonObject.getString("message"));
			}
			return msg;
		} catch (Exception e) {
			e.printStackTrace();
			throw new DataParseError(e);
		}
	}

}
