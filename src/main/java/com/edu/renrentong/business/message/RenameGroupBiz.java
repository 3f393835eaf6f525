/*
 * Applies group renames from a push. route() parses the "value" string as a JSON array of
 * group_id/group_name pairs and updates each local group with its new name. save() adds nothing
 * beyond the base save and always returns true.
 */
package com.edu.renrentong.business.message;

import android.content.Context;

import com.edu.renrentong.database.GroupDao;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RenameGroupBiz extends BaseMsgBiz {

    public RenameGroupBiz(Context context, JSONObject mnotifyJson) {
        super(context, mnotifyJson);
    }

    @Override
    public boolean route() throws Exception {
        super.route();
        return changeGroupName(mcontext, mnotifyJson);
    }

    private boolean changeGroupName(Context context, JSONObject json) throws JSONException, Exception {
        boolean reb = false;
        // getString throws when "value" is missing, and the JSONArray constructor throws when the
        // text is not an array; either exception propagates out of route().
        String value = json.getString("value");
        JSONArray jsonArray = new JSONArray(value);
        if (jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject oneobj = jsonArray.getJSONObject(i);
                String groupId = oneobj.getString("group_id");
                String groupName = oneobj.getString("group_name");
                if (groupId != null) {
                    GroupDao gd = new GroupDao();
                    // ---------更新本地群组
                    reb = gd.update(context, groupId, groupName);
                }
            }
        }
        return reb;
    }

    @Override
    public boolean save() throws Exception {
        super.save();
        return true;
    }

}
