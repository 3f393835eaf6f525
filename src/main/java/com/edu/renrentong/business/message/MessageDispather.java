/*
 * Takes a push payload whose "value" array holds notification entries, picks a MessageProcesser
 * for each entry's type and runs it. dispath parses each entry and buildProcesser maps the notify
 * type through MsgTypeBiz.convert2MsgType to a handler class. When no class matches, it falls back
 * to NotifyBiz or to a chat handler. invoke then drives the handler's route, save, sendNotify and
 * sendAck steps in that order. Entries whose type finds no handler are only acknowledged, through
 * a plain BaseMsgBiz. The context given to the constructor is passed to every handler built here.
 */
package com.edu.renrentong.business.message;

import android.content.Context;

import com.edu.renrentong.util.StringUtil;
import com.edu.renrentong.util.LogUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageDispather {
    private JSONObject msgJson;
    private Context context;

    public MessageDispather(Context context, JSONObject msgJson) {
        this.msgJson = msgJson;
        this.context = context;
    }

    /**
     * Entries lacking "notification" are skipped, and a notification without "type" is dropped
     * without an ack. The try wraps the whole loop, so an exception from one entry, such as a
     * notification that is not valid JSON, ends processing of every entry after it.
     */
    public void dispath() {
        try {
            LogUtil.v("msgJson: " + msgJson.toString());
            JSONArray jsonArray = msgJson.getJSONArray("value");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.getJSONObject(i);
                if (obj == null || !obj.has("notification")) {
                    continue;
                }
                // Parsing the value read by getString gives a fresh JSONObject whether the
                // notification arrived as a nested object or as a JSON string.
                JSONObject notiobj = new JSONObject(obj.getString("notification"));
                if (notiobj.has("type")) {
                    String messageType = notiobj.getString("type");
                    MessageProcesser processer = buildProcesser(messageType, notiobj);
                    if (processer != null)
                        invoke(processer);
                    else {
                        throwMsg(notiobj);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Answers a notification that no handler accepted, without routing or saving it.
     */
    private void throwMsg(JSONObject notiobj) throws JSONException {
        BaseMsgBiz baseMsgBiz = new BaseMsgBiz(context,notiobj);
        baseMsgBiz.sendAck();
    }

    /**
     * sendNotify and sendAck run only when route and save both return true, and a false from
     * either step ends the handling quietly. Exceptions are caught and logged here, so dispath
     * moves on to the next entry.
     */
    public void invoke(MessageProcesser processer) {
        try {
            if (processer.route()) {
                if (processer.save()) {
                    processer.sendNotify();
                    processer.sendAck();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e("处理消息异常:" + e.getMessage());
        }
    }

    /**
     * Example: type "105" converts to "5" and yields PublishMsgBiz, and "125" also converts to
     * "5". "502" is returned unchanged by convert2MsgType and yields NewPostHWBiz. The msgJson
     * parameter is the notification object, not the field of the same name.
     */
    private MessageProcesser buildProcesser(String notifyType, JSONObject msgJson) {
        MessageProcesser processer = null;
        String msgtype = MsgTypeBiz.convert2MsgType(notifyType);
        switch (StringUtil.parseInt(msgtype)) {
            case 5:
                processer = new PublishMsgBiz(context, msgJson);
                break;
            case 6:
                processer = new NotifyBiz(context, msgJson);
                break;
            case 17:
                processer = new SchoolMsgBiz(context, msgJson);
                break;
            case 202:
                processer = new JoinGroupBiz(context, msgJson);
                break;
            case 203:
                processer = new DeleteGroupBiz(context, msgJson);
                break;
            case 302:
                processer = new RenameGroupBiz(context, msgJson);
                break;
            case 402:
                processer = new SignUpdateBiz(context,msgJson);
                break;
            case 501:
                processer = new PathBiz(context, msgJson);
                break;
            case 502:
                processer = new NewPostHWBiz(context, msgJson);
                break;
            // Types 503 and 509 share NewCorrectBiz and differ only in its flag. Types 505 and 508
            // share HWDetailBiz with modes 1 and 2.
            case 503:
                processer = new NewCorrectBiz(context, msgJson,false);
                break;
            case 504:
                processer = new PingYouBiz(context, msgJson);
                break;
            case 505:
                processer = new HWDetailBiz(context, msgJson,1);
                break;
            case 506:
                processer = new QingJiaStatusBiz(context, msgJson);
                break;
            case 507:
                processer = new LeaveReplyBiz(context, msgJson);
                break;
            case 508:
                processer = new HWDetailBiz(context, msgJson,2);
                break;
            case 509:
                processer = new NewCorrectBiz(context,msgJson,true);
                break;
            default:
                break;
        }
        // Types with no case arrive here. Example: "112" converts to "12" and becomes a NotifyBiz
        // when the notification has "value". "101" converts to "1", fails isPAT and goes to the
        // chat check as a single chat. A null result makes dispath only acknowledge the entry.
        if(processer == null){
            if(isPAT(msgJson,msgtype)){
                processer = new NotifyBiz(context, msgJson);
            }else {// 聊天消息
                processer = buildChatProcesser(notifyType,msgJson,processer);
            }
        }
        return processer;
    }

    /**
     * Returns the incoming processer unchanged, which is null from its only caller, when the code
     * is neither a single nor a group chat code.
     */
    private MessageProcesser buildChatProcesser(String notifyType,JSONObject msgJson,MessageProcesser processer){
        if (MsgTypeBiz.isGeRenXiaoXi(notifyType)) {
            processer = new SingleChatBiz(context, msgJson);
        } else if (MsgTypeBiz.isQunZuXiaoXi(notifyType)) {
            processer = new GroupChatBiz(context,msgJson);
        }
        return processer;
    }

    /**
     * Tests the raw notification for a "value" key together with the converted type "12".
     */
    private boolean isPAT(JSONObject msgJson,String msgtype){
        return msgJson.has("value") && "12".equals(msgtype);
    }
}
