/*
 * Processes sign-in status update pushes. route() reads the "value" field as a JSON array of
 * message_id entries. For each entry it marks the stored message as signed and broadcasts the id;
 * if that update fails, it records the id through SignedStatusDao instead. route() returns true
 * whenever parsing succeeds, and save() adds nothing beyond the base save.
 */
package com.edu.renrentong.business.message;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.edu.renrentong.database.MessageDao;
import com.edu.renrentong.database.SignedStatusDao;
import com.edu.renrentong.entity.SignedItem;
import com.edu.renrentong.util.LogUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 学生考到处理机制
 * 
 * 
 */
public class SignUpdateBiz extends BaseMsgBiz {

    public SignUpdateBiz(Context context, JSONObject mnotifyJson) {
        super(context, mnotifyJson);
    }

    @Override
    public boolean route() throws Exception {
        super.route();
        return onSignStatusUpdate(mcontext, mnotifyJson);
    }

    /**
     * 402 签到状态更新通知
     * 
     * @param context
     * @param json
     * @throws JSONException
     */
    private boolean onSignStatusUpdate(Context context, JSONObject json) throws JSONException, Exception {
        LogUtil.i("received 402 notification: " + json.toString());
        String value = json.getString("value");
        // An empty value is logged and treated as success, so route() does not fail on an empty
        // payload.
        if (TextUtils.isEmpty(value)) {
            LogUtil.e("onSignStatusUpdate notification value is null.");
            return true;
        }
        JSONArray jsonArray = new JSONArray(value);
        if (jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject oneobj = jsonArray.getJSONObject(i);
                // A missing message_id key throws JSONException. That ends the loop partway, and
                // the exception leaves route().
                String messageId = oneobj.getString("message_id");
                if (null != messageId) {
                    MessageDao beanDao = new MessageDao();
                    boolean updateflag = beanDao.updateSignState(context, messageId);
                    if (updateflag) {// 如果更新成功发送广播通知更新数据
                        Intent mIntent = new Intent("sign_status_update");
                        mIntent.putExtra("value", messageId);
                        context.sendBroadcast(mIntent);
                    } else {
                        // When no message row was updated, the id is kept in the signed-status
                        // table instead, and no broadcast is sent for it.
                        LogUtil.e("onSignStatusUpdate insert database fail.");
                        // 如果更新失败执行插入操作
                        SignedItem item = new SignedItem();
                        item.setMessageId(messageId);
                        SignedStatusDao mDao = new SignedStatusDao(context);
                        mDao.insertOrUpdate(item);
                    }
                } else {
                    LogUtil.e("onSignStatusUpdate message_id is null.");
                }
            }
        } else {
            LogUtil.e("onSignStatusUpdate value is null.");
        }
        // True for every parsed payload; per-entry problems are only logged or redirected to the
        // signed-status table.
        return true;
    }

    @Override
    public boolean save() throws Exception {
        super.save();
        return true;
    }

}
