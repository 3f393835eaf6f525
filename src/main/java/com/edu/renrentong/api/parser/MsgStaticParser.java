/*
 * Turns a JSON response into a list of per-receiver message status beans. Each element of the
 * statistical_info array becomes one MessageStaticBean, and only the keys that element carries are
 * copied onto it. The array must be present: a missing array or malformed JSON surfaces as
 * DataParseError, and an empty array yields an empty list.
 */
package com.edu.renrentong.api.parser;

import com.edu.renrentong.entity.MessageStaticBean;
import com.valrivel.common.exception.DataParseError;
import com.valrivel.common.http.listener.Parser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MsgStaticParser implements Parser<List<MessageStaticBean>> {
    @Override
    public List<MessageStaticBean> parse(String str) throws DataParseError {
        try {
            JSONObject jsonObj = new JSONObject(str);
            List<MessageStaticBean> states = null;
            if (jsonObj.has("statistical_info")) {
                states = new ArrayList<MessageStaticBean>();
            }
            // getJSONArray throws when statistical_info is absent, so a null list is never
            // returned; that JSONException is wrapped below.
            JSONArray jsonArr = jsonObj.getJSONArray("statistical_info");
            for (int i = 0; i < jsonArr.length(); i++) {
                JSONObject json = jsonArr.getJSONObject(i);
                MessageStaticBean state = new MessageStaticBean();
                if (json.has("receiver_id")) {
                    state.setReceiver_id(json.getString("receiver_id"));
                }
                if (json.has("message_id")) {
                    state.setMessage_id(json.getString("message_id"));
                }
                if (json.has("message_source")) {
                    state.setMessage_source(json.getString("message_source"));
                }
                if (json.has("create_at")) {
                    state.setCreate_at(json.getString("create_at"));
                }
                if (json.has("is_read")) {
                    state.setIs_read(json.getBoolean("is_read"));
                }
                // The JSON key is is_sign while the setter is setIs_signed, so keep both names in
                // step if either side changes.
                if (json.has("is_sign")) {
                    state.setIs_signed(json.getBoolean("is_sign"));
                }
                states.add(state);
            }
            return states;
        } catch (JSONException e2) {
            throw new DataParseError(e2);
        }
    }
}
