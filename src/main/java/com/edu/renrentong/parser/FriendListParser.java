/*
 * Collects Friend entries from a friends array or a data array, parsing each element with
 * FriendParser.
 */
package com.edu.renrentong.parser;

import com.edu.renrentong.entity.Friend;
import com.edu.renrentong.entity.Group;

import org.json.JSONArray;
import org.json.JSONObject;

public class FriendListParser extends AbstractParser<Group<Friend>> {
	private Group<Friend> friends;

	@Override
	public Group<Friend> parse(JSONObject jsonObj) {
		try {
			if (jsonObj.has("friends")) {
				friends = new Group<Friend>();
				FriendParser parser = new FriendParser();
				JSONArray jsonArray = jsonObj.getJSONArray("friends");
				for (int i = 0; i < jsonArray.length(); i++) {
					friends.add(parser.parse(jsonArray.getJSONObject(i)));
				}
			}
			// When both keys exist, data wins, because a fresh Group replaces the one built from
			// friends. With neither key, the previous call's result, or null, comes back.
			if (jsonObj.has("data")) {
				friends = new Group<Friend>();
				FriendParser parser = new FriendParser();
				JSONArray jsonArray = jsonObj.getJSONArray("data");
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
