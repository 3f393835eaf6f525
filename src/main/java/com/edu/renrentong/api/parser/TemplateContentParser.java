/*
 * Maps the msg_tpls array of a response onto a list of TemplateContent using Gson, and returns
 * null when that key is absent. The body must be a JSON object, because getAsJsonObject throws
 * otherwise. That exception, or any other, is rethrown as DataParseError without being printed.
 */
package com.edu.renrentong.api.parser;

import com.edu.renrentong.entity.TemplateContent;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.valrivel.common.exception.DataParseError;
import com.valrivel.common.http.listener.Parser;
import com.valrivel.common.utils.GsonUtil;

import java.util.List;

public class TemplateContentParser implements Parser<List<TemplateContent>> {

    @Override
    public List<TemplateContent> parse(String str) throws DataParseError {
        try {
            JsonParser jsonParser = new JsonParser();
            JsonObject jsonObj = jsonParser.parse(str).getAsJsonObject();
            List<TemplateContent> content = null;
            if (jsonObj.has("msg_tpls")) {
                JsonElement groupJSON = jsonObj.get("msg_tpls");
                TypeToken<List<TemplateContent>> typetoken = new TypeToken<List<TemplateContent>>() {
                };
                // The JsonElement is handed to GsonUtil directly, and the TypeToken preserves the
                // TemplateContent element type.
                content = GsonUtil.fromJson(groupJSON, typetoken);
            }
            return content;
        } catch (Exception e) {
            throw new DataParseError(e);
        }
    }
}
