/*
 * Builds a MessageTheme from the response to sending a themed notice. Top-level fields are read
 * with org.json. The text field is itself a JSON string, so Gson parses it a second time to pull
 * out the content and an optional url array of attachments. Failures inside that nested text are
 * ignored and leave whatever was already set, while any other failure is printed and rethrown as
 * DataParseError.
 */
package com.edu.renrentong.api.parser;

import android.text.TextUtils;

import com.edu.renrentong.entity.AttachDescription;
import com.edu.renrentong.entity.MessageTheme;
import com.edu.renrentong.util.StringUtil;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.valrivel.common.exception.DataParseError;
import com.valrivel.common.http.listener.Parser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class NoticeThemeSendParser implements Parser<MessageTheme> {

    @Override
    public MessageTheme parse(String str) throws DataParseError {
        try {
            JSONObject jsonObj = new JSONObject(str);

            MessageTheme msg = null;
            if (jsonObj.has("sender_id")) {
                msg = new MessageTheme();
                // Marked read with is_come 0, unlike NoticeSendParser, which starts its Message
                // unread.
                msg.is_read = 1;
                msg.is_come = 0;

                msg.sender_id = jsonObj.getString("sender_id");
            }
            if (jsonObj.has("receiver_id")) {
                // Like every field below, this relies on msg having been created because sender_id
                // was present.
                msg.receiver_id = jsonObj.getString("receiver_id");

            }
            if (jsonObj.has("message_id")) {
                msg.id = jsonObj.getString("message_id");
            }
            if (jsonObj.has("message_type")) {
                msg.message_type = StringUtil.parseInt(jsonObj.getString("message_type"));
            }

            // The key spelled recivers is read as it stands and stored as a raw string.
            if (jsonObj.has("recivers")) {
                msg.receivers = jsonObj.getString("recivers");
            }
            if (jsonObj.has("text")) {
                String text = jsonObj.getString("text");

                if (!TextUtils.isEmpty(text)) {
                    try {
                        JsonParser parser = new JsonParser();
                        // The cast throws ClassCastException when text is valid JSON but not an
                        // object, and the inner catch swallows it.
                        JsonObject obj = (JsonObject) parser.parse(text);
                        msg.text = obj.get("content").getAsString();
                        if (obj.has("url")) {
                            ArrayList<AttachDescription> resList = new ArrayList<AttachDescription>();
                            JsonElement resJSON = obj.get("url");
                            // attach_json holds the raw array text before conversion, so if
                            // getAsJsonArray or Gson fails afterwards, attach_json is set while
                            // the attachment list stays unset.
                            msg.attach_json = resJSON.toString();
                            JsonArray resArray = resJSON.getAsJsonArray();

                            TypeToken<List<AttachDescription>> typetoken = new TypeToken<List<AttachDescription>>() {
                            };
                            Gson gson = new Gson();
                            // Gson needs the TypeToken's Type to produce a List of
                            // AttachDescription rather than a list of generic maps.
                            resList = gson.fromJson(resArray, typetoken.getType());

                            msg.setAttach_list(resList);
                        }
                    } catch (Exception e) {
                        // malformed text content is ignored
                    }

                }
            }

            if (jsonObj.has("created_at")) {
                msg.create_at = jsonObj.getString("created_at");
            }
            return msg;
        } catch (Exception e) {
            e.printStackTrace();
            throw new DataParseError(e);
        }
    }
}
