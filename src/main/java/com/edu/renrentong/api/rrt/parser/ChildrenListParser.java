/*
 * Reads a reply whose "data" member holds a JSON array of children and converts it with GsonUtil
 * into a typed list.
 */
package com.edu.renrentong.api.rrt.parser;

import com.edu.renrentong.entity.Children;
import com.google.gson.reflect.TypeToken;
import com.valrivel.common.exception.DataParseError;
import com.valrivel.common.http.listener.Parser;
import com.valrivel.common.utils.GsonUtil;

import java.util.List;

import org.json.JSONObject;

/**
 * 用户孩子列表解析 ChildrenListParser
 */
public class ChildrenListParser implements Parser<List<Children>> {
    @Override
    public List<Children> parse(String responseString) throws DataParseError {
        List<Children> childrens = null;
        try {
            // Text that is not a JSON object fails here and comes out as DataParseError.
            JSONObject json = new JSONObject(responseString);
            if (json.has("data")) {
                // An anonymous TypeToken subclass keeps the generic type List<Children> at
                // runtime, which Gson needs to build the right element type.
                TypeToken<List<Children>> typeToken = new TypeToken<List<Children>>() {
                };
                // getString hands the data value back as JSON text so GsonUtil can parse it in one
                // pass.
                childrens = GsonUtil.fromJson(json.getString("data"), typeToken);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new DataParseError(ex);
        }
        // null when "data" is absent, so callers must tell that apart from an empty list.
        return childrens;
    }
}
