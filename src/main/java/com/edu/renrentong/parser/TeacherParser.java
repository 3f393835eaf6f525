/*
 * Fills a Friend from one user-profile JSON object, unwrapping a nested "profile" object when
 * present. Each key is copied only if it is present, so absent keys leave the Friend's fields at
 * their defaults.
 */
package com.edu.renrentong.parser;

import com.edu.renrentong.entity.Friend;

import org.json.JSONObject;

/**
 * 解析 users_profile 中的一项用户资料（可包在 "profile" 里）：
 * {"id","name","real_name","user_type","school_id","sex","header_image_url","mobile","sign","subject"}
 */
public class TeacherParser extends AbstractParser<Friend> {

	@Override
	public Friend parse(JSONObject jsonObj) {
		Friend f = null;
		// Any failure, such as "profile" not being an object or a null input, is printed and
		// swallowed. The result is then null if the failure came before the Friend was created, or
		// a partly filled Friend otherwise.
		try {
			JSONObject object = jsonObj;
			if (jsonObj.has("profile")) {
				object = jsonObj.getJSONObject("profile");
			}
			f = new Friend();
			if (object.has("id")) {
				f.setUserId(object.getString("id"));
			}
			if (object.has("name")) {
				f.setRegisterName(object.getString("name"));
			}
			if (object.has("real_name")) {
				f.setRealName(object.getString("real_name"));
			}
			if (object.has("user_type")) {
				f.setType(object.getString("user_type"));
			}
			if (object.has("school_id")) {
				f.setSchool_id(object.getString("school_id"));
			}
			if (object.has("sex")) {
				f.setGender(object.getString("sex"));
			}
			if (object.has("header_image_url")) {
				f.setHeader_image_url(object.getString("header_image_url"));
			}
			if (object.has("mobile")) {
				f.setMobile(object.getString("mobile"));
			}
			if (object.has("sign")) {
				f.setSign(object.getString("sign"));
			}
			if (object.has("subject")) {
				f.subject = object.getString("subject");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return f;
	}
}
