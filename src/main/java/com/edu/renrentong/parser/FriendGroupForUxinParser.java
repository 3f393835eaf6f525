/*
 * Maps one group object onto a FriendGroup, copying each key only when has reports it present, and
 * turns a members array into a Group of Friend through FriendParser. Unlike FriendGroupParser, an
 * absent key leaves that field unset instead of setting it to an empty string.
 */
package com.edu.renrentong.parser;

import com.edu.renrentong.entity.Friend;
import com.edu.renrentong.entity.FriendGroup;
import com.edu.renrentong.entity.Group;

import org.json.JSONArray;
import org.json.JSONObject;

public class FriendGroupForUxinParser extends AbstractParser<FriendGroup> {

	/**
	 * Replaced at the start of every call, so each parse returns a new FriendGroup even though the
	 * reference lives on the instance.
	 */
	private FriendGroup g;

	@Override
	public FriendGroup parse(JSONObject jsonObj) {
		// Any JSONException stops the copying at that key, for example when members is not an
		// array, and the catch still returns g with the fields set before it.
		try {
			g = new FriendGroup();
			if (jsonObj.has("id")) {
				g.setGroupId(jsonObj.getString("id"));
			}
			if (jsonObj.has("school_id")) {
				g.setSchool_id(jsonObj.getString("school_id"));
			}
			if (jsonObj.has("group_type")) {
				g.setUserType(jsonObj.getString("group_type"));
			}
			if (jsonObj.has("class_id")) {
				g.setClass_id(jsonObj.getString("class_id"));
			}
			if (jsonObj.has("grade_id")) {
				g.setGrade_id(jsonObj.getString("grade_id"));
			}
			if (jsonObj.has("name")) {
				g.setGroupName(jsonObj.getString("name"));
			}
			if (jsonObj.has("creator_id")) {
				g.setCreatorId(jsonObj.getString("creator_id"));
			}
			if (jsonObj.has("members_count")) {
				g.setMembersCount(jsonObj.getString("members_count"));
			}
			if (jsonObj.has("created_at")) {
				g.setCreatedAt(jsonObj.getString("created_at"));
			}
			if (jsonObj.has("save")) {
				g.setSave(jsonObj.getString("save"));
			}
			if (jsonObj.has("set_name")) {
				g.setSetName(jsonObj.getString("set_name"));
			}
			if (jsonObj.has("header_image_url")) {
				g.setHeaderImageUrl(jsonObj.getString("header_image_url"));
			}
			// A members array becomes the group's friend list. If any element is not an object,
			// the loop aborts and setFriends is never called.
			if (jsonObj.has("members")) {// json数组
				JSONArray arr = jsonObj.getJSONArray("members");
				Group<Friend> gp = new Group<Friend>();
				FriendParser parser = new FriendParser();
				for (int i = 0; i < arr.length(); i++) {
					gp.add(parser.parse(arr.getJSONObject(i)));
				}
				g.setFriends(gp);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return g;
	}
}
