/*
 * Deserializes a single comment element into TopicComment with Gson. Deserialization failures are
 * rethrown as DataParseError.
 */
package com.edu.renrentong.api.parser;

import com.edu.renrentong.entity.TopicComment;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.valrivel.common.exception.DataParseError;

public class TopicCommentParser extends BaseBjqParser<TopicComment> {

	@Override
	public TopicComment parseData(JsonElement jsonElement) throws DataParseError {
		try {
			
			Gson gSon = new Gson();
			TopicComment data = gSon.fromJson(jsonElement, TopicComment.class);
			return data;
		} catch (Exception e) {
			e.printStackTrace();
			throw new DataParseError(e);
		}
	}

	@Override
	public TopicComment parseMap(JsonElement jsonElement) throws DataParseError {
		// This parser produces no map-level result, so it always returns null.
		return null;
	}

}
