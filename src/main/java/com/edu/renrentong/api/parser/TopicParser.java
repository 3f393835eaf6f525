/*
 * Deserializes one topic element into Topic through GsonUtil. parseMap always returns null.
 */
package com.edu.renrentong.api.parser;

import com.edu.renrentong.entity.Topic;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.valrivel.common.exception.DataParseError;
import com.valrivel.common.utils.GsonUtil;

public class TopicParser extends BaseBjqParser<Topic> {

	@Override
	public Topic parseData(JsonElement jsonElement) throws DataParseError {
		// There is no try/catch here, so an exception thrown by GsonUtil.fromJson reaches the
		// caller without being wrapped in DataParseError.
		TypeToken<Topic> token = new TypeToken<Topic>() {};
		Topic topic = (Topic) GsonUtil.fromJson(jsonElement, token.getType());
		return topic;
	}

	@Override
	public Topic parseMap(JsonElement jsonElement) throws DataParseError {
		return null;
	}

}
