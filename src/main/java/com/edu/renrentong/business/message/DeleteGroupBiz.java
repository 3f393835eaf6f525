/*
 * Handles a group-removal push. For each group_id in the "value" array, it inserts a local system
 * message telling the user they were removed or the group was dissolved. The group name comes from
 * the local GroupDao first, otherwise from a network profile fetch; if both give nothing, the
 * generic string resource is used. save does no further work, because route has already written
 * the messages.
 */
package com.edu.renrentong.business.message;

import android.content.Context;

import com.edu.renrentong.R;
import com.edu.renrentong.database.GroupDao;
import com.edu.renrentong.database.MessageDao;
import com.edu.renrentong.entity.FriendGroup;
import com.edu.renrentong.entity.Group;
import com.edu.renrentong.entity.Message;
import com.edu.renrentong.http.MacyAndLarry;
import com.edu.renrentong.util.DeviceUtil;
import com.edu.renrentong.util.ProcessUtil;
import com.edu.renrentong.util.StringUtil;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class DeleteGroupBiz extends BaseMsgBiz {


    public DeleteGroupBiz(Context context, JSONObject notifyJson) {
        super(context, notifyJson);

    }

    @Override
    public boolean route() throws Exception {
        super.route();
        // One timestamp is shared by every message created in this pass.
        String createTime = StringUtil.getDateStrFromDate(new Date(), "yyyy-MM-dd HH:mm:ss");
        JSONArray array = mnotifyJson.getJSONArray("value");
        for (int i = 0; i < array.length(); i++) {
            String groupId = array.getJSONObject(i).getString("group_id");

            Message msg = new Message();
            // Each inserted message is unread (is_read 0) and incoming (is_come 1), with sender id
            // -1.
            msg.sender_id = "-1";
            msg.group_id = groupId;
            msg.is_read = 0;
            msg.is_come = 1;
            msg.message_type = 1;
            msg.receiver_type = 1;
            // The millisecond clock is truncated to its low 32 bits and offset by the loop index,
            // so ids in one pass differ; e.g. a base of 1000 gives 1000 and 1001 for two groups.
            int tempId = (int) System.currentTimeMillis() + i;
            msg.created_at = createTime;
            msg.message_id = StringUtil.getNotNullStr(tempId);

            String qunZuJieSanInso = mcontext.getString(R.string.qunzujiesantip);
            Group g = new GroupDao().getGroupByGroupId(mcontext, groupId);
            if (g != null) {
                qunZuJieSanInso = "您已被移出" + g.getGROUPNAME() + "或群组已解散";
            } else {
                // 从网络获取
                try {
                    FriendGroup fg = MacyAndLarry.getInstance(mcontext)
                            .fetchGroupProfileForUxin(
                                    ProcessUtil.getUser(mcontext).getRegisterName(),
                                    ProcessUtil.getUser(mcontext).getPassword(),
                                    DeviceUtil.getId(mcontext), groupId,
                                    ProcessUtil.getUser(mcontext).getSchool_id());
                    if (fg != null) {
                        qunZuJieSanInso = "您已被移出" + fg.getGroupName() + "或群组已解散";
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            msg.content = qunZuJieSanInso;
            Group<Message> msgs = new Group<Message>();
            msgs.add(msg);
            new MessageDao().insertMsg(mcontext, msg);

        }
        return true;
    }


    @Override
    public boolean save() throws Exception {
        super.save();

        return true;
    }
}
