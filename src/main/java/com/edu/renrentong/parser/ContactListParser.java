/*
 * Wraps the friends from a contacts response in an outer Group whose single element is a Group of
 * Friend, built by running each entry of normal_friends through FriendParser.
 */
package com.edu.renrentong.parser;

import com.edu.renrentong.entity.ApplicationEntity;
import com.edu.renrentong.entity.Friend;
import com.edu.renrentong.entity.FriendGroup;
import com.edu.renrentong.entity.Group;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContactListParser extends
		AbstractParser<Group<ApplicationEntity>> {

	@Override
	public Group<ApplicationEntity> parse(JSONObject jsonObj) {
		Group<ApplicationEntity> contacts = null;
		try {
			contacts = new Group<ApplicationEntity>();
			// parserFriends catches its own failures and returns the Group it has built so far, so
			// a missing normal_friends still adds one empty friend Group here.
			contacts.add(parserFriends(jsonObj));
		} catch (Exception e) {
			e.printStackTrace();
			contacts = null;
		}

		return contacts;
	}

	/**
	 * Parses each object in groups with FriendGroupParser. A missing groups key prints the error
	 * and returns an empty Group, and a failure partway through keeps the entries already added.
	 */
	private Group<FriendGroup> parserFriendsGroup(JSONObject jsonObj) {
		Group<FriendGroup> gp = null;
		try {
			gp = new Group<FriendGroup>();
			FriendGroupParser ugp = new FriendGroupParser();
			JSONArray jaGroups = jsonObj.getJSONArray("groups");
			for (int i = 0; i < jaGroups.length(); i++) {
				gp.add(ugp.parse(jaGroups.getJSONObject(i)));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return gp;
	}

	private Group<Friend> parserFriends(JSONObject jsonObj) {
		Group<Friend> friends = null;
		try {
			friends = new Group<Friend>();
			FriendParser fp = null;
			fp = new FriendParser();
			// getJSONArray throws when the key is missing or is not an array, and the catch then
			// returns whatever was collected, which is empty in that case.
			JSONArray jaFriends = jsonObj.getJSONArray("normal_friends");
			for (int i = 0; i < jaFriends.length(); i++) {
				friends.add(fp.parse(jaFriends.getJSONObject(i)));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return friends;
	}
}
