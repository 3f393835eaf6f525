/*
 * Builds a User from the "profile" object of a response. When "profile" is absent, the result is
 * null. Each known key is copied only when it is present, so missing keys leave the matching User
 * field untouched. Any JSON error is rethrown as DataParseError.
 */
package com.edu.renrentong.api.parser;

import com.edu.renrentong.entity.User;
import com.valrivel.common.exception.DataParseError;
import com.valrivel.common.http.listener.Parser;
import com.edu.renrentong.util.LogUtil;

import org.json.JSONObject;

public class UserParser implements Parser<User> {

	@Override
	public User parse(String data) throws DataParseError {
		try {
			JSONObject jsonObj = new JSONObject(data);
			User user = null;
			LogUtil.i("user data: "+data);
			if(jsonObj.has("profile")) {
				user = new User();
				// From here on, jsonObj refers to the nested profile, so every later key is read
				// from that object. If "profile" is not an object, the cast fails and the failure
				// becomes a DataParseError.
				jsonObj = (JSONObject) jsonObj.get("profile");
				if (jsonObj.has("id")) {
					// The JSON "id" key becomes the user id, and the keys "name", "sex" and
					// "verify_when_follow" are stored as registerName, gender and verifyState
					// further down.
					user.setUserId(jsonObj.getString("id"));
				}
				if (jsonObj.has("school_id")) {
					user.setSchool_id(jsonObj.getString("school_id"));
				}
				
				if (jsonObj.has("relation_account")) {
					user.setRelation_account(jsonObj.getString("relation_account"));
				}
				if (jsonObj.has("user_type")) {
					user.setType(jsonObj.getString("user_type"));
				}
				if (jsonObj.has("name")) {
					user.setRegisterName(jsonObj.getString("name"));
				}
				if (jsonObj.has("real_name")) {
					user.setRealName(jsonObj.getString("real_name"));
				}
				if (jsonObj.has("nick_name")) {
					user.setNickName(jsonObj.getString("nick_name"));
				}
				if (jsonObj.has("sex")) {
					
					user.setGender(jsonObj.getString("sex"));
				}
				if (jsonObj.has("header_image_url")) {
					user.setHeader_image_url(jsonObj.getString("header_image_url"));
				}
				if (jsonObj.has("mobile")) {
					user.setMobile(jsonObj.getString("mobile"));
				}
				if (jsonObj.has("sign")) {
					user.setSign(jsonObj.getString("sign"));
				}
				if (jsonObj.has("verify_when_follow")) {
					user.setVerifyState(jsonObj.getString("verify_when_follow"));
				}

				if (jsonObj.has("permission_level")) {
					user.setPermissionLevel(jsonObj.getString("permission_level"));
				}
				
				if (jsonObj.has("area_id")) {
					user.setArea_id(jsonObj.getString("area_id"));
				}
				if (jsonObj.has("subject")) {
					user.setSubject(jsonObj.getString("subject"));
				}
				if (jsonObj.has("email")) {
					user.setEmail(jsonObj.getString("email"));
				}
			}
			return user;
		} catch (Exception e) {
			e.printStackTrace();
			throw new DataParseError(e);
		}
	}

}
