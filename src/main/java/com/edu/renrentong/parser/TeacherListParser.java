/*
 * Parses the users_profile array into a Group of Friend, with one TeacherParser result per
 * element.
 */
package com.edu.renrentong.parser;

import com.edu.renrentong.entity.Friend;
import com.edu.renrentong.entity.Group;

import org.json.JSONArray;
import org.json.JSONObject;

public class TeacherListParser extends AbstractParser<Group<Friend>> {
	private Group<Friend> friends;

	@Override
	public Group<Friend> parse(JSONObject jsonObj) {
		try {
			// Without users_profile the field is not reset, so the previous call's Group, or null,
			// is returned.
			if (jsonObj.has("users_profile")) {
				friends = new Group<Friend>();
				TeacherParser parser = new TeacherParser();
				JSONArray jsonArray = jsonObj.getJSONArray("users_profile");
				for (int i = 0; i < jsonArray.length(); i++) {
					friends.add(parser.parse(jsonArray.getJSONObject(i)));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return friends;
	}
}
