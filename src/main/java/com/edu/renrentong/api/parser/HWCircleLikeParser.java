/*
 * Reads a like response into a ThemeLike using Gson's tree API. The like id comes from parise_id,
 * and the timestamp, message id and user id come from top-level keys; any failure becomes
 * DataParseError.
 */
package com.edu.renrentong.api.parser;

import com.edu.renrentong.entity.ThemeLike;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.valrivel.common.exception.DataParseError;
import com.valrivel.common.http.listener.Parser;

public class HWCircleLikeParser implements Parser<ThemeLike> {

	@Override
	public ThemeLike parse(String json) throws DataParseError {
		ThemeLike like = null;
		try {
			JsonParser reader = new JsonParser();
			JsonObject resp = reader.parse(json).getAsJsonObject();
			if (resp.has("parise_id")) {
				like = new ThemeLike();
				like.digid = resp.get("parise_id").getAsString();
			}
			like.create_at = resp.get("create_at").getAsString();
			// theme_id is filled from the message_id key.
			like.theme_id = resp.get("message_id").getAsString();
			like.user_id = resp.get("user_id").getAsString();
		} catch (Exception e) {
			e.printStackTrace();
			throw new DataParseError(e);
		}
		return like;
	}

}
