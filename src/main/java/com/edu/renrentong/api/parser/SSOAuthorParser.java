/*
 * Builds an SSOAuthInfo from a single-sign-on login response. The user object supplies the list of
 * school classes and the head photo, and the top-level ut value is stored both as the cookie and
 * as ut. Any exception, including one from a missing required key, is printed and rethrown as
 * DataParseError.
 */
package com.edu.renrentong.api.parser;

import com.edu.renrentong.entity.SSOAuthInfo;
import com.edu.renrentong.entity.SSOClassInfo;
import com.valrivel.common.exception.DataParseError;
import com.valrivel.common.http.listener.Parser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SSOAuthorParser implements Parser<SSOAuthInfo> {
    @Override
    public SSOAuthInfo parse(String str) throws DataParseError {
        try {
            JSONObject jsonObj = new JSONObject(str);
            SSOAuthInfo authInfo = null;
            if (jsonObj.has("user")) {
                authInfo = new SSOAuthInfo();
                JSONObject json_userinfo = jsonObj.getJSONObject("user");
                if (json_userinfo.has("schoolClasses")) {
                    authInfo.schoolClasses = new ArrayList<SSOClassInfo>();
                    SSOClassInfo classInfo;
                    JSONArray jsonArr = json_userinfo.getJSONArray("schoolClasses");
                    int length = jsonArr.length();
                    for (int i = 0; i < length; i++) {
                        classInfo = new SSOClassInfo();
                        JSONObject json = jsonArr.getJSONObject(i);

                        // Each class entry must carry classId, className, classCode and gradeCode,
                        // because getString throws on a missing key and aborts the whole parse.
                        classInfo.classId = json.getString("classId");
                        classInfo.className = json.getString("className");
                        classInfo.classCode = json.getString("classCode");
                        classInfo.gradeCode = json.getString("gradeCode");
                        authInfo.schoolClasses.add(classInfo);
                    }
                    // headPhoto is read only when schoolClasses exists, and optString gives an
                    // empty string when the key is absent.
                    authInfo.headPhoto = json_userinfo.optString("headPhoto");
                }
            }

            //保存Ut
            authInfo.setCookie(jsonObj.getString("ut"));
            // A top-level ut is required, and authInfo must already exist from the user object;
            // otherwise the parse ends in DataParseError.
            authInfo.setUt(jsonObj.getString("ut"));

            return authInfo;

        } catch (Exception e) {
            e.printStackTrace();
            throw new DataParseError(e);
        }
    }

}
