/*
 * Handles a join-group push by fetching contacts for the first non-null group_id in "value" and
 * returning that fetch's result. Later entries are not processed, and an empty array yields false.
 * save only logs through the base class and returns true.
 */
package com.edu.renrentong.business.message;

import android.content.Context;

import com.edu.renrentong.business.FetchContactsTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class JoinGroupBiz extends BaseMsgBiz {

    public JoinGroupBiz(Context context, JSONObject notifyJson) {
        super(context, notifyJson);

    }

    @Override
    public boolean route() throws Exception {
        super.route();
        String value = mnotifyJson.getString("value");
        JSONArray jsonArray = new JSONArray(value);
        for (int i = 0; i < jsonArray.length(); i++) {
            String g_id = jsonArray.getJSONObject(i).getString("group_id");
            if (g_id != null) {
                return new FetchContactsTask(msgType + "", g_id, mcontext).feachContacts(mcontext);
            }
        }
        return false;
    }

    @Override
    public boolean save() throws Exception {
        super.save();
        return true;
    }
}
