/*
 * Merges the pulled one-to-one, group and subscription messages into a single list on a
 * MessageGroupInfo. The three sync markers are stored separately. Each array element goes through
 * MessageParser, and the result is forced to incoming and unread, with the receivers text added
 * when present. The list is set even when empty. Any failure becomes DataParseError.
 */
package com.edu.renrentong.api.parser;

import com.edu.renrentong.entity.Message;
import com.edu.renrentong.entity.MessageGroupInfo;
import com.edu.renrentong.parser.MessageParser;
import com.valrivel.common.exception.DataParseError;
import com.valrivel.common.http.listener.Parser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 拉取推送消息（单聊、群聊、订阅）的返回：
 * {"p2p_message_sync_at","p2p_messages":[..],"group_message_sync_at","group_messages":[..],
 * "public_message_sync_at","public_messages":[..]}，各键都可省略。
 * 每条消息按 MessageParser 的格式读（sender_id, receiver_id, receiver_type, group_id,
 * message_id, message_type, text, picture, audio, created_at），另读 receivers；
 * 读到的消息都是收到的未读消息。
 */
public class MessageGroupParser implements Parser<MessageGroupInfo> {

	/**
	 * Arrays are read in this order, so the merged list holds all one-to-one messages first, then
	 * group messages, then subscription messages.
	 */
	private static final String[] LIST_KEYS = {"p2p_messages", "group_messages", "public_messages"};

	@Override
	public MessageGroupInfo parse(String str) throws DataParseError {
		try {
			JSONObject json = new JSONObject(str);
			MessageGroupInfo info = new MessageGroupInfo();
			if (json.has("p2p_message_sync_at")) {
				info.p2p_message_sync_at = json.getString("p2p_message_sync_at");
			}
			if (json.has("group_message_sync_at")) {
				info.group_message_sync_at = json.getString("group_message_sync_at");
			}
			if (json.has("public_message_sync_at")) {
				info.public_message_sync_at = json.getString("public_message_sync_at");
			}
			List<Message> msgList = new ArrayList<Message>();
			// One MessageParser instance serves all three arrays.
			MessageParser parser = new MessageParser();
			for (String key : LIST_KEYS) {
				if (!json.has(key)) {
					continue;
				}
				JSONArray array = json.getJSONArray(key);
				for (int i = 0; i < array.length(); i++) {
					JSONObject item = array.getJSONObject(i);
					// MessageParser works on the JSONObject itself. Null results are skipped
					// before any field is set.
					Message msg = parser.parse(item);
					if (msg == null) {
						continue;
					}
					// These flags overwrite whatever MessageParser set: every pulled message
					// counts as received and not yet read.
					msg.is_come = 1;
					msg.is_read = 0;
					if (item.has("receivers")) {
						msg.receivers = item.getString("receivers");
					}
					msgList.add(msg);
				}
			}
			info.setMsgList(msgList);
			return info;
		} catch (Exception e) {
			e.printStackTrace();
			throw new DataParseError(e);
		}
	}
}
