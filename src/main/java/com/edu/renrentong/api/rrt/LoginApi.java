/*
 * Provides asynchronous account calls: login, resetting a password with a verification code,
 * requesting that code, and changing the password. Each call builds a VcomApi from a named
 * endpoint, queues a VCRequest through RequestManager and reports through the supplied listeners,
 * and none of them blocks. The three password calls all post to the same "updateUser" endpoint and
 * differ only in the JSON keys carried inside paramData.
 */
package com.edu.renrentong.api.rrt;

import android.content.Context;

import com.android.volley.Response;
import com.edu.renrentong.api.BaseApi;
import com.edu.renrentong.api.rrt.bean.BaseBean;
import com.edu.renrentong.api.rrt.bean.UserInfo;
import com.edu.renrentong.api.rrt.parser.BaseBeanParser;
import com.edu.renrentong.api.rrt.parser.UserInfoParser;
import com.edu.renrentong.util.Md5Util;
import com.valrivel.common.http.RequestManager;
import com.valrivel.common.http.VcomApi;
import com.valrivel.common.http.listener.LocalProcessor;
import com.valrivel.common.http.request.VCRequest;

import org.json.JSONObject;

public class LoginApi extends BaseApi {

    public static void login(Context context, String username, String pwd, Response.Listener<UserInfo> resListener, Response.ErrorListener errorListener, LocalProcessor<UserInfo> localProccessor) {
        VcomApi api = new VcomApi(getApiByName("Login"));
        api.addParams("username", username);
        api.addParams("pwd", pwd);
        // The device identifier is sent under the uuid key together with the username and password
        // as given.
        api.addParams("uuid", getDeviceIdentifier());
        VCRequest vcRequest = new VCRequest(context, api, resListener, errorListener, new UserInfoParser());
        // The local processor is attached to the request before it is queued.
        vcRequest.setLocalProccessor(localProccessor);
        RequestManager.doRequest(vcRequest, context);
    }

    public static void retakePwd(Context context, String username, String authcode, String password, Response.Listener<BaseBean> resListener, Response.ErrorListener errorListener) {
        VcomApi api = new VcomApi(getApiByName("updateUser"));
        JSONObject paramsJson = new JSONObject();
        try {
            paramsJson.put("userphone", username);
            paramsJson.put("idcode", authcode);
            // newpwd is sent as given, while forgetPwd MD5-hashes both of its passwords before
            // sending.
            paramsJson.put("newpwd", password);
        } catch (Exception e) {
            e.printStackTrace();
        }
        api.addParams("paramData", paramsJson.toString());
        VCRequest vcRequest = new VCRequest(context, api, resListener, errorListener, new BaseBeanParser());
        RequestManager.doRequest(vcRequest, context);
    }

    public static void getIdCode(Context context, String username, Response.Listener<BaseBean> resListener, Response.ErrorListener errorListener) {
        VcomApi api = new VcomApi(getApiByName("updateUser"));
        JSONObject paramsJson = new JSONObject();
        try {
            // Only userphone is sent; this is the same endpoint as retakePwd, which adds idcode
            // and newpwd.
            paramsJson.put("userphone", username);
        } catch (Exception e) {
            e.printStackTrace();
        }
        api.addParams("paramData", paramsJson.toString());
        VCRequest vcRequest = new VCRequest(context, api, resListener, errorListener, new BaseBeanParser());
        RequestManager.doRequest(vcRequest, context);
    }


    public static void forgetPwd(Context context,  String oldPwd, String newPwd, Response.Listener<BaseBean> resListener, Response.ErrorListener errorListener) {
        VcomApi api = new VcomApi(getApiByName("updateUser"));
        JSONObject paramsJson = new JSONObject();
        try {
            // userId comes from the current user, so this needs a logged-in user.
            paramsJson.put("userId", getUserId());
            // Both the old and the new password are MD5-hashed through Md5Util, so neither is sent
            // as typed.
            paramsJson.put("userPwd", Md5Util.getMD5(oldPwd));
            paramsJson.put("newUserPwd", Md5Util.getMD5(newPwd));
        } catch (Exception e) {
            e.printStackTrace();
        }
        api.addParams("paramData", paramsJson.toString());
        // Prints the resolved updateUser URL to standard output.
        System.out.println(LoginApi.getApiByName("updateUser"));
        VCRequest vcRequest = new VCRequest(context, api, resListener, errorListener, new BaseBeanParser());
        RequestManager.doRequest(vcRequest, context);
    }


}
