/*
 * Builds the detail of a homework or notice by feeding each element of msgs to
 * HWCircleCommentParser and each element of likes to HWCircleLikeParser. The results are collected
 * into the detail's comment and like lists in array order. Either key may be missing, which leaves
 * that list as HomeWorkDetail created it. A DataParseError from a sub-parser passes through
 * unchanged; any other failure is wrapped in one.
 */
package com.edu.renrentong.api.parser;

import com.edu.renrentong.entity.HomeWorkDetail;
import com.edu.renrentong.entity.ThemeComment;
import com.edu.renrentong.entity.ThemeLike;
import com.valrivel.common.exception.DataParseError;
import com.valrivel.common.http.listener.Parser;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 作业/通知详情：{"msgs":[评论],"likes":[赞]}，两键都可省略。
 * 评论项按 HWCircleCommentParser 读（parise_id, message_id, user_id, create_at, content,
 * relation_id, relation_user_id），赞按 HWCircleLikeParser 读（parise_id, message_id, user_id,
 * create_at）。
 */
public class HomeWorkParser implements Parser<HomeWorkDetail> {

	@Override
	public HomeWorkDetail parse(String str) throws DataParseError {
		try {
			JSONObject json = new JSONObject(str);
			HomeWorkDetail detail = new HomeWorkDetail();
			if (json.has("msgs")) {
				JSONArray array = json.getJSONArray("msgs");
				// One comment parser is reused for every element of the array.
				HWCircleCommentParser commentParser = new HWCircleCommentParser();
				for (int i = 0; i < array.length(); i++) {
					// Each element is serialized back to a string because the sub-parser takes raw
					// text. An element that is not an object throws and is wrapped in
					// DataParseError below.
					ThemeComment comment = commentParser.parse(array.getJSONObject(i).toString());
					// An item the sub-parser rejects with null is dropped, not added as a gap.
					if (comment != null) {
						detail.commentList.add(comment);
					}
				}
			}
			if (json.has("likes")) {
				JSONArray array = json.getJSONArray("likes");
				HWCircleLikeParser likeParser = new HWCircleLikeParser();
				for (int i = 0; i < array.length(); i++) {
					ThemeLike like = likeParser.parse(array.getJSONObject(i).toString());
					if (like != null) {
						detail.likeList.add(like);
					}
				}
			}
			return detail;
		} catch (DataParseError e) {
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			throw new DataParseError(e);
		}
	}
}
