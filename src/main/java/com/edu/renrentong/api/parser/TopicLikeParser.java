/*
 * Deserializes a single like element into TopicLike with Gson. Deserialization failures are
 * rethrown as DataParseError.
 */
package com.edu.renrentong.api.parser;

import com.edu.renrentong.entity.TopicLike;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.valrivel.common.exception.DataParseError;

public class TopicLikeParser extends BaseBjqParser<TopicLike> {

	@Override
	public TopicLike parseData(JsonElement jsonElement) throws DataParseError {
		try {
			Gson gSon = new Gson();
			TopicLike topicLike = gSon.fromJson(jsonElement, TopicLike.class);
			return topicLike;
		} catch (Exception e) {
			e.printStackTrace();
			throw new DataParseError(e);
		}
	}

	@Override
	public TopicLike parseMap(JsonElement jsonElement) throws DataParseError {
		// No map-level result is produced here, so this always returns null.
		return null;
	}

}
