/*
 * Deserializes a JSON array of topic statuses into a list with GsonUtil. Failures are rethrown as
 * DataParseError, and parseMap always returns null.
 */
package com.edu.renrentong.api.parser;

import com.edu.renrentong.entity.TopicStatus;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.valrivel.common.exception.DataParseError;
import com.valrivel.common.utils.GsonUtil;

import java.util.List;

public class TopicStatusListParser extends BaseBjqParser<List<TopicStatus>> {

	private boolean hasmore;
	
	@Override
	public List<TopicStatus> parseData(JsonElement jsonElement) throws DataParseError {
		try {
			// The anonymous TypeToken subclass keeps the generic List<TopicStatus> type, so Gson
			// builds TopicStatus elements.
			TypeToken<List<TopicStatus>> token = new TypeToken<List<TopicStatus>>() {};
			List<TopicStatus> infoList = GsonUtil.fromJson(jsonElement, token);

			return infoList;
		} catch (Exception e) {
			e.printStackTrace();
			throw new DataParseError(e);
		}
	}

	@Override
	public List<TopicStatus> parseMap(JsonElement jsonElement) throws DataParseError {
		return null;
	}

}
