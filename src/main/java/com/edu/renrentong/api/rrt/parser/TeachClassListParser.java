/*
 * Converts a reply whose "data" member holds a JSON array into a list of TeachClass objects using
 * GsonUtil.
 */
package com.edu.renrentong.api.rrt.parser;

import com.edu.renrentong.entity.TeachClass;
import com.google.gson.reflect.TypeToken;
import com.valrivel.common.exception.DataParseError;
import com.valrivel.common.http.listener.Parser;
import com.valrivel.common.utils.GsonUtil;

import java.util.List;

import org.json.JSONObject;

/**
 * 班级列表解析 TeachClassListParser
 */
public class TeachClassListParser implements Parser<List<TeachClass>> {
    @Override
    public List<TeachClass> parse(String responseString) throws DataParseError {
        // Despite its name, this variable holds the TeachClass list.
        List<TeachClass> childrens = null;
        try {
            JSONObject json = new JSONObject(responseString);
            // A reply without "data" yields null rather than an empty list.
            if (json.has("data")) {
                // An anonymous TypeToken keeps List<TeachClass> available at runtime so Gson
                // creates TeachClass elements.
                TypeToken<List<TeachClass>> typeToken = new TypeToken<List<TeachClass>>() {
                };
                childrens = GsonUtil.fromJson(json.getString("data"), typeToken);
            }
        } catch (Exception ex) {

            ex.printStackTrace();
            // Wrapping in DataParseError lets SyncRequest hand the error back unchanged.
            throw new DataParseError(ex);
        }
        return childrens;
    }
}
