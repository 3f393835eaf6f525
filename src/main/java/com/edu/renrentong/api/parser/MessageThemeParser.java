/*
 * Maps one message theme JSON object onto MessageTheme, mostly one key to one field of the same
 * name. Text fields go through optText, so an absent key and a JSON null both give null. Numeric
 * fields go through StringUtil.parseInt on that text. A few fields accept a second key name. The
 * body is then split by readText into plain text and attachments. The parser returns null when
 * neither id nor message_id has a value, and wraps any failure in DataParseError.
 */
package com.edu.renrentong.api.parser;

import android.text.TextUtils;

import com.edu.renrentong.entity.AttachDescription;
import com.edu.renrentong.entity.MessageTheme;
import com.edu.renrentong.util.StringUtil;
import com.google.gson.reflect.TypeToken;
import com.valrivel.common.exception.DataParseError;
import com.valrivel.common.http.listener.Parser;
import com.valrivel.common.utils.GsonUtil;

import java.util.List;

import org.json.JSONObject;

/**
 * 一条消息主题（作业、通知、请假……），即 hw_msgs 的一项或提交作业的返回。
 * 键名与 MessageTheme 的字段相同：id, message_id, class_id, parent_id, create_at（或 created_at）,
 * message_type, sender_id, receiver_id, receivers（或 recivers）, message_source, leave_status,
 * is_marking, is_excellent, is_submit, is_release, is_all_post_read, is_post_read, statu,
 * like_num, reply_num, no_read_num, subject, cost_time；
 * text（或 content）为 {"subject","content","url":[附件]} 的 JSON 字符串，也可以是纯文本。
 * 没有 id 时用 message_id 作 id；两者都没有时返回 null。
 */
public class MessageThemeParser implements Parser<MessageTheme> {

	@Override
	public MessageTheme parse(String str) throws DataParseError {
		try {
			JSONObject json = new JSONObject(str);
			// Both ids are read before the object is built, so a record lacking both is rejected
			// with null.
			String id = optText(json, "id");
			String messageId = optText(json, "message_id");
			if (TextUtils.isEmpty(id) && TextUtils.isEmpty(messageId)) {
				return null;
			}
			MessageTheme theme = new MessageTheme();
			// id falls back to message_id. For example, {"message_id":"m5"} gives id "m5" and
			// message_id "m5", while {"id":"9","message_id":"m5"} keeps id "9".
			theme.id = TextUtils.isEmpty(id) ? messageId : id;
			theme.message_id = messageId;
			theme.class_id = optText(json, "class_id");
			theme.parent_id = optText(json, "parent_id");
			// The presence of create_at decides which key is used, even when its value is null. So
			// {"create_at":null,"created_at":"x"} leaves create_at null.
			theme.create_at = json.has("create_at") ? optText(json, "create_at") : optText(json, "created_at");
			theme.sender_id = optText(json, "sender_id");
			theme.receiver_id = optText(json, "receiver_id");
			// The same presence rule applies here: receivers wins over recivers whenever the key
			// exists.
			theme.receivers = json.has("receivers") ? optText(json, "receivers") : optText(json, "recivers");
			theme.message_source = optText(json, "message_source");
			theme.message_type = optInt(json, "message_type");
			theme.leave_status = optInt(json, "leave_status");
			theme.is_marking = optInt(json, "is_marking");
			theme.is_excellent = optInt(json, "is_excellent");
			theme.is_submit = optInt(json, "is_submit");
			theme.is_release = optInt(json, "is_release");
			theme.is_all_post_read = optInt(json, "is_all_post_read");
			theme.is_post_read = optInt(json, "is_post_read");
			theme.statu = optInt(json, "statu");
			theme.like_num = optInt(json, "like_num");
			theme.reply_num = optInt(json, "reply_num");
			theme.no_read_num = optInt(json, "no_read_num");
			// subject is read as an integer like the other counters and flags.
			theme.subject = optInt(json, "subject");
			theme.cost_time = optInt(json, "cost_time");
			// text takes priority over content in the same way, by key presence.
			String text = json.has("text") ? optText(json, "text") : optText(json, "content");
			readText(theme, text);
			return theme;
		} catch (Exception e) {
			e.printStackTrace();
			throw new DataParseError(e);
		}
	}

	/**
	 * text 为 JSON 时取其 content 和 url 附件，否则原样作为正文
	 */
	private void readText(MessageTheme theme, String text) {
		// An empty or null body leaves theme.text unset.
		if (TextUtils.isEmpty(text)) {
			return;
		}
		// The raw text is stored first, so it remains the body when the value is not JSON or fails
		// to parse.
		theme.text = text;
		if (!text.trim().startsWith("{")) {
			return;
		}
		try {
			JSONObject obj = new JSONObject(text);
			// For JSON bodies, the content key becomes the body; without it the body is
			// optString's empty string.
			theme.text = obj.optString("content");
			if (obj.has("url") && !obj.isNull("url")) {
				String url = obj.get("url").toString();
				TypeToken<List<AttachDescription>> token = new TypeToken<List<AttachDescription>>() {
				};
				List<AttachDescription> attachList = GsonUtil.fromJson(url, token);
				// The attachment array is kept both as raw JSON text in attach_json and as the
				// parsed list.
				theme.attach_json = url;
				theme.setAttach_list(attachList);
			}
		} catch (Exception e) {
			// 非 JSON 正文保持原文
			theme.text = text;
		}
	}

	private String optText(JSONObject json, String key) {
		// Treats a missing key and an explicit JSON null the same, returning null instead of
		// optString's text for null.
		if (!json.has(key) || json.isNull(key)) {
			return null;
		}
		return json.optString(key);
	}

	private int optInt(JSONObject json, String key) {
		// Numbers and numeric strings both arrive here as text before being converted.
		return StringUtil.parseInt(optText(json, key));
	}
}
