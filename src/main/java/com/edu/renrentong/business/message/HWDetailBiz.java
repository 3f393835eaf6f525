/*
 * Refreshes homework or notice details after a push. route fetches one HomeWorkDetail for each
 * message id in the notification. save resets read status and replaces each theme's stored
 * comments and likes. The type passed in selects which read-status table is updated. save writes
 * nothing unless route has run first on the same instance, since both steps use messageIdList and
 * homeWorkDetailList.
 */
package com.edu.renrentong.business.message;

import android.content.Context;

import com.edu.renrentong.api.push.PushApi;
import com.edu.renrentong.database.HWContentDBO;
import com.edu.renrentong.database.MessageThemeDBO;
import com.edu.renrentong.database.ThemeCommentDBO;
import com.edu.renrentong.database.ThemeLikeDBO;
import com.edu.renrentong.entity.HomeWorkDetail;
import com.edu.renrentong.entity.MessageTheme;
import com.edu.renrentong.util.BeanUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 描述：homeworkdetail 解析器
 */
public class HWDetailBiz extends BaseMsgBiz {
    public static final int HW = 1;//家庭作业
    public static final int NOTICE = 2;//通知作业
    private List<String> messageIdList;
    private List<HomeWorkDetail> homeWorkDetailList;
    /**
     * Defaults to HW, but the constructor always overwrites it with the caller's value. If that
     * value is neither constant, save updates no read status.
     */
    private int type = HW;

    public HWDetailBiz(Context context, JSONObject notifyJson, int type) {
        super(context, notifyJson);
        this.type = type;
    }

    @Override
    public boolean route() throws Exception {
        // 获取messageids
        messageIdList = getMessageIdList(mnotifyJson);
        if (messageIdList != null) {
            homeWorkDetailList = new ArrayList<HomeWorkDetail>();
        }
        // 请求网络获取homeworkdetail
        for (int i = 0; i < messageIdList.size(); i++) {
            HomeWorkDetail homework = PushApi.getHomeworkDetail(mcontext, messageIdList.get(i), type);
            homeWorkDetailList.add(homework);
        }
        return homeWorkDetailList != null ? true : false;
    }

    @Override
    public boolean save() throws Exception {
        boolean reb = true;
        if (homeWorkDetailList != null) {

            ThemeCommentDBO commentDBO = new ThemeCommentDBO();
            ThemeLikeDBO likeDBO = new ThemeLikeDBO();
            //更新通知类型联系人的未读状态
            updateHWReadStatu(new MessageThemeDBO());
            // Existing comments and likes for every id are deleted before any are saved, so the
            // stored set matches the fetched details instead of accumulating.
            for (int j = 0; j < messageIdList.size(); j++) {
                String theme_id = messageIdList.get(j);
                commentDBO.deleteByThemeId(theme_id);
                likeDBO.deleteByThemeId(theme_id);
            }

            for (int i = 0; i < homeWorkDetailList.size(); i++) {
                HomeWorkDetail homeWorkDetail = homeWorkDetailList.get(i);
                // 保存评论
                if (homeWorkDetail.commentList != null && homeWorkDetail.commentList.size() > 0) {
                    reb &= commentDBO.save(homeWorkDetail.commentList);
                }
                // 保存赞
                if (homeWorkDetail.likeList != null && homeWorkDetail.likeList.size() > 0) {
                    reb &= likeDBO.save(homeWorkDetail.likeList);
                }
            }
        }
        return reb;
    }

    /**
     * 更新通知类型联系人的未读状态
     */
    private void updateHWReadStatu(MessageThemeDBO messageThemeDBO) {
        //更新通知类型联系人的未读状态
        List<String> hwIdList = new ArrayList<String>();
        // For HW, each theme's message_id goes to HWContentDBO; for NOTICE, each theme's own id
        // goes to MessageThemeDBO. Ids with no local theme are skipped.
        if (type == HW) {
            for (int pos = 0; pos < messageIdList.size(); pos++) {
                String phw_id = messageIdList.get(pos);
                MessageTheme theme = messageThemeDBO.findById(phw_id);
                if (theme != null) {
                    hwIdList.add(theme.message_id);
                }
            }
            if (BeanUtils.noEmptyList(hwIdList)) {
                new HWContentDBO().updateHWReadStatu(hwIdList.toArray(new String[0]), 0);
            }
        } else if (type == NOTICE) {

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

}
