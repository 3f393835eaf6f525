/*
 * Parses a single group JSON object into a FriendGroup. Every scalar field is set through
 * optString, so a missing key becomes an empty string rather than leaving the field untouched.
 * Members, when present, are parsed one by one with the JSONObject-based FriendParser and stored
 * as the group's friend list. Any failure becomes DataParseError.
 */
package com.edu.renrentong.api.parser;

import com.edu.renrentong.entity.Friend;
import com.edu.renrentong.entity.FriendGroup;
import com.edu.renrentong.entity.Group;
import com.valrivel.common.exception.DataParseError;
import com.valrivel.common.http.listener.Parser;

import org.json.JSONArray;
import org.json.JSONObject;

public class FriendGroupParser implements Parser<FriendGroup> {

	@Override
	public FriendGroup parse(String json) throws DataParseError {
		try {
			JSONObject jsonObject = new JSONObject(json);
			FriendGroup group = new FriendGroup();
			group.setGroupId(jsonObject.optString("id"));
			group.setGroupName(jsonObject.optString("name"));
			group.setCreatorId(jsonObject.optString("creator_id"));
			group.setMembersCount(jsonObject.optString("members_count"));
			group.setCreatedAt(jsonObject.optString("created_at"));
			group.setSave(jsonObject.optString("save"));
			group.setSetName(jsonObject.optString("set_name"));
			group.setHeaderImageUrl(jsonObject.optString("header_image_url"));
			// The group_type key feeds setUserType.
			group.setUserType(jsonObject.optString("group_type"));
			group.setSchool_id(jsonObject.optString("school_id"));
			group.setClass_id(jsonObject.optString("class_id"));
			group.setGrade_id(jsonObject.optString("grade_id"));
			if (jsonObject.has("members")) {
				// getJSONArray throws if members exists but is not an array, and the catch turns
				// that into DataParseError.
				JSONArray jsonArray = jsonObject.getJSONArray("members");
				Group<Friend> memberList = new Group<Friend>();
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
