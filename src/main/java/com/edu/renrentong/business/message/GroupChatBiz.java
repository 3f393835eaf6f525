/*
 * Group-chat variant of SingleChatBiz: route loads pending group messages for this message type
 * through PushApi and prepares the DAO, and save reuses the single-chat storage.
 */
package com.edu.renrentong.business.message;

import android.content.Context;

import com.edu.renrentong.api.push.PushApi;
import com.edu.renrentong.database.MessageDao;

import org.json.JSONObject;

public class GroupChatBiz extends SingleChatBiz {


    public GroupChatBiz(Context context, JSONObject notifyJson) {
        super(context, notifyJson);

    }

    @Override
    public boolean route() throws Exception {
        // 解析消息
        messageGroupInfo = PushApi.getGroupMessages(mcontext, msgType);
        beanDao = new MessageDao();
        // Returns false when no messages were returned.
        return messageGroupInfo != null ? true : false;// 是否有数据
    }

    @Override
    public boolean save() throws Exception {
        return super.save();
    }
}
