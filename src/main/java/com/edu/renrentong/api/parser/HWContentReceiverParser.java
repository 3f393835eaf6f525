/*
 * Builds an HWContent from a received message JSON. The message is marked unread and incoming, and
 * its text is taken from content when present. A url array, if any, is converted to
 * AttachDescription objects with Gson. Attachment errors are only logged, so the message is still
 * returned without attachments.
 */
package com.edu.renrentong.api.parser;

import com.edu.renrentong.entity.AttachDescription;
import com.edu.renrentong.entity.HWContent;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.valrivel.common.exception.DataParseError;
import com.valrivel.common.http.listener.Parser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 新作业消息接收
 */
public class HWContentReceiverParser implements Parser<HWContent> {

	@Override
	public HWContent parse(String json) throws DataParseError {

		try {
			JSONObject jsonObject = new JSONObject(json);
			HWContent msg = new HWContent();
			// is_read 0 and is_come 1 are set for every message built here, before any JSON field
			// is read.
			msg.is_read = 0;
			msg.is_come = 1;
			if (jsonObject.has("content")) {
				msg.text = jsonObject.getString("content");
			}

			if (jsonObject.has("url")) {
				try {
					JsonParser jsParser = new JsonParser();
					// The org.json object is serialized again and re-parsed with Gson's JsonParser
					// so Gson can deserialize the url array directly.
					JsonObject jsonObj = (JsonObject) jsParser.parse(jsonObject.toString());
					ArrayList<AttachDescription> resourcesList = new ArrayList<AttachDescription>();
					JsonElement jsUrl = jsonObj.get("url");
					// getAsJsonArray throws when url is not an array; the inner catch then keeps
					// the message without attachments.
					JsonArray array = jsUrl.getAsJsonArray();
					Gson gson = new Gson();
					TypeToken<List<AttachDescription>> token = new TypeToken<List<AttachDescription>>() {
					};
					resourcesList = gson.fromJson(array, token.getType());
					msg.setAttach_list(resourcesList);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			return msg;
		} catch (Exception e) {
			e.printStackTrace();
			throw new DataParseError(e);
		}
	}
}
