/*
 * Builds one FriendGroup from a JSON object, copying each known key only when it is present, so
 * absent keys leave the group's initial values. Member profiles under members are each parsed by
 * the JSONObject-based FriendParser from com.edu.renrentong.parser and collected in array order
 * into a Group. Any JSON or member parse error becomes DataParseError.
 */
package com.edu.renrentong.api.parser;

import com.edu.renrentong.entity.Friend;
import com.edu.renrentong.entity.FriendGroup;
import com.edu.renrentong.entity.Group;
import com.valrivel.common.exception.DataParseError;
import com.valrivel.common.http.listener.Parser;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 解析添加到u信好友之后返回的数据
 */
public class FriendGroupForUxinParser implements Parser<FriendGroup> {

	@Override
	public FriendGroup parse(String json) throws DataParseError {
		try {
			JSONObject jsonObject = new JSONObject(json);
			FriendGroup group = new FriendGroup();
			if (jsonObject.has("id")) {
				group.setGroupId(jsonObject.getString("id"));
			}

			if (jsonObject.has("school_id")) {
				group.setSchool_id(jsonObject.getString("school_id"));
			}

			if (jsonObject.has("class_id")) {
				group.setClass_id(jsonObject.getString("class_id"));
			}

			if (jsonObject.has("grade_id")) {
				group.setGrade_id(jsonObject.getString("grade_id"));
			}

			if (jsonObject.has("name")) {
				group.setGroupName(jsonObject.getString("name"));
			}

			if (jsonObject.has("creator_id")) {
				group.setCreatorId(jsonObject.getString("creator_id"));
			}

			if (jsonObject.has("members_count")) {
				group.setMembersCount(jsonObject.getString("members_count"));
			}

			if (jsonObject.has("created_at")) {
				group.setCreatedAt(jsonObject.getString("created_at"));
			}

			if (jsonObject.has("save")) {
				group.setSave(jsonObject.getString("save"));
			}

			if (jsonObject.has("set_name")) {
				group.setSetName(jsonObject.getString("set_name"));
			}

			if (jsonObject.has("header_image_url")) {
				group.setHeaderImageUrl(jsonObject
						.getString("header_image_url"));
			}

			// Without a members key setFriends is never called, so the group keeps whatever friend
			// list FriendGroup starts with.
			if (jsonObject.has("members")) {
				JSONArray jsonArray = jsonObject.getJSONArray("members");

				Group<Friend> memberList = new Group<Friend>();
				// This FriendParser is the class in com.edu.renrentong.parser, not the same-named
				// parser in this package; it is handed a JSONObject, not a string.
				com.edu.renrentong.parser.FriendParser parser = new com.edu.renrentong.parser.FriendParser();
				for (int i = 0; i < jsonArray.length(); i++) {
					memberList.add(parser.parse(jsonArray.getJSONObject(i)));
				}

				group.setFriends(memberList);
			}

			return group;
		} catch (Exception e) {
			e.printStackTrace();
			throw new DataParseError(e);
		}

	}

}
