/*
 * Pulls school-account messages in place of the inherited one-to-one fetch. route() fetches
 * messages using the stored school sync time, inserts them and advances that time. save() is a
 * no-op that returns true. sendNotify() shows one notification plus two broadcasts when anything
 * arrived. The fetched group is kept in ssmls so that sendNotify() sees what route() got, which
 * means route() has to run first.
 */
package com.edu.renrentong.business.message;

import android.content.Context;
import android.content.Intent;

import com.edu.renrentong.database.SchoolNoMessageDao;
import com.edu.renrentong.entity.Group;
import com.edu.renrentong.entity.Message;
import com.edu.renrentong.entity.SnSendmessagelog;
import com.edu.renrentong.exception.BaseException;
import com.edu.renrentong.http.MacyAndLarry;
import com.edu.renrentong.util.DeviceUtil;
import com.edu.renrentong.util.NotifiyHelper;
import com.edu.renrentong.util.ProcessUtil;

import java.io.IOException;

import org.json.JSONObject;

/**
 * 单人消息（学校号）bean
 * 
 */
public class SchoolMsgBiz extends SingleChatBiz {

    /**
     * Replaced on each route(); may be null or empty, in which case sendNotify() shows nothing.
     */
    private Group<SnSendmessagelog> ssmls;
    
    public SchoolMsgBiz(Context context, JSONObject mnotifyJson) {
        super(context, mnotifyJson);
    }

    @Override
    public boolean route() throws Exception {
        // msgType is converted to its decimal string, the form the fetch method takes.
        return feachXueXiaoHaoMessage(mcontext, msgType+"");
    }

    @Override
    public boolean save() throws Exception {
        return true;
    }

    /**
     * 拉取学校号消息
     * 
     * @param message_type
     *            消息类型
     * @return true:成功 flase:失败
     * @throws IOException
     * @throws BaseException
     */
    public Boolean feachXueXiaoHaoMessage(Context context, String message_type) throws BaseException, IOException {
        SchoolNoMessageDao schoolDao = new SchoolNoMessageDao();
        boolean reb = false;
        // The request carries the stored school sync time, the user's id and password, and the
        // device id.
        ssmls = MacyAndLarry.getInstance(context).fetchXueXiaoHaoMessage(ProcessUtil.getSchoolNoTime(context),
                ProcessUtil.getUser(context).getUserId(), ProcessUtil.getUser(context).getPassword(),
                DeviceUtil.getId(context), message_type);
        if (null != ssmls && ssmls.size() > 0) {
            SnSendmessagelog sendmessagelog = ssmls.get(ssmls.size() - 1);

            if (schoolDao.insert(context, ssmls) > 0) {
                reb = true;
            }
        }else{
            // A null or empty fetch counts as success, so route() returns false only when a
            // non-empty batch inserts no rows.
            reb = true;
        }
        // The sync time advances only after a successful insert or an empty result, and never when
        // the group is null. After a failed insert, the next fetch starts from the same time.
        if (reb && null != ssmls) {
            // 更新学校号拉取时间戳
            ProcessUtil.updateSchoolNoTime(context, ssmls.getPublic_message_sync_at());
        }
        return reb;
    }

    @Override
    public void sendNotify(){
        showXueXiaoHaoNotify(mcontext, ssmls);
    }
    
    /**
     * 在通知栏显示学校号消息通知
     * 
     * @param context
     *            Context对象
     */
    private void showXueXiaoHaoNotify(Context context, Group<SnSendmessagelog> ssmls) {
        if (null != ssmls && ssmls.size() > 0) {
            NotifiyHelper notifiyHelper = new NotifiyHelper();
            try {
                SnSendmessagelog sendmessagelog = ssmls.get(ssmls.size() - 1);
                String showInfo = "收到学校号消息";
                 Message m = new Message();
                 // The notification is built from a new Message of type 17 with fixed text rather
                 // than from the fetched content, so one notification is shown however many
                 // messages arrived.
                 m.message_type = 17;
                 m.content = showInfo;
                notifiyHelper.showNotification(context, m);
                
                // 发送刷新TAB广播
                Intent countMessageNumIntent = new Intent("showtabtip");
                countMessageNumIntent.putExtra("info", "main_tab_chat");
                context.sendBroadcast(countMessageNumIntent);
                context.sendBroadcast(new Intent("com.edu.renrentong.activity.CHATLIST").putExtra("state", "haveSchoolNoMessage"));
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }
}
