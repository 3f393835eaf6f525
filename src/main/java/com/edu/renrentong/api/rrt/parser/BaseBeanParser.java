/*
 * Turns a reply string into a BaseBean carrying the isSuccess code, the message and, when present,
 * a userPhoto value.
 */
package com.edu.renrentong.api.rrt.parser;

import android.text.TextUtils;

import com.edu.renrentong.api.rrt.bean.BaseBean;
import com.valrivel.common.exception.DataParseError;
import com.valrivel.common.http.listener.Parser;

import org.json.JSONObject;

/**
 * 基础返回信息 bean 解析 BaseBeanParser
 */
public class BaseBeanParser implements Parser<BaseBean> {
    @Override
    public BaseBean parse(String responseString) throws DataParseError {
        // Stays null for null or empty input, so callers get null rather than an exception in that
        // case.
        BaseBean resultInfo = null;
        try {
            if (!TextUtils.isEmpty(responseString)) {
                JSONObject json = new JSONObject(responseString.toString());
                if (json != null) {
                    resultInfo = new BaseBean();
                    // optInt returns 0 when isSuccess is missing or not numeric, so a missing key
                    // reads the same as a code of 0.
                    resultInfo.setCode(json.optInt("isSuccess"));
                    resultInfo.setMsg(json.optString("msg"));
                    // userPhoto is copied only when the key exists, which keeps absent and empty
                    // values apart.
                    if(json.has("userPhoto")) {
                        resultInfo.setUserPhoto(json.optString("userPhoto"));
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // Malformed JSON is rethrown as DataParseError, which SyncRequest passes on unchanged.
            throw new DataParseError(ex);
        }
        return resultInfo;
    }
}
