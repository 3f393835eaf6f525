/*
 * Handles a leave review by fetching the comment list for msgId through PushApi and saving it
 * through ThemeCommentDBO. It implements MessageProcesser directly and keeps its own context.
 * sendNotify and sendAck do nothing, so the handling ends after a successful save.
 */
package com.edu.renrentong.business.message;

import android.content.Context;

import com.edu.renrentong.api.push.PushApi;
import com.edu.renrentong.database.ThemeCommentDBO;
import com.edu.renrentong.entity.ThemeComment;

import java.util.List;

import org.json.JSONException;

/**
 * 请假审核消息处理器
 */
public class QingJiaBusiness implements MessageProcesser {
    private int msgId;
    private Context context;

    private List<ThemeComment> themeCommentList;

    public QingJiaBusiness(Context context, int msgId) {
        this.msgId = msgId;
        this.context = context;
    }

    @Override
    public boolean route() throws Exception {
        themeCommentList = PushApi.getKePingLunList(context, msgId);
        return themeCommentList != null ? true : false;
    }

    @Override
    public boolean save() throws Exception {
        // Returns false when route found no list.
        boolean reb = false;
        if (themeCommentList != null) {
            reb = new ThemeCommentDBO().save(themeCommentList);
        }
        return reb;
    }

    @Override
    public void sendNotify() {
    }

    @Override
    public void sendAck() throws JSONException {

    }

}
