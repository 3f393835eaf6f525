/*
 * Turns a user-information reply into a UserInfo, copying the status code, message and each
 * profile field from top-level JSON keys.
 */
package com.edu.renrentong.api.rrt.parser;

import android.text.TextUtils;

import com.edu.renrentong.api.rrt.bean.UserInfo;
import com.valrivel.common.exception.DataParseError;
import com.valrivel.common.http.listener.Parser;

import org.json.JSONObject;

/**
 * 用户信息 bean 解析  UserInfoParser
 */
public class UserInfoParser implements Parser<UserInfo> {

    @Override
    public UserInfo parse(String responseString) throws DataParseError {
        UserInfo userInfo = null;
        try {
            // Null or empty input returns null instead of throwing.
            if (!TextUtils.isEmpty(responseString)) {
                JSONObject json = new JSONObject(responseString.toString());
                if (json != null) {
                    userInfo = new UserInfo();
                    // optInt gives 0 when isSuccess is missing, so an absent code is
                    // indistinguishable from 0.
                    userInfo.setCode(json.optInt("isSuccess"));
                    userInfo.setMsg(json.optString("msg"));
                    // optString returns "" for a missing key, so after a parse these string fields
                    // hold "" rather than null.
                    userInfo.userid = json.optString("userid");
                    userInfo.username = json.optString("username");
                    userInfo.userroles = json.optString("userroles");
                    userInfo.usermail = json.optString("usermail");
                    userInfo.userphone = json.optString("userphone");
                    userInfo.usersignaure = json.optString("usersignaure");
                    userInfo.userwebsite = json.optString("userwebsite");
                    // The icon comes from the "userPhoto" key, the same key BaseBeanParser reads.
                    userInfo.usericon = json.optString("userPhoto");
                    userInfo.token = json.optString("token");

                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // Invalid JSON surfaces as DataParseError.
            throw new DataParseError(ex);
        }
        return userInfo;
    }
}
