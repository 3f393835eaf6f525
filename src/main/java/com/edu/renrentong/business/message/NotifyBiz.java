/*
 * Stores a notification as local Message rows of type msgType and then raises the notification.
 * PathBiz fills the shared xttjs list its own way and reuses save and sendNotify.
 */
package com.edu.renrentong.business.message;

import android.content.Context;

import com.edu.renrentong.entity.Group;
import com.edu.renrentong.entity.Message;
import com.edu.renrentong.util.DateUtil;

import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

public class NotifyBiz extends BaseMsgBiz{
    protected List<Message> xttjs = new Group<Message>();
    public NotifyBiz(Context context, JSONObject notifyJson) {
        super(context,notifyJson);
    }

    @Override
    public boolean route() throws Exception {
        // Builds one row whose content is the notification's "count" string, with a random UUID as
        // its id. A missing "count" throws, and invoke catches that.
        Message xttj = new Message();
        xttj.setContent(mnotifyJson.getString("count"));
        xttj.setCreated_at(DateUtil.getCurDate(System.currentTimeMillis()));
        xttj.setSender_id("1111");
        xttj.setMessage_type(msgType);
        xttj.setMessage_id(UUID.randomUUID().toString());
        xttj.is_read = 0;
        xttj.is_come = 1;
        xttjs.add(xttj);
        return true;
    }

    @Override
    public boolean save() throws Exception {
        boolean insert = false;
        if (xttjs != null && xttjs.size() > 0) {
            // Every stored message of msgType is deleted before the insert, so only the rows from
            // this notification remain for that type.
            messageDao.deleteMessageByType(msgType);
            insert = messageDao.insert(xttjs);
        }
        return insert;
    }

    @Override
    public void sendNotify() {
        try {
            if (xttjs != null && xttjs.size() > 0) {
                super.sendNotify();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
