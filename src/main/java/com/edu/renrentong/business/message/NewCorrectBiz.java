/*
 * Handles a correction notification by updating stored homework state for the ids it names. route
 * pulls the id list from the notification into idList, and save needs that list, so route must run
 * first. The isOne flag is true for type 509 and false for 503 in MessageDispather. It decides
 * whether each id is first mapped through MessageThemeDBO.queryThwId or is used directly in the
 * homework content table.
 */
package com.edu.renrentong.business.message;

import android.content.Context;
import android.text.TextUtils;

import com.edu.renrentong.database.HWContentDBO;
import com.edu.renrentong.database.MessageThemeDBO;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class NewCorrectBiz extends BaseMsgBiz{
     private List<String> idList;
     private final boolean isOne;

    public NewCorrectBiz (Context context,JSONObject msgJson,boolean isOne){
        super(context,msgJson);
        this.isOne = isOne;
    }

    @Override
    public boolean route() throws Exception {
        idList = getMessageIdList(mnotifyJson);
        return idList != null;
    }

    @Override
    public boolean save() throws Exception {
        // Read status is reset to 0 before the correct status is set. save returns true even when
        // a database call throws, because the exception is only printed, so invoke goes on to
        // notify and ack whenever route has succeeded.
        try {
            if (idList != null) {
                MessageThemeDBO messageThemeDBO = new MessageThemeDBO();
                HWContentDBO hwContentDBO = new HWContentDBO();
                if (isOne) {
                    updateHWReadStatu(messageThemeDBO);
                }else {
                    new HWContentDBO().updateHWReadStatu(getMessageIdArray(mnotifyJson),0);
                }
                for (int i=0; i< idList.size();i++) {
                    String hwId = idList.get(i);
                    if(isOne) {
                        messageThemeDBO.updateOneHwCorrectStatu(hwId);
                        String thwId = messageThemeDBO.queryThwId(hwId);
                        if(!TextUtils.isEmpty(thwId)){
                            hwContentDBO.updateCorrectStatu(thwId);
                        }
                    }else {
                        messageThemeDBO.updateHwCorrectStatu(hwId);
                        hwContentDBO.updateCorrectStatu(hwId);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }
    /**
     * Ids with no queryThwId match are left out, so the array passed on may be shorter than
     * idList.
     */
    private void updateHWReadStatu(MessageThemeDBO messageThemeDBO){
        List<String> hwIdList = new ArrayList<>();
        for (int pos=0; pos<idList.size(); pos++) {
            String phw_id = idList.get(pos);
            String thwId = messageThemeDBO.queryThwId(phw_id);
            if (!TextUtils.isEmpty(thwId)) {
                hwIdList.add(thwId);
            }
        }
        new HWContentDBO().updateHWReadStatu(hwIdList.toArray(new String[0]),0);
    }
}
