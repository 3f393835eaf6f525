/*
 * Turns each entry of a notification's "value" array into a stored type 6 message. save and
 * sendNotify come from NotifyBiz.
 */
package com.edu.renrentong.business.message;

import android.content.Context;

import com.edu.renrentong.entity.Message;

import org.json.JSONArray;
import org.json.JSONObject;

public class PathBiz extends NotifyBiz {

    public PathBiz(Context context, JSONObject notifyJson) {
        super(context, notifyJson);
        // Set after the super call, so every row built in route gets type 6.
        msgType = 6;
    }

    @Override
    public boolean route() throws Exception {
        JSONArray detailJsonArray = new JSONArray(mnotifyJson.getString("value"));
        for (int i = 0; i < detailJsonArray.length(); i++) {
            JSONObject detail = detailJsonArray.getJSONObject(i);
            Message xttj = new Message();
            JSONObject tempJson = new JSONObject();
            tempJson.put("content", detail.getString("message_text"));
            tempJson.put("subtype", "501");
            xttj.setContent(tempJson.toString());
            xttj.setCreated_at(detail.optString("created_at"));
            xttj.setSender_id(detail.optString("sender_id"));
            xttj.setMessage_type(msgType);
            xttj.is_read = 0;
            xttj.is_come = 1;
            // Ids are negated timestamps offset by the index. Example: time 1000 gives "-1000",
            // then "-1001", so the entries from one call differ from each other.
            xttj.message_id = "" + -(System.currentTimeMillis()+i);
            xttjs.add(xttj);
        }
        return true;
    }

}
