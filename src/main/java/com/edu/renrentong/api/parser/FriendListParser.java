/*
 * Parses a response whose users_profile array lists user profiles. Each element becomes a Friend
 * through TeacherParser, in array order, and without that key the result is null.
 */
package com.edu.renrentong.api.parser;

import com.edu.renrentong.entity.Friend;
import com.edu.renrentong.entity.Group;
import com.edu.renrentong.parser.TeacherParser;
import com.valrivel.common.exception.DataParseError;
import com.valrivel.common.http.listener.Parser;

import org.json.JSONArray;
import org.json.JSONObject;

public class FriendListParser implements Parser<Group<Friend>> {

	@Override
	public Group<Friend> parse(String json) throws DataParseError {

		try {
			JSONObject respone = new JSONObject(json);
			Group<Friend> group = null;
			if (respone.has("users_profile")) {
				group = new Group<Friend>();
				TeacherParser parser = new TeacherParser();
				JSONArray friendsItem = respone.getJSONArray("users_profile");
				for (int i = 0; i < friendsItem.length(); i++) {
					group.add(parser.parse(friendsItem.getJSONObject(i)));
				}
			}
			return group;
		} catch (Exception e) {
			// A failure in the JSON or in any single element aborts the whole list with
			// DataParseError; no partial list is returned.
			e.printStackTrace();
			throw new DataParseError(e);
		}
	}
}
