/*
 * Deserializes a topic feed into TopicInfo and then prepares each topic for display. Each topic
 * gets a string id, a like count, a compact timestamp, attachments built from its image URLs and a
 * JSON copy of those attachments. parseMap reads only the "more2" flag into hasmore and returns
 * null.
 */
package com.edu.renrentong.api.parser;

import com.edu.renrentong.entity.Topic;
import com.edu.renrentong.entity.TopicAttach;
import com.edu.renrentong.entity.TopicInfo;
import com.edu.renrentong.util.DateUtil;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.valrivel.common.exception.DataParseError;
import com.valrivel.common.utils.GsonUtil;

import java.util.ArrayList;
import java.util.List;

public class TopicInfoParser extends BaseBjqParser<TopicInfo> {
	
	/**
	 * Holds the last "more2" value seen by parseMap and stays false if that key never appears.
	 */
	private boolean hasmore;
	
	@Override
	public TopicInfo parseData(JsonElement jsonElement) throws DataParseError {
		try {
			TypeToken<TopicInfo> token = new TypeToken<TopicInfo>() {};
			TopicInfo topicInfo = GsonUtil.fromJson(jsonElement, token);
			// Topics are prepared only when TopicInfo reports content, so doingList is iterated
			// only in that case.
			if (topicInfo != null && topicInfo.hasContent()) {
				for (Topic topic : topicInfo.doingList) {
					topic.id = String.valueOf(topic.doingId);
					// The like count is the size of likeList, or 0 when the list is absent.
					topic.liked = topic.likeList != null ? topic.likeList.size() : 0;
					// This rewrites the time from the "yyyy-MM-dd HH:mm:ss" form to the compact
					// "yyyyMMddHHmmss" form.
					String dataStr = DateUtil.dateConvert(topic.doingAddTime, 
							"yyyy-MM-dd HH:mm:ss", "yyyyMMddHHmmss");
					topic.doingAddTime = dataStr;
					
					if (topic.imageList != null && topic.imageList.size() > 0) {
						// A non-empty imageList replaces any attachList that came from the JSON.
						// Each URL becomes an attachment whose source and thumb are the same URL.
						topic.attachList = new ArrayList<TopicAttach>();
						for (String image : topic.imageList) {
							TopicAttach attachItem = new TopicAttach();
							attachItem.setSource(image);
							attachItem.thumb = image;
							topic.attachList.add(attachItem);
						}
					}
					
					// This also serializes an attachList that came straight from the JSON.
					// attachListJson stays unset when there are no attachments.
					if (topic.attachList != null) {
						TypeToken<List<TopicAttach>> attachToken = new TypeToken<List<TopicAttach>>() {};
						topic.attachListJson = GsonUtil.toJson(topic.attachList, attachToken.getType());
					}
				}
			}
			return topicInfo;
		} catch (Exception e) {
			e.printStackTrace();
			throw new DataParseError(e);
		}
	}

	@Override
	public TopicInfo parseMap(JsonElement jsonElement) throws DataParseError {
		try {
			// Parse errors here are only printed, so a malformed "more2" leaves hasmore unchanged
			// and never fails the request.
			if (jsonElement.getAsJsonObject().has("more2")) {
				hasmore = jsonElement.getAsJsonObject().get("more2").getAsBoolean();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
