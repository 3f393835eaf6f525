/*
 * Extracts the rtns field of a school lookup response as a string and lets GsonUtil map it to a
 * list of School. The list is null when rtns is absent, and any exception is printed and rethrown
 * as DataParseError.
 */
package com.edu.renrentong.api.parser;

import com.google.gson.reflect.TypeToken;
import com.valrivel.common.exception.DataParseError;
import com.valrivel.common.http.listener.Parser;
import com.valrivel.common.utils.GsonUtil;
import com.valrivel.register.entity.School;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SchoolParser implements Parser<List<School>> {

    @Override
    public List<School> parse(String str) throws DataParseError {
        try {
            JSONObject jsonObj = new JSONObject(str);
            List<School> areaList = null;
            if (jsonObj.has("rtns")) {
                areaList = new ArrayList<School>();
                TypeToken<List<School>> typetoken = new TypeToken<List<School>>() {
                };
                // getString returns the array's JSON text, which GsonUtil parses again, and the
                // TypeToken keeps the element type School.
                areaList = GsonUtil.fromJson(jsonObj.getString("rtns"), typetoken);

            }

            return areaList;

        } catch (Exception e) {
            e.printStackTrace();
            throw new DataParseError(e);
        }
    }
}
