/*
 * Reads a push registration reply into a CodeMessage, storing device_token as the message and
 * app_identifier as the code.
 */
package com.edu.renrentong.parser;

import com.edu.renrentong.entity.CodeMessage;

import org.json.JSONObject;

public class PushRegisterParser extends AbstractParser<CodeMessage> {

	@Override
	public CodeMessage parse(JSONObject jsonObj) {
		CodeMessage codeMessage = null;
		try {
			// A missing key just leaves its field unset, while any exception discards the partly
			// filled object and returns null.
			codeMessage = new CodeMessage();
			if (jsonObj.has("device_token")) {// 设备码
				codeMessage.setMessage((jsonObj.getString("device_token")));
			}
			if (jsonObj.has("app_identifier")) {
				codeMessage.setCode(jsonObj.getString("app_identifier"));
			}

		} catch (Exception e) {
			e.printStackTrace();
			codeMessage = null;
		}
		return codeMessage;
	}

}
