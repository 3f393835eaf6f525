/*
 * Builds a Friend from a user object, reading the nested profile object when present and the
 * object itself otherwise. Missing keys become empty strings through optString.
 */
package com.edu.renrentong.parser;

import com.edu.renrentong.entity.Friend;

import org.json.JSONObject;

public class FriendParser extends AbstractParser<Friend> {

	@Override
	public Friend parse(JSONObject jsonObj) {
		Friend f = null;
		try {
			// getJSONObject throws if profile is not an object, and the catch then returns null
			// rather than falling back to the outer object.
			if (jsonObj.has("profile")) {
				JSONObject object = jsonObj.getJSONObject("profile");
				f = parseFriend(object);
			} else {
				f = parseFriend(jsonObj);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return f;
	}

	private Friend parseFriend(JSONObject object) {
		Friend f = null;

		try {
			f = new Friend();
			f.setSchool_id(object.optString("school_id"));
			f.setType(object.optString("user_type"));
			f.setUserId(object.optString("id"));
			f.setGender(object.optString("sex"));
			f.setRealName(object.optString("real_name"));
			f.setRegisterName(object.optString("name"));
			f.setHeader_image_url(object.optString("header_image_url"));
			f.setMobile(object.optString("mobile"));
			f.setSign(object.optString("sign"));
		} catch (Exception e) {
			e.printStackTrace();
			f = null;
		}

		return f;
	}
}
