/*
 * Reads leave approval states from {"msgs":[...]} into a list of LeaveStatus, one per element that
 * has a message_id, in array order. A reply without msgs gives an empty list. Any parse failure,
 * including an element that is not an object, becomes DataParseError.
 */
package com.edu.renrentong.api.parser;

import com.edu.renrentong.entity.LeaveStatus;
import com.edu.renrentong.util.StringUtil;
import com.valrivel.common.exception.DataParseError;
import com.valrivel.common.http.listener.Parser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 请假状态列表：{"msgs":[{"message_id":"..","status":1}]}（status 见 LeaveInfo：1 批假，2 驳回，
 * 3 销假）；没有 msgs 时为空列表，缺 message_id 的项跳过
 */
public class LeaveStatuParser implements Parser<List<LeaveStatus>> {

	@Override
	public List<LeaveStatus> parse(String str) throws DataParseError {
		try {
			JSONObject json = new JSONObject(str);
			List<LeaveStatus> list = new ArrayList<LeaveStatus>();
			if (json.has("msgs")) {
				JSONArray array = json.getJSONArray("msgs");
				for (int i = 0; i < array.length(); i++) {
					JSONObject item = array.getJSONObject(i);
					// An entry with no message_id cannot be matched to a leave and is skipped. For
					// example, [{"status":1},{"message_id":"a","status":2}] yields only the "a"
					// entry.
					if (!item.has("message_id")) {
						continue;
					}
					LeaveStatus status = new LeaveStatus();
					status.message_id = item.getString("message_id");
					// optString also accepts a numeric status such as 1 and hands the text "1" to
					// StringUtil.parseInt.
					status.status = StringUtil.parseInt(item.optString("status"));
					list.add(status);
				}
			}
			return list;
		} catch (Exception e) {
			e.printStackTrace();
			throw new DataParseError(e);
		}
	}
}
