/*
 * Handles subscription-status pushes. route concatenates the message_text of every entry in
 * "value" into allNotifyInfo, but only when WebBiz reports that buy-state notifications are
 * enabled. sendNotify then broadcasts the base refresh plus a tab tip carrying that text; if
 * nothing was collected, it sends nothing. save stores nothing, and sendAck sends no ack.
 */
package com.edu.renrentong.business.message;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.edu.renrentong.business.web.WebBiz;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：订购
 */
public class DingGouBiz extends BaseMsgBiz {

    // 所有订购状态推送的通知内容
    private String allNotifyInfo = "";

    public DingGouBiz(Context context, JSONObject notifyJson) {
        super(context, notifyJson);

    }

    @Override
    public boolean route() throws Exception {
        super.route();
        // Reads "value" as a string and parses it again into an array.
        if (new WebBiz(mcontext).isBuyStateNotify()) {
            String notifyInfo = "";
            // 解析所有订购状态推送
            JSONArray detailJsonArray = new JSONArray(mnotifyJson.getString("value"));
            for (int di = 0; di < detailJsonArray.length(); di++) {
                JSONObject detail = detailJsonArray.getJSONObject(di);
                notifyInfo = detail.getString("message_text");
                // Texts are appended without a separator, e.g. "A" and "B" become "AB".
                allNotifyInfo += notifyInfo;
            }
        }
        return true;
    }

    @Override
    public boolean save() throws Exception {
        return true;
    }

    @Override
    public void sendNotify() {
        try {
            if (!TextUtils.isEmpty(allNotifyInfo)) {
                super.sendNotify();
                Intent countMessageNumIntent = new Intent("showtabtip");
                countMessageNumIntent.putExtra("info", "dinggou_tongzhi_tip");
                countMessageNumIntent.putExtra("msg", allNotifyInfo);
                mcontext.sendBroadcast(countMessageNumIntent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void sendAck() throws JSONException {
    }
}
