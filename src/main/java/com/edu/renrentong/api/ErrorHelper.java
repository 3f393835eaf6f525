/*
 * Turns a Volley failure into message text. Each transport-level error type maps to a fixed string
 * resource. For a DataParseError, the message text is inspected as JSON for a business error block
 * or a status block. isBizError and isBizStatu decide which parser applies, and subclasses may
 * override them together with parseBizError. A failure while parsing the JSON block is caught and
 * gives an empty string or false.
 */
package com.edu.renrentong.api;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.edu.renrentong.R;
import com.valrivel.common.exception.DBError;
import com.valrivel.common.exception.DataParseError;
import com.valrivel.common.utils.GsonUtil;

import org.json.JSONObject;

public class ErrorHelper {

    public ErrorHelper() {
    }

    public String getMessage(Context ctx, VolleyError error) {
        String errorMsg;
        // The checks run in order and the first matching type wins. Volley's NoConnectionError
        // extends NetworkError, so the NetworkError branch already takes it, and both map to
        // no_internet.
        if (error instanceof TimeoutError) {
            errorMsg = ctx.getResources().getString(R.string.time_out);
        } else if (error instanceof AuthFailureError) {
            errorMsg = ctx.getResources().getString(R.string.auth_error);
        } else if (error instanceof ServerError) {
            errorMsg = ctx.getResources().getString(R.string.server_down);
        } else if (error instanceof NetworkError) {
            errorMsg = ctx.getResources().getString(R.string.no_internet);
        } else if (error instanceof NoConnectionError) {
            errorMsg = ctx.getResources().getString(R.string.no_internet);
        } else if (error instanceof DBError) {
            errorMsg = ctx.getResources().getString(R.string.db_error);
        } else if (error instanceof DataParseError) {
            // The business error check runs before the status check, so a body that has both error
            // and status is read as an error.
            if (isBizError(error.getMessage())) {
                errorMsg = parseBizError(error.getMessage());
            } else if (isBizStatu(error.getMessage())) {
                errorMsg = parseBizStatu(error.getMessage());
            } else {
                errorMsg = ctx.getResources().getString(R.string.parse_error);
            }
        } else {
            //未知异常
            errorMsg = ctx.getResources().getString(R.string.unknow_error);
        }

        return errorMsg;
    }

    protected String parseBizError(String errorMsg) {
        String errorInfo = "";
        // A body that mentions error_code is first decoded into ErrorBean and its error_msg is
        // returned. If that decode throws DataParseError, the method falls through to read the
        // nested error object.
        if (errorMsg.contains("error_code")) {
            try {
                ErrorBean errorBean = GsonUtil.fromJson(errorMsg, ErrorBean.class);
                errorInfo = errorBean.getError_msg();
                return errorInfo;
            } catch (DataParseError e1) {
                e1.printStackTrace();
            }
        }
        //读取错误信息
        try {
            // A body like {"error":{"code":5,"message":"m"}} yields m. The switch has only a
            // default branch, so every code gives the message. A missing error object leaves
            // errorJsonObj null, which ends in the catch and returns an empty string.
            JSONObject errorJsonObj = new JSONObject(errorMsg).optJSONObject("error");
            int code = errorJsonObj.optInt("code");
            switch (code) {
                default: {
                    errorInfo = errorJsonObj.optString("message");
                }
                break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            VolleyLog.e("解析业务信息错误");
        }
        return errorInfo;
    }

    protected String parseBizStatu(String errorMsg) {
        String errorInfo = "";
        //读取错误信息
        try {
            // Works like the second stage of parseBizError but reads the status object, so
            // {"status":{"message":"m"}} gives m.
            JSONObject errorJsonObj = new JSONObject(errorMsg).optJSONObject("status");
            int code = errorJsonObj.optInt("code");
            switch (code) {
                default: {
                    errorInfo = errorJsonObj.optString("message");
                }
                break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            VolleyLog.e("解析业务信息错误");
        }
        return errorInfo;
    }

    /**
     * 请在子类处理各自错误
     */
    public boolean isBizStatu(String errorMsg) {

        boolean falg = false;

        // Null or empty text, or text that is not a JSON object, gives false. Otherwise the result
        // is true when a top-level status key exists, whatever its value.
        if (!TextUtils.isEmpty(errorMsg)) {

            try {
                JSONObject jsonObject = new JSONObject(errorMsg);
                falg = jsonObject.has("status");
            } catch (Exception e) {
            }
        }

        return falg;

    }

    /**
     * 请在子类处理各自错误
     */
    public boolean isBizError(String errorMsg) {
        boolean falg = false;
        if (!TextUtils.isEmpty(errorMsg)) {
            // A plain substring match on error_code counts even when the text is not JSON.
            // Otherwise the text counts only if it parses as an object with a top-level error key.
            if (errorMsg.contains("error_code")) {

                falg = true;
            } else {

                try {
                    JSONObject jsonObject = new JSONObject(errorMsg);
                    falg = jsonObject.has("error");
                } catch (Exception e) {
                }
            }
        }

        return falg;
    }
}
