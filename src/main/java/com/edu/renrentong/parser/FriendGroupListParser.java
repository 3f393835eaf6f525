/*
 * Turns the groups array of a response into a Group of FriendGroup, with one FriendGroupParser
 * result per element in array order.
 */
package com.edu.renrentong.parser;

import com.edu.renrentong.entity.FriendGroup;
import com.edu.renrentong.entity.Group;

import org.json.JSONArray;
import org.json.JSONObject;

public class FriendGroupListParser extends AbstractParser<Group<FriendGroup>> {
	/**
	 * Set only when groups is present, so otherwise the previous call's Group, or null on the
	 * first call, is returned.
	 */
	private Group<FriendGroup> gp;

	@Override
	public Group<FriendGroup> parse(JSONObject jsonObj) {
		try {
			if (jsonObj.has("groups")) {
				JSONArray jsonArray = jsonObj.getJSONArray("groups");
				FriendGroupParser parser = new FriendGroupParser();
				gp = new Group<FriendGroup>();
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject json = jsonArray.getJSONObject(i);
					gp.add(parser.parse(json));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return gp;
	}
}
