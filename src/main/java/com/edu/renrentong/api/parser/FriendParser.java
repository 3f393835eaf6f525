/*
 * Converts a user profile JSON string into a Friend. The string may be the profile itself or a
 * wrapper whose profile key holds it. parse unwraps that key and hands the object to parseFriend,
 * which copies each known key only when present. Errors at either step are reported as
 * DataParseError.
 */
package com.edu.renrentong.api.parser;

import com.edu.renrentong.entity.Friend;
import com.valrivel.common.exception.DataParseError;
import com.valrivel.common.http.listener.Parser;

import org.json.JSONObject;

public class FriendParser implements Parser<Friend> {

	/**
	 * The Friend is created for every profile, and "school_id" is set only when present.
	 * getString stores numeric values in string form.
	 */
	private Friend parseFriend(JSONObject json) throws DataParseError {
		Friend user = new Friend();
		try {
			if (json.has("school_id")) {
				user.setSchool_id(json.getString("school_id"));
			}
			if (json.has("user_type")) {
				user.setType(json.getString("user_type"));
			}
			if (json.has("id")) {
				user.setUserId(json.getString("id"));
			}
			if (json.has("sex")) {
				user.setGender(json.getString("sex"));
			}
			if (json.has("real_name")) {
				user.setRealName(json.getString("real_name"));
			}
			if (json.has("name")) {
				user.setRegisterName(json.getString("name"));
			}
			if (json.has("header_image_url")) {
				user.setHeader_image_url(json.getString("header_image_url"));
			}
			if (json.has("sign")) {
				user.setSign(json.getString("sign"));
			}
			if (json.has("subject")) {
				// subject is assigned directly to the field rather than through a setter.
				user.subject = json.getString("subject");
			}

		} catch (Exception e) {
			e.printStackTrace();
			throw new DataParseError(e);
		}
		return user;
	}

	@Override
	public Friend parse(String json) throws DataParseError {
		try {
			JSONObject respone = new JSONObject(json);
			Friend friend = null;
			// Unwrapping is optional: {"profile":{"id":"7"}} and {"id":"7"} both yield a Friend
			// whose userId is "7".
			if (respone.has("profile")) {
				respone = respone.getJSONObject("profile");
			}
			friend = parseFriend(respone);
			return friend;
		} catch (Exception e) {
			e.printStackTrace();
			throw new DataParseError(e);
		}
	}
}
