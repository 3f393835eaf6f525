/*
 * route fetches the reply list for each leave theme id in the push. save resets those themes' read
 * status, deletes their stored comments and saves the fetched replies after filling in local
 * friend names. save writes nothing unless route ran first on the same instance, since both share
 * messageIdList and allReply.
 */
package com.edu.renrentong.business.message;

import android.content.Context;
import android.text.TextUtils;

import com.edu.renrentong.RRTApplication;
import com.edu.renrentong.api.push.PushApi;
import com.edu.renrentong.database.FriendDao;
import com.edu.renrentong.database.MessageThemeDBO;
import com.edu.renrentong.database.ThemeCommentDBO;
import com.edu.renrentong.entity.MessageTheme;
import com.edu.renrentong.entity.ThemeComment;
import com.edu.renrentong.util.BeanUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 描述：处理客户端收到服务器的请假回复的推送，收到推送在本地处理这个推送的功能
 */
public class LeaveReplyBiz extends BaseMsgBiz {

    // 请假类型下回复集合
    private List<List<ThemeComment>> allReply;
    // 请假theme id
    private List<String> messageIdList;

    public LeaveReplyBiz(Context context, JSONObject notifyJson) {
        super(context, notifyJson);

    }

    @Override
    public boolean route() throws Exception {
        // 获取messageids
        messageIdList = getMessageIdList(mnotifyJson);
        if (messageIdList != null) {
            allReply = new ArrayList<List<ThemeComment>>();
        }
        // 请求网络获取请假回复
        for (int i = 0; i < messageIdList.size(); i++) {
            List<ThemeComment> themeComments = PushApi.getQingJiaReplyList(mcontext, messageIdList.get(i));
            allReply.add(themeComments);
        }
        return allReply != null ? true : false;
    }

    @Override
    public boolean save() throws Exception {
        boolean reb = true;
        if (allReply != null) {

            ThemeCommentDBO commentDBO = new ThemeCommentDBO();
            //更新通知类型联系人的未读状态
            updateHWReadStatu();
            // Old comments for every theme are removed first, so a theme whose fetch returned
            // nothing ends up with no stored replies.
            for (int j = 0; j < messageIdList.size(); j++) {
                String theme_id = messageIdList.get(j);
                commentDBO.deleteByThemeId(theme_id);
            }

            for (int i = 0; i < allReply.size(); i++) {
                List<ThemeComment> themeComments = allReply.get(i);
                // 保存评论
                if (themeComments != null && themeComments.size() > 0) {
                    updateThemeCommentUserName(themeComments);
                    // reb is AND-ed with each save result, so any failure makes save return false
                    // while later lists are still saved.
                    reb &= commentDBO.save(themeComments);
                }
            }
        }
        return reb;
    }

    /**
     * 保存前，更新每一条的用户名
     */
    private boolean updateThemeCommentUserName(List<ThemeComment> themeCommentList) {
        // Always returns false; the caller ignores the result and relies on the names changed in
        // place.
        boolean reb = false;
        try {
            String name;
            FriendDao fd = new FriendDao();
            for (ThemeComment tc : themeCommentList) {
                if (!TextUtils.isEmpty(tc.user_id)) {
                    name = fd.findFriendNameById(RRTApplication.getContext(), tc.user_id);
                    // An empty name from the friend lookup leaves the comment's existing name
                    // unchanged. Any exception stops the pass, and names already set are kept.
                    if (name.length() > 0) {
                        tc.true_name = name;
                    }
                }
                if (!TextUtils.isEmpty(tc.relation_user_id)) {
                    name = fd.findFriendNameById(RRTApplication.getContext(), tc.relation_user_id);
                    if (name.length() > 0) {
                        tc.reply_true_name = name;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return reb;
    }

    /**
     * 更新通知类型联系人的未读状态
     */
    private void updateHWReadStatu() {
        // Resolves each id to a local theme and marks the themes found with read status 0, by
        // theme id; ids without a local theme are skipped.
        MessageThemeDBO messageThemeDBO = new MessageThemeDBO();
        //更新通知类型联系人的未读状态
        List<String> hwIdList = new ArrayList<String>();
        for (int pos = 0; pos < messageIdList.size(); pos++) {
            String phw_id = messageIdList.get(pos);
            MessageTheme theme = messageThemeDBO.findById(phw_id);
            if (theme != null) {
                hwIdList.add(theme.id);
            }
        }
        if (BeanUtils.noEmptyList(hwIdList)) {
            new MessageThemeDBO().updateHWReadStatu(hwIdList.toArray(new String[0]), 0);
        }
    }

}
