/*
 * Builds a Group of SnSendmessagelog from the public_no_messages array and keeps the sync time on
 * the Group. The school id comes from the first element of each message's content, which is itself
 * a JSON array held as a string.
 */
package com.edu.renrentong.parser;

import com.edu.renrentong.entity.Group;
import com.edu.renrentong.entity.SnSendmessagelog;
import com.edu.renrentong.util.StringUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class SnSendmessagelogParser extends
		AbstractParser<Group<SnSendmessagelog>> {
	private Group<SnSendmessagelog> p_msg;

	public SnSendmessagelogParser() {
		p_msg = null;
	}

	@Override
	public Group<SnSendmessagelog> parse(JSONObject json) {
		// A new Group is made on each call, so a failure partway through the array returns the
		// entries parsed before it rather than null.
		p_msg = new Group<SnSendmessagelog>();
		try {
			if (json.has("public_no_message_sync_at")) {
				String synctime = json.optString("public_no_message_sync_at");
				p_msg.setPublic_message_sync_at(synctime);
			}
			if (json.has("public_no_messages")) {
				JSONArray array = json.getJSONArray("public_no_messages");
				for (int i = 0; i < array.length(); i++) {
					JSONObject js = array.getJSONObject(i);
					// Entries without content are skipped. If content is not a JSON array string,
					// the JSONArray constructor throws and the remaining entries are dropped.
					if (js.has("content")) {
						SnSendmessagelog ssm = new SnSendmessagelog();
						ssm.setContent(js.optString("content"));
						ssm.setCreateTime(StringUtil.getDateFromStr(
								js.optString("created_at"), "yyyy-MM-dd HH:mm:ss"));
						// Both id and messageId take message_id, and optInt gives 0 when the key
						// is missing or not numeric.
						ssm.setId(js.optInt("message_id"));
						ssm.setMessageId(js.optInt("message_id"));
						JSONArray js1 = new JSONArray(js.optString("content"));
						if (js1.length() > 0) {
							JSONObject json1 = js1.getJSONObject(0);
							if (json1.has("schoolId"))
								ssm.setSchoolId(json1.optString("schoolId"));
						}

						ssm.setSenderId(js.optString("sender_id"));
						p_msg.add(ssm);
					}
				}
			}
			return p_msg;
		} catch (Exception e) {

			e.printStackTrace();
		}
		return p_msg;
	}

}
