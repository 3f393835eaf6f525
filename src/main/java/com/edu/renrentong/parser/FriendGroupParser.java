/*
 * Builds one FriendGroup from a group object using optString, so a missing key becomes an empty
 * string, and teaching defaults to "0". Groups of type GG get a class label appended to their name
 * based on teaching. A members array is parsed into friends with FriendParser.
 */
package com.edu.renrentong.parser;

import com.edu.renrentong.entity.Friend;
import com.edu.renrentong.entity.FriendGroup;
import com.edu.renrentong.entity.Group;

import org.json.JSONArray;
import org.json.JSONObject;

public class FriendGroupParser extends AbstractParser<FriendGroup> {

	private FriendGroup g;

	@Override
	public FriendGroup parse(JSONObject jsonObj) {
		try {
			g = new FriendGroup();
			g.setGroupId(jsonObj.optString("id"));
			g.setGroupName(jsonObj.optString("name"));
			g.setCreatorId(jsonObj.optString("creator_id"));
			g.setMembersCount(jsonObj.optString("members_count"));
			g.setCreatedAt(jsonObj.optString("created_at"));
			g.setSave(jsonObj.optString("save"));
			g.setSetName(jsonObj.optString("set_name"));
			g.setHeaderImageUrl(jsonObj.optString("header_image_url"));
			g.setUserType(jsonObj.optString("group_type"));
			g.setSchool_id(jsonObj.optString("school_id"));
			g.setClass_id(jsonObj.optString("class_id"));
			g.setGrade_id(jsonObj.optString("grade_id"));
			g.teacher_in_charge = jsonObj.optString("teacher_in_charge");
			g.yjt_group_id = jsonObj.optString("yjt_group_id");
			g.setTeaching(jsonObj.optString("teaching", "0"));

			// 特殊处理
			if ("GG".equals(g.getUserType())) {
				// teaching "1" selects the taught-class label, and any other value, including the
				// "0" default, selects the child's-class label; for example, GG named "3A" with no
				// teaching key gets the second suffix.
				if ("1".equals(g.getTeaching())) {
					g.setGroupName(g.getGroupName() + "(所教班级)");
				} else {
					g.setGroupName(g.getGroupName() + "(孩子所在班级)");
				}
			}

			// Only a present members key sets friends. getJSONArray still throws if members is not
			// an array, and g keeps every field set above.
			if (jsonObj.has("members")) {// json数组
				JSONArray jsonArray = jsonObj.getJSONArray("members");

				Group<Friend> gp = new Group<Friend>();
				FriendParser parser = new FriendParser();
				for (int i = 0; i < jsonArray.length(); i++) {
					gp.add(parser.parse(jsonArray.getJSONObject(i)));
				}
				g.setFriends(gp);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return g;
	}

}
