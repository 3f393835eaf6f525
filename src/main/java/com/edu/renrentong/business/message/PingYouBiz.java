/*
 * Handles a homework notification by fetching the named themes from PushApi, resetting their read
 * status and saving them. route fills contentList and save needs it. Unlike NewPostHWBiz, save
 * returns false when any exception is thrown.
 */
package com.edu.renrentong.business.message;

import android.content.Context;

import com.edu.renrentong.api.push.PushApi;
import com.edu.renrentong.database.HWContentDBO;
import com.edu.renrentong.database.MessageThemeDBO;
import com.edu.renrentong.entity.MessageTheme;

import java.util.List;

import org.json.JSONObject;

public class PingYouBiz extends BaseMsgBiz {
    private List<MessageTheme> contentList;

    public PingYouBiz(Context context, JSONObject msgJson) {
        super(context, msgJson);
    }

    @Override
    public boolean route() throws Exception {
        contentList = PushApi.getHomeworkList(mcontext, getMessageIds(mnotifyJson));
        return contentList != null;
    }

    @Override
    public boolean save() throws Exception {
        try {
            if (contentList != null) {
                // Read status is reset before the themes are saved. save returns false if
                // either step fails.
                updateHWReadStatu();
                // An empty list skips the save and still returns true.
                if (!contentList.isEmpty() && !new MessageThemeDBO().save(contentList)) {
                    return false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Builds an array of each theme's message_id in list order and sets all their read statuses to
     * 0 in one call.
     */
    private void updateHWReadStatu() {
        String []hwIdArray = new String[contentList.size()];
        for(int i=0;i < contentList.size();i++){
            hwIdArray[i] = contentList.get(i).message_id ;
        }
        new HWContentDBO().updateHWReadStatu(hwIdArray,0);
    }
}
