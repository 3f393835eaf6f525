/*
 * Reads the groups array nested inside a groups_profile object and parses each element with
 * FriendGroupParser into a Group of FriendGroup.
 */
package com.edu.renrentong.parser;

import com.edu.renrentong.entity.FriendGroup;
import com.edu.renrentong.entity.Group;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupPubAllListParser extends AbstractParser<Group<FriendGroup>> {
	private Group<FriendGroup> gp;

	@Override
	public Group<FriendGroup> parse(JSONObject jsonObj) {
		try {

			// Both levels are checked with has. If either key is missing, gp is not rebuilt and
			// holds the previous call's result, or null.
			if (jsonObj.has("groups_profile")) {

				JSONObject jsonObject = jsonObj.getJSONObject("groups_profile");
				if (jsonObject.has("groups")) {
					JSONArray jsonArray = jsonObject.getJSONArray("groups");
					FriendGroupParser parser = new FriendGroupParser();
					gp = new Group<FriendGroup>();
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject json = jsonArray.getJSONObject(i);
						gp.add(parser.parse(json));
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return gp;
	}
}
