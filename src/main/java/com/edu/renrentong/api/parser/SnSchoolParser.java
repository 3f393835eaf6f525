/*
 * Checks a response for a status object and returns an empty SnSchool when one exists, or null
 * when the key is absent.
 */
package com.edu.renrentong.api.parser;

import com.edu.renrentong.entity.SnSchool;
import com.valrivel.common.exception.DataParseError;
import com.valrivel.common.http.listener.Parser;

import org.json.JSONObject;

public class SnSchoolParser implements Parser<SnSchool> {

    @Override
    public SnSchool parse(String str) throws DataParseError {
        SnSchool codeMsg = null;
        try {
            JSONObject jsonObj = new JSONObject(str);
            if (jsonObj.has("status")) {
                // The returned object is discarded; this call only requires status to be a JSON
                // object, and otherwise it throws, which becomes DataParseError.
                jsonObj.getJSONObject("status");
                codeMsg = new SnSchool();
            }
            return codeMsg;
        } catch (Exception e) {
            e.printStackTrace();
            throw new DataParseError(e);
        }
    }
}
