/*
 * Parses a response holding a groups array into a Group of FriendGroup. Each element is handed to
 * the JSONObject-based FriendGroupParser from com.edu.renrentong.parser, and the array order is
 * kept.
 */
package com.edu.renrentong.api.parser;

import com.edu.renrentong.entity.FriendGroup;
import com.edu.renrentong.entity.Group;
import com.valrivel.common.exception.DataParseError;
import com.valrivel.common.http.listener.Parser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendGroupListParser implements Parser<Group<FriendGroup>> {

	@Override
	public Group<FriendGroup> parse(String json) throws DataParseError {
		try {
			JSONObject jsonObject = new JSONObject(json);
			// Stays null when the groups key is absent, so callers get null rather than an empty
			// Group; an empty array gives an empty Group.
			Group<FriendGroup> groups = null;
			if (jsonObject.has("groups")) {
				JSONArray jsonArray = jsonObject.getJSONArray("groups");
				JSONObject jso = null;
				com.edu.renrentong.parser.FriendGroupParser groupParser = new com.edu.renrentong.parser.FriendGroupParser();
				groups = new Group<FriendGroup>();
				for (int i = 0; i < jsonArray.length(); i++) {
					jso = jsonArray.getJSONObject(i);
					groups.add(groupParser.parse(jso));
				}

			}
			return groups;
		} catch (JSONException e) {
			throw new DataParseError(e);
		}
	}

}
