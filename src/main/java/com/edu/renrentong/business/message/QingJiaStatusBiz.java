/*
 * Handles a push about leave-note approval status. route() fetches the current statuses from the
 * server for the message ids in the push. save() then sets read status 0 on the matching stored
 * themes and writes each returned status onto its stored theme. route() must run first: save()
 * does nothing while the fetched list is null, and a null fetch makes route() return false.
 */
package com.edu.renrentong.business.message;

import android.content.Context;

import com.edu.renrentong.api.push.PushApi;
import com.edu.renrentong.database.MessageThemeDBO;
import com.edu.renrentong.entity.LeaveStatus;
import com.edu.renrentong.entity.MessageTheme;
import com.edu.renrentong.util.BeanUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 请假条审批状态更改bean
 * 
 */
public class QingJiaStatusBiz extends BaseMsgBiz {
    /**
     * Filled only by route(). It stays null when the push had no id list or the fetch returned
     * null.
     */
    private List<LeaveStatus> qingJiaStat;

    private final MessageThemeDBO themeDBO = new MessageThemeDBO();

    /**
     * Parsed once in the constructor. When it is null, route() skips the server call.
     */
    private final List<String> messageIdList;

    public QingJiaStatusBiz(Context context, JSONObject msgJson) {
        super(context, msgJson);
        messageIdList = getMessageIdList(msgJson);
    }

    @Override
    public boolean route() throws Exception {
        boolean reb = false;
        if (null != messageIdList) {
            // 调用服务查询请假信息
            qingJiaStat = PushApi.getQingJiaStat(mcontext, getMessageIds(mnotifyJson));
            if (null != qingJiaStat) {
                reb = true;
            }
        }
        return reb;
    }

    @Override
    public boolean save() throws Exception {
        // Starts true, so an empty or absent status list counts as success. Each update result is
        // ANDed in, so one failed update of a stored theme makes the whole save false.
        boolean reb = true;
        if (null != qingJiaStat) {
            // 更新已读/未读状态
            updateHWReadStatu();
            // 更新请假内容状态
            for (int i = 0; i < qingJiaStat.size(); i++) {
                LeaveStatus status = qingJiaStat.get(i);
                // A status of a note not stored here changes no row and is not a failure.
                reb &= themeDBO.findById(status.message_id) == null
                        || themeDBO.updateQingJiaStatu(status.message_id, status.status);
            }
        }
        return reb;
    }

    /**
     * 更新已读/未读列表
     */
    private void updateHWReadStatu() {
        MessageThemeDBO messageThemeDBO = new MessageThemeDBO();
        // 收集手写id集合(用于更新数据表)
        List<String> hwIdList = new ArrayList<String>();
        // Ids with no stored theme are dropped. The bulk read-status update runs only when at
        // least one id remains.
        for (int pos = 0; pos < messageIdList.size(); pos++) {
            String phw_id = messageIdList.get(pos);
            MessageTheme theme = messageThemeDBO.findById(phw_id);
            if (theme != null) {// 收集手写id至新的集合(用于更新数据表)
                hwIdList.add(theme.id);
            }
        }
        if (BeanUtils.noEmptyList(hwIdList)) { // 更新已读/未读数据表
            new MessageThemeDBO().updateHWReadStatu(hwIdList.toArray(new String[] {}), 0);
        }
    }
}
