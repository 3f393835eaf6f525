/*
 * Reads a purchase-state response twice. First org.json joins the studentGrantApps array into a
 * pipe-separated string, then GsonUtil maps the whole body onto UserBuyInfo, and the joined string
 * is stored on that object.
 */
package com.edu.renrentong.api.parser;

import com.edu.renrentong.entity.UserBuyInfo;
import com.valrivel.common.exception.DataParseError;
import com.valrivel.common.http.listener.Parser;
import com.valrivel.common.utils.GsonUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QueryBuyStateParser implements Parser<UserBuyInfo> {


    @Override
    public UserBuyInfo parse(String response) throws DataParseError {
        try {
            JSONObject jsonRetObj = new JSONObject(response);
            String utservice = "";
            if (jsonRetObj.has("studentGrantApps")) {
                JSONArray jsonarray = jsonRetObj.getJSONArray("studentGrantApps");
                // The separator goes after every element but the last, so ["a","b","c"] becomes
                // "a|b|c"; an absent or empty array leaves "".
                for (int i = 0; i < jsonarray.length(); i++) {
                    if (i != jsonarray.length() - 1) {
                        utservice = utservice + jsonarray.get(i).toString() + "|";
                    } else {
                        utservice = utservice + jsonarray.get(i).toString();
                    }
                }
            }

            UserBuyInfo info = GsonUtil.fromJson(response, UserBuyInfo.class);
            // A null result from GsonUtil is returned as null, without the joined string.
            if (info != null) {
                info.setUtService(utservice);
            }

            return info;
        } catch (JSONException e) {
            e.printStackTrace();
            throw new DataParseError(e);
        }

    }

}
