/*
 * Parses the server's reply to a published homework into an HWContent marked as sent by this user
 * and already read, or returns null when the reply has no message_id. Plain top-level keys are
 * copied when present. The text field is first stored verbatim. When it looks like a JSON object,
 * its content replaces the text and its url array becomes the attachment list. A malformed reply
 * or a failure on a top-level key is rethrown as DataParseError.
 */
package com.edu.renrentong.api.parser;

import android.text.TextUtils;

import com.edu.renrentong.entity.AttachDescription;
import com.edu.renrentong.entity.HWContent;
import com.edu.renrentong.util.StringUtil;
import com.google.gson.reflect.TypeToken;
import com.valrivel.common.exception.DataParseError;
import com.valrivel.common.http.listener.Parser;
import com.valrivel.common.utils.GsonUtil;

import java.util.List;

import org.json.JSONObject;

/**
 * 发布作业（url_send_for_unxin）的返回：
 * {"sender_id","receiver_id","message_id","message_type","recivers","text","created_at"}，
 * text 为 {"subject","content","url":[附件]} 的 JSON 字符串。没有 message_id 时返回 null。
 * 返回的作业为自己发出、已读。
 */
public class HWPublishParser implements Parser<HWContent> {

	@Override
	public HWContent parse(String str) throws DataParseError {
		try {
			JSONObject json = new JSONObject(str);
			if (!json.has("message_id")) {
				return null;
			}
			HWContent hw = new HWContent();
			// Fixed flags for one's own sent homework: not incoming (is_come 0) and already read
			// (is_read 1).
			hw.is_come = 0;
			hw.is_read = 1;
			hw.message_id = json.getString("message_id");
			if (json.has("sender_id")) {
				hw.sender_id = json.getString("sender_id");
			}
			if (json.has("receiver_id")) {
				hw.receiver_id = json.getString("receiver_id");
			}
			if (json.has("message_type")) {
				hw.message_type = StringUtil.parseInt(json.getString("message_type"));
			}
			if (json.has("recivers")) {
				hw.receivers = json.getString("recivers");
			}
			if (json.has("created_at")) {
				hw.create_at = json.getString("created_at");
			}
			if (json.has("text")) {
				String text = json.getString("text");
				hw.text = text;
				// Only text whose trimmed form starts with "{" is parsed. A reply such as "Read
				// chapter 3" stays as the body unchanged.
				if (!TextUtils.isEmpty(text) && text.trim().startsWith("{")) {
					try {
						JSONObject obj = new JSONObject(text);
						// A JSON body with no content key gives optString's empty string, not the
						// raw JSON.
						hw.text = obj.optString("content");
						// An explicit JSON null under url is skipped, so the attachment list is
						// left unset.
						if (obj.has("url") && !obj.isNull("url")) {
							TypeToken<List<AttachDescription>> token = new TypeToken<List<AttachDescription>>() {
							};
							// The url value is turned back into JSON text and read with Gson into
							// AttachDescription items.
							List<AttachDescription> attachList = GsonUtil.fromJson(obj.get("url").toString(), token);
							hw.setAttach_list(attachList);
						}
					} catch (Exception e) {
						// 非 JSON 正文保持原文
						hw.text = text;
					}
				}
			}
			return hw;
		} catch (Exception e) {
			e.printStackTrace();
			throw new DataParseError(e);
		}
	}
}
