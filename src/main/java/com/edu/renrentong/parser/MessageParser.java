package com.edu.renrentong.parser;

import android.text.TextUtils;

import com.edu.renrentong.entity.Message;
import com.edu.renrentong.util.StringUtil;

import org.json.JSONObject;

public class MessageParser extends AbstractParser<Message> {
	private Message msg;

	public MessageParser() {
		msg = null;
	}

	@Override
	public Message parse(JSONObject jsonObj) {
		try {
			// Each call builds a new Message. On an exception null is returned instead of the
			// partly filled message.
			msg = new Message();
			if (jsonObj.has("sender_id")) {// 发送者id
				msg.sender_id = jsonObj.getString("sender_id");
			}
			if (jsonObj.has("sender_type")) {// 发送者类型
				msg.setSend_state(StringUtil.parseInt(jsonObj
						.getString("sender_type")));
			}
			if (jsonObj.has("receiver_id")) {// 接收者id
				msg.receiver_id = jsonObj.getString("receiver_id");
			}
			if (jsonObj.has("receiver_type")) {// 接收者类型
				msg.receiver_type = StringUtil.parseInt(jsonObj
						.getString("receiver_type"));
			}
			// Any group_id forces receiver_type to 1, overriding a parsed receiver_type because
			// this check runs later.
			if (jsonObj.has("group_id")) {// 群组id
				msg.group_id = jsonObj.getString("group_id");
				msg.receiver_type = 1;
			}
			if (jsonObj.has("message_id")) {// 消息id
				msg.message_id = jsonObj.getString("message_id");
			}
			if (jsonObj.has("message_type")) {// 消息类型
				msg.message_type = StringUtil.parseInt(jsonObj
						.getString("message_type"));
			}
			if (jsonObj.has("text")) {// 消息
				msg.content = jsonObj.getString("text");
			}
			if (jsonObj.has("picture")) {// 图片消息
				// "picture" is JSON inside a string and is parsed a second time. An empty string
				// skips it, and bad JSON ends parsing and null is returned.
				String picStr = jsonObj.getString("picture");
				if (!TextUtils.isEmpty(picStr)) {
					JSONObject jsonObject = new JSONObject(picStr);
					if (jsonObject != null) {
						if (jsonObject.has("thumb_image_url")) {
							msg.thumb_image_url = jsonObject
									.getString("thumb_image_url");
						}
					}
					if (jsonObject != null) {
						if (jsonObject.has("source_image_url")) {
							msg.source_image_url = jsonObject
									.getString("source_image_url");
						}
					}
				}
			}
			if (jsonObj.has("audio")) {// 音频
				msg.audio_path = jsonObj.getString("audio");
			}
			if (jsonObj.has("created_at")) {// 消息发送的时间
				msg.created_at = jsonObj.getString("created_at");// 消息发送的时间
			}
		} catch (Exception e) {
			e.printStackTrace();
			msg = null;
		}

		return msg;
	}
}
