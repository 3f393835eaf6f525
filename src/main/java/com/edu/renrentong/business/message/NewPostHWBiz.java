/*
 * Handles a new-homework notification by fetching the homework themes it names from PushApi,
 * storing them and updating the matching local content rows. route fills contentList and save
 * reads it, so the calls must come in that order.
 */
package com.edu.renrentong.business.message;

import android.content.Context;
import android.text.TextUtils;

import com.edu.renrentong.api.push.PushApi;
import com.edu.renrentong.database.HWContentDBO;
import com.edu.renrentong.database.MessageThemeDBO;
import com.edu.renrentong.entity.HWContent;
import com.edu.renrentong.entity.MessageTheme;

import java.util.List;

import org.json.JSONObject;

public class NewPostHWBiz extends BaseMsgBiz{
    private List<MessageTheme> contentList;
    public NewPostHWBiz(Context context, JSONObject msgJson) {
        super(context,msgJson);
    }

    @Override
    public boolean route() throws Exception {
        contentList = PushApi.getHomeworkList(mcontext,getMessageIds(mnotifyJson));
        return contentList != null;
    }

    @Override
    public boolean save() throws Exception {
        // The result is that of MessageThemeDBO.save. The submit and read updates that follow do
        // not change it, and an exception thrown after the save leaves it as it was.
        boolean reb = false;
        try {
            if (contentList != null) {
                MessageThemeDBO messageThemeDBO = new MessageThemeDBO();
                HWContentDBO hwContentDBO = new HWContentDBO();
                reb = messageThemeDBO.save(contentList);
                for(MessageTheme messageTheme :contentList) {
                    String thwId = messageTheme.message_id;
                    if (!TextUtils.isEmpty(thwId)) {
                        hwContentDBO.updateHwSubmitStatu(thwId);
                    }
                }
                updateHwContentState(contentList);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return reb;
    }
    /**
     * Themes with no stored content row for their message_id are skipped, and each row found is
     * marked unread and written back. Errors are printed and not passed on.
     */
    private void updateHwContentState(List<MessageTheme> contentList) {
        try {
            HWContentDBO dbo = new HWContentDBO();
            for (MessageTheme mt : contentList) {
                HWContent hwc = dbo.findHWContentByMsgId(mt.message_id);
                if (hwc != null) {
                    hwc.setIs_read(0);
                    dbo.modify(hwc);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
