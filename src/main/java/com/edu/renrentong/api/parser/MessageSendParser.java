/*
 * Turns the reply to sending or forwarding a message into a Message marked as one's own, read and
 * successfully sent. It returns null when there is no message_id. Simple keys are copied only when
 * present. picture may be a nested object or a string holding one, and only its two URL keys are
 * read. Any failure, including a picture string that is not valid JSON, is wrapped in
 * DataParseError.
 */
package com.edu.renrentong.api.parser;

import android.text.TextUtils;

import com.edu.renrentong.entity.Message;
import com.edu.renrentong.util.StringUtil;
import com.valrivel.common.exception.DataParseError;
import com.valrivel.common.http.listener.Parser;

import org.json.JSONObject;

/**
 * 发送（转发）消息的返回：
 * {"sender_id","receiver_id","receiver_type","group_id","message_id","message_type","text",
 * "picture":{"thumb_image_url","source_image_url"},"audio","created_at"}。
 * picture 可以是对象，也可以是对象的 JSON 字符串。没有 message_id 时返回 null。
 */
public class MessageSendParser implements Parser<Message> {

	@Override
	public Message parse(String str) throws DataParseError {
		try {
			JSONObject jsonObj = new JSONObject(str);
			if (!jsonObj.has("message_id")) {
				return null;
			}
			Message msg = new Message();
			// 自己发出的消息：已读、非接收、发送成功
			msg.is_come = 0;
			msg.is_read = 1;
			msg.send_state = 1;
			msg.message_id = jsonObj.getString("message_id");
			if (jsonObj.has("sender_id")) {
				msg.sender_id = jsonObj.getString("sender_id");
			}
			if (jsonObj.has("receiver_id")) {
				msg.receiver_id = jsonObj.getString("receiver_id");
			}
			if (jsonObj.has("receiver_type")) {
				msg.receiver_type = StringUtil.parseInt(jsonObj.getString("receiver_type"));
			}
			// group_id is taken only when present, non-null and non-empty. Otherwise msg.group_id
			// keeps its default, so an empty server value never overwrites it.
			if (jsonObj.has("group_id") && !jsonObj.isNull("group_id")) {
				String groupId = jsonObj.getString("group_id");
				if (!TextUtils.isEmpty(groupId)) {
					msg.group_id = groupId;
				}
			}
			if (jsonObj.has("message_type")) {
				msg.message_type = StringUtil.parseInt(jsonObj.getString("message_type"));
			}
			if (jsonObj.has("text")) {
				msg.content = jsonObj.getString("text");
			}
			if (jsonObj.has("picture")) {
				// The type of the picture value decides how it is read: a JSONObject is used
				// directly, and a non-empty String is parsed. Any other value, such as JSON null
				// or a number, leaves picture null and both image URLs unset.
				Object pic = jsonObj.get("picture");
				JSONObject picture = null;
				if (pic instanceof JSONObject) {
					picture = (JSONObject) pic;
				} else if (pic instanceof String && !TextUtils.isEmpty((String) pic)) {
					// For example, "{\"thumb_image_url\":\"t.jpg\"}" sets thumb_image_url to
					// "t.jpg" and leaves source_image_url untouched.
					picture = new JSONObject((String) pic);
				}
				if (picture != null) {
					if (picture.has("thumb_image_url")) {
						msg.thumb_image_url = picture.getString("thumb_image_url");
					}
					if (picture.has("source_image_url")) {
						msg.source_image_url = picture.getString("source_image_url");
					}
				}
			}
			if (jsonObj.has("audio")) {
				// The audio value is stored as audio_path exactly as the server sent it.
				msg.audio_path = jsonObj.getString("audio");
			}
			if (jsonObj.has("created_at")) {
				msg.created_at = jsonObj.getString("created_at");
			}
			return msg;
		} catch (Exception e) {
			e.printStackTrace();
			throw new DataParseError(e);
		}
	}
}
