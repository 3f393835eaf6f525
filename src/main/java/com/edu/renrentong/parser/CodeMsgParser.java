/*
 * Reads the code and message strings from a response's nested status object into a CodeMessage.
 */
package com.edu.renrentong.parser;

import com.edu.renrentong.entity.CodeMessage;

import org.json.JSONObject;

public class CodeMsgParser extends AbstractParser<CodeMessage> {
	/**
	 * Kept between calls on one instance, so an input without status returns the previous call's
	 * result, or null on the first call.
	 */
	private CodeMessage cm;

	public CodeMessage parse(JSONObject jsonObj) {
		try {
			if (jsonObj.has("status")) {
				cm = new CodeMessage();
				JSONObject jsonObject = jsonObj.getJSONObject("status");
				if (jsonObject.has("code")) {
					cm.setCode(jsonObject.getString("code"));
				}
				if (jsonObject.has("message")) {
					cm.setMessage(jsonObject.getString("message"));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return cm;
	}
}
