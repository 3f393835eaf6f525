/*
 * Reads the code and message of a reply's status object into a CodeMessage; a reply without status
 * yields null.
 */
package com.edu.renrentong.api.parser;

import com.edu.renrentong.entity.CodeMessage;
import com.valrivel.common.exception.DataParseError;
import com.valrivel.common.http.listener.Parser;

import org.json.JSONObject;

public class CodeParser implements Parser<CodeMessage> {

	@Override
	public CodeMessage parse(String data) throws DataParseError {
		try {
			JSONObject jsonObj = new JSONObject(data);
			CodeMessage status = null;

			if (jsonObj.has("status")) {
				// jsonObj is reassigned to the nested object, so code and message are looked up
				// inside status. Both must be present or the parse fails.
				jsonObj = jsonObj.getJSONObject("status");
				status = new CodeMessage();
				status.setCode(jsonObj.getString("code"));
				status.setMessage(jsonObj.getString("message"));
			}
			return status;
		} catch (Exception e) {
			e.printStackTrace();
			throw new DataParseError(e);
		}
	}

}
