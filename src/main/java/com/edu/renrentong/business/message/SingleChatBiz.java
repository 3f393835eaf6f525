/*
 * Fetches and stores one-to-one messages for a push. route() asks the server for messages of
 * msgType and keeps the returned group info. save() enriches each message with voice length,
 * sender and group lookups, then inserts the batch, copies it into the message summary table and
 * advances the sync timestamps. sendNotify() notifies about the first message. Both save() and
 * sendNotify() depend on messageGroupInfo, which only route() sets, so route() must come first.
 */
package com.edu.renrentong.business.message;

import android.content.Context;
import android.text.TextUtils;

import com.edu.renrentong.api.push.PushApi;
import com.edu.renrentong.database.MessageDao;
import com.edu.renrentong.database.MessageToOtherBusinessDBO;
import com.edu.renrentong.entity.Message;
import com.edu.renrentong.entity.MessageGroupInfo;
import com.edu.renrentong.util.Init;
import com.edu.renrentong.util.MediaUtil;
import com.edu.renrentong.util.NotifiyHelper;
import com.edu.renrentong.util.ProcessUtil;

import org.json.JSONObject;

/**
 * 单人消息bean
 * 
 */
public class SingleChatBiz extends BaseMsgBiz {

    /**
     * Created in route(); save() uses it only when messageGroupInfo, set in the same call, is
     * non-null.
     */
    protected MessageDao beanDao;

    protected MessageGroupInfo messageGroupInfo;

    public SingleChatBiz(Context context, JSONObject mnotifyJson) {
        super(context, mnotifyJson);
    }

    @Override
    public boolean route() throws Exception {
        super.route();
        messageGroupInfo = PushApi.getP2pMessages(mcontext, msgType);
        beanDao = new MessageDao();
        // A null response makes route() return false; an empty message list still counts as
        // success.
        return null != messageGroupInfo;
    }

    @Override
    public boolean save() throws Exception {
        boolean result = true;
        super.save();
        if (null != messageGroupInfo && null != messageGroupInfo.getMsgList()) {
            prepareSave();
            // The summary table and the sync timestamps are written only after the batch insert
            // succeeds, so a failed insert leaves the stored timestamps unchanged.
            if (beanDao.insert(messageGroupInfo.getMsgList())) {
                // ====== /已确认数据添加成功/添加数据到“消息汇总”数据表 ====== //
                MessageToOtherBusinessDBO dbo = new MessageToOtherBusinessDBO();
                dbo.saveMessageToOtherBusiness(messageGroupInfo.getMsgList());
                restTimeStamp(mcontext, messageGroupInfo);
            }

        }
        // save() fails only when nothing was fetched; a failed insert still returns true.
        if (null == messageGroupInfo) {
            result = false;
        }
        return result;
    }

    /**
     * 判断当前消息类型是否不按群聊处理 (类型 6, 7, 18, 10, 9, 8)
     * 
     * @return
     */
    private boolean notGroupChat() {
        // For these six types, a message's group_id does not trigger a group lookup in
        // prepareSave().
        return msgType == 6
                || msgType == 7
                || msgType == 18
                || msgType == 10
                || msgType == 9
                || msgType == 8;

    }

    /**
     * 更新时间戳
     * 
     * @param context
     * @param msgs
     */
    protected void restTimeStamp(Context context, MessageGroupInfo msgs) {
        try {
            // Each of the three timestamps is updated only when the response carries a non-empty
            // value, so an absent field keeps the stored time. Any exception is printed and
            // swallowed, so it never fails save().
            if (!TextUtils.isEmpty(msgs.public_message_sync_at)) {
                ProcessUtil.updatePublicTime(context, msgs.public_message_sync_at);
            }
            if (!TextUtils.isEmpty(msgs.p2p_message_sync_at)) {

                ProcessUtil.updateP2PTime(context, msgs.p2p_message_sync_at);
            }
            if (!TextUtils.isEmpty(msgs.group_message_sync_at)) {
                ProcessUtil.updateGroupTime(context, msgs.group_message_sync_at);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 保存之前的准备工作(获取语音信息，获取人员信息)
     */
    protected void prepareSave() {
        for (Message tablebean : messageGroupInfo.getMsgList()) {
            // Messages whose audio_path is empty or exactly "5" skip the length lookup. Otherwise
            // the path is appended to the base URL and the measured length is stored on the
            // message before insert; a failed lookup leaves audio_length unchanged.
            if (!TextUtils.isEmpty(tablebean.audio_path) && !tablebean.audio_path.equals("5")) {
                try {
                    String vocielen = MediaUtil.getVoiceLength(mcontext, Init.getInstance().getJIEKOU_BASE_URL()
                            + tablebean.audio_path);
                    tablebean.audio_length = vocielen;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (!TextUtils.isEmpty(tablebean.sender_id)) {
                // Sender and group lookups run for each message before the batch is inserted.
                PushApi.processFriend(mcontext, tablebean.sender_id);
            }
            if (!TextUtils.isEmpty(tablebean.group_id) && !notGroupChat()) {
                PushApi.processGroup(mcontext, tablebean.group_id);
            }
        }
    }

    @Override
    public void sendNotify() {
        try {
            if (null != messageGroupInfo && null != messageGroupInfo.getMsgList()
                    && messageGroupInfo.getMsgList().size() > 0) {
                // The base notification runs only when at least one message was fetched.
                super.sendNotify();
                // Only the first message in the list is notified. Any exception here is printed
                // and swallowed.
                Message message = messageGroupInfo.getMsgList().get(0);
                if(message.getMessage_type().intValue() != 18){
                 // 类型18的消息不显示通知
                    new NotifiyHelper().showNotification(mcontext, message);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
