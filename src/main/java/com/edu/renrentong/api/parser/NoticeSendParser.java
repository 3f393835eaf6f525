/*
 * Builds one Message from the JSON returned after a notice is sent. The sender_id key decides
 * whether a Message exists at all. The other keys are copied onto it one by one when present, and
 * receiver_type and message_type are converted from strings to ints through StringUtil.parseInt.
 * Any exception during parsing is printed and rethrown as DataParseError.
 */
package com.edu.renrentong.api.parser;

import com.edu.renrentong.entity.Message;
import com.edu.renrentong.util.StringUtil;
import com.valrivel.common.exception.DataParseError;
import com.valrivel.common.http.listener.Parser;

import org.json.JSONObject;

public class NoticeSendParser implements Parser<Message> {

    @Override
    public Message parse(String str) throws DataParseError {
        try {
            JSONObject jsonObj = new JSONObject(str);
            Message msg = null;
            if (jsonObj.has("sender_id")) {
                msg = new Message();
                // A message created here starts unread with is_come 0, unlike
                // NoticeThemeSendParser, which marks its theme read.
                msg.is_read = 0;
                msg.is_come = 0;

                msg.sender_id = jsonObj.getString("sender_id");
            }
            if (jsonObj.has("receiver_id")) {
                // Precondition: sender_id must accompany these keys, because msg exists only when
                // it was present; otherwise the dereference throws and the catch turns it into
                // DataParseError.
                msg.receiver_id = jsonObj.getString("receiver_id");
            }
            if (jsonObj.has("receiver_type")) {
                msg.receiver_type = StringUtil.parseInt(jsonObj.getString("receiver_type"));
            }
            if (jsonObj.has("group_id")) {
                msg.group_id = jsonObj.getString("group_id");
            }
            if (jsonObj.has("message_id")) {
                msg.message_id = jsonObj.getString("message_id");
            }

            if (jsonObj.has("message_type")) {
                msg.message_type = StringUtil.parseInt(jsonObj.getString("message_type"));
            }
            if (jsonObj.has("text")) {
                msg.content = jsonObj.getString("text");
            }
            if (jsonObj.has("picture")) {
                // The picture object is optional and may hold either URL; large_image_url is
                // stored in the thumbnail field.
                JSONObject json = jsonObj.getJSONObject("picture");
                if (json.has("large_image_url")) {
                    msg.thumb_image_url = json.getString("large_image_url");
                }
                if (json.has("source_image_url")) {
                    msg.source_image_url = json.getString("source_image_url");
                }
            }
            if (jsonObj.has("audio")) {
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
