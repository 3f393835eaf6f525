/*
 * Parses a comment response into a ThemeComment using Gson's tree API. The top-level object
 * supplies the id, timestamp, author, message id and optional relation ids. Its content field is
 * itself a JSON string, which is parsed a second time for the comment text and an optional url
 * array of attachments. Errors in that inner JSON are swallowed, while errors in the outer fields
 * become DataParseError.
 */
package com.edu.renrentong.api.parser;

import android.text.TextUtils;

import com.edu.renrentong.entity.AttachDescription;
import com.edu.renrentong.entity.ThemeComment;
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

public class HWCircleCommentParser implements Parser<ThemeComment> {

	@Override
	public ThemeComment parse(String json) throws DataParseError {
		ThemeComment comment = null;
		try {

			JsonParser reader = new JsonParser();
			JsonObject resp = reader.parse(json).getAsJsonObject();
			if (resp.has("parise_id")) {
				comment = new ThemeComment();
				// comment_id is taken from the parise_id key.
				comment.comment_id = resp.get("parise_id").getAsString();
			}
			comment.create_at = resp.get("create_at").getAsString();
			comment.user_id = resp.get("user_id").getAsString();
			// theme_id comes from the message_id key.
			comment.theme_id = resp.get("message_id").getAsString();
			if (resp.has("relation_user_id")) {
				JsonElement elementRelation = resp.get("relation_user_id");
				// A relation id may be JSON null. getAsString fails on JsonNull, so the check
				// leaves the field unset instead.
				if (!elementRelation.isJsonNull()) {
					comment.relation_user_id = elementRelation.getAsString();
				}
			}
			if (resp.has("relation_id")) {
				JsonElement elementRelation = resp.get("relation_id");
				if (!elementRelation.isJsonNull()) {
					comment.relation_id = elementRelation.getAsString();
				}
			}
			if (resp.has("content")) {
				// content holds JSON text such as {"content":"hi","url":[...]}, so it is parsed
				// again below.
				String res = resp.get("content").getAsString();
				if (!TextUtils.isEmpty(res)) {
					try {
						JsonParser jsParser = new JsonParser();
						JsonObject jsNode = (JsonObject) jsParser.parse(res);
						comment.content = jsNode.get("content").getAsString();
						if (jsNode.has("url")) {
							ArrayList<AttachDescription> resourcesList = new ArrayList<AttachDescription>();
							JsonElement jsUrl = jsNode.get("url");
							// The raw url array text is kept in attach_json alongside the
							// deserialized list.
							comment.attach_json = jsUrl.toString();
							JsonArray array = jsUrl.getAsJsonArray();
							Gson gson = new Gson();
							TypeToken<List<AttachDescription>> token = new TypeToken<List<AttachDescription>>() {
							};
							// The TypeToken's Type lets Gson build AttachDescription elements; the
							// result replaces the empty list created above.
							resourcesList = gson.fromJson(array, token.getType());
							comment.setAttach_list(resourcesList);
						}
					} catch (Exception e) {
						// malformed inner content is ignored; the comment is still returned
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new DataParseError(e);
		}
		return comment;
	}
}
