/*
 * Base handler for a pushed notification JSON. The constructor records the context, a MessageDao
 * and the message type decoded from the "type" field. Subclasses override route (fetch or parse),
 * save (persist), sendNotify and sendAck. The defaults for route and save only log and return
 * false. sendNotify broadcasts tab-tip and chat-list refresh intents, and sendAck wraps the
 * original notification into an ack frame sent over the push socket. The id helpers read the "id"
 * of each object in the notification's "value" array.
 */
package com.edu.renrentong.business.message;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.edu.renrentong.database.MessageDao;
import com.edu.renrentong.service.business.MsgPushServiceChangLianJieBusiness;
import com.edu.renrentong.util.StringUtil;
import com.edu.renrentong.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：business 基类
 */
public class BaseMsgBiz implements MessageProcesser {
    protected Context mcontext;
    /**
     * Stays 0 if the notification has no "type" field, because the JSONException is only logged.
     */
    protected int msgType;
    // 初始化dao
    protected MessageDao messageDao;
    // 原始消息json对象
    protected JSONObject mnotifyJson;

    public BaseMsgBiz(Context context, JSONObject notifyJson) {
        this.mnotifyJson = notifyJson;
        this.mcontext = context;
        messageDao = new MessageDao();
        try {
            // 获取消息类型
            msgType = StringUtil.parseInt(MsgTypeBiz.convert2MsgType(notifyJson.getString("type")));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtil.d("开始处理消息:" + notifyJson.toString());
    }

    /**
     * Collects ids in array order. On any parse error it returns the ids read so far, possibly an
     * empty list, but never null.
     */
    protected List<String> getMessageIdList(JSONObject msgJson) {
        List<String> idList = new ArrayList<>();
        try {
            JSONArray jsonArray = msgJson.getJSONArray("value");
            for (int i = 0; i < jsonArray.length(); i++) {
                idList.add(jsonArray.getJSONObject(i).getString("id"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return idList;
    }

    // 获取以逗号分隔的消息ids
    protected String getMessageIds(JSONObject msgJson) {
        String msgIds = "";
        try {
            StringBuilder gBuilder = new StringBuilder();
            JSONArray jsonArray = msgJson.getJSONArray("value");
            for (int i = 0; i < jsonArray.length(); i++) {
                gBuilder.append(jsonArray.getJSONObject(i).getString("id")).append(",");
            }
            msgIds = gBuilder.toString();
            // 去掉末尾的","
            if (!TextUtils.isEmpty(msgIds) && msgIds.lastIndexOf(",") != -1) {
                msgIds = msgIds.substring(0, msgIds.length() - 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return msgIds;
    }

    protected String[] getMessageIdArray(JSONObject msgJson) {
        List<String> messageIdList = getMessageIdList(msgJson);
        return messageIdList.toArray(new String[0]);
    }

    @Override
    public boolean route() throws Exception {
        LogUtil.d("开始解析消息");
        return false;
    }

    @Override
    public boolean save() throws Exception {
        LogUtil.d("开始存储消息");
        return false;
    }

    @Override
    public void sendNotify() {
        LogUtil.d("开始展示通知");

        // 成功 刷新最新消息数
        Intent countMessageNumIntent = new Intent("showtabtip");
        countMessageNumIntent.putExtra("info", "main_tab_chat");
        mcontext.sendBroadcast(countMessageNumIntent);
        mcontext.sendBroadcast(new Intent("com.edu.renrentong.activity.CHATLIST").putExtra("state",
                "haveMessage"));
    }

    @Override
    public void sendAck() throws JSONException {
        LogUtil.d("开始回复ａｃｋ");
        // Builds {"type":"ack","value":[{"notification":<original json>}]} from the stored
        // notification.
        JSONObject ackJson = new JSONObject();
        JSONObject notifyJson = new JSONObject();
        notifyJson.put("notification", mnotifyJson);
        JSONArray jsonArray = new JSONArray();
        jsonArray.put(notifyJson);
        ackJson.put("type", "ack");
        ackJson.put("value", jsonArray);
        LogUtil.d("ack:" + ackJson.toString());
        MsgPushServiceChangLianJieBusiness.getInstance().getSocketClient().send(ackJson.toString());
    }
}
