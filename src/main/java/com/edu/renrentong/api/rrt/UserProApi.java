/*
 * Sends the current user's profile changes and list queries to the server. Each method puts the
 * user id from getUserId, plus at most one value, into a JSON object and sends it as the single
 * form parameter "paramData". feedback, changeSex, changeEMail and changeSign send a VCRequest
 * with BaseBeanParser through RequestManager and report to the caller's listeners. setHeader sends
 * a multipart UploadRequest whose listener gets the raw response text. The two list methods run a
 * SynRequest built on a RequestFuture and return the parsed list straight to the caller.
 */
package com.edu.renrentong.api.rrt;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.RequestFuture;
import com.edu.renrentong.api.BaseApi;
import com.edu.renrentong.api.rrt.bean.BaseBean;
import com.edu.renrentong.api.rrt.parser.BaseBeanParser;
import com.edu.renrentong.api.rrt.parser.ChildrenListParser;
import com.edu.renrentong.api.rrt.parser.TeachClassListParser;
import com.edu.renrentong.entity.Children;
import com.edu.renrentong.entity.TeachClass;
import com.valrivel.common.http.RequestManager;
import com.valrivel.common.http.VcomApi;
import com.valrivel.common.http.request.SynRequest;
import com.valrivel.common.http.request.UploadRequest;
import com.valrivel.common.http.request.VCRequest;

import java.io.File;
import java.util.List;

import org.json.JSONObject;

/**
 * Description：个人中心接口 UserProApi
 */
public class UserProApi extends BaseApi {


    /**
     * 用户反馈 意见 api
     *
     * @param context
     * @param content         反馈建议内容
     * @param l
     * @param errorListener
     */
    public static void feedback(Context context, String content, Response.Listener<BaseBean> l, Response.ErrorListener errorListener) {

        // The endpoint address is looked up by its logical name, so several methods here can share
        // one endpoint and differ only in the JSON key they send.
        VcomApi api = new VcomApi(getApiByName("addSuggestion"));
        JSONObject json = new JSONObject();
        // With string keys and string values put() should not fail, but any failure is only
        // printed, and the request is still sent with whatever fields were added.
        try {
            json.put("userId", getUserId());
            json.put("feedBack", content);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The whole object goes out as one string value; the server reads the fields from it, not
        // from separate form parameters.
        api.addParams("paramData", json.toString());
        // BaseBeanParser turns the reply into a BaseBean with the isSuccess code and message, so
        // success must be checked on that code, not only by the listener being called.
        VCRequest<BaseBean> vcRequest = new VCRequest<>(context, api, l, errorListener, new BaseBeanParser());
        RequestManager.doRequest(vcRequest, context);

    }
    /**
     * 修改性别
     *
     * @param context
     * @param content         性别
     * @param l
     * @param errorListener
     */
    public static void changeSex(Context context, String content, Response.Listener<BaseBean> l, Response.ErrorListener errorListener) {

        VcomApi api = new VcomApi(getApiByName("updateUser"));
        JSONObject json = new JSONObject();
        try {
            json.put("userId", getUserId());
            // Same updateUser endpoint as the email and signature changes; only the key "userSex"
            // tells the server which field to change, and the value is sent unchecked.
            json.put("userSex", content);
        } catch (Exception e) {
            e.printStackTrace();
        }
        api.addParams("paramData", json.toString());
        VCRequest<BaseBean> vcRequest = new VCRequest<>(context, api, l, errorListener, new BaseBeanParser());
        RequestManager.doRequest(vcRequest, context);

    }

    /**
     * 修改邮箱
     *
     * @param context
     * @param content         邮箱地址
     * @param l
     * @param errorListener
     */
    public static void changeEMail(Context context, String content, Response.Listener<BaseBean> l, Response.ErrorListener errorListener) {

        VcomApi api = new VcomApi(getApiByName("updateUser"));
        JSONObject json = new JSONObject();
        try {
            json.put("userId", getUserId());
            // Only the key "userMail" differs from changeSex; the address text is not validated
            // here.
            json.put("userMail", content);
        } catch (Exception e) {
            e.printStackTrace();
        }
        api.addParams("paramData", json.toString());
        VCRequest<BaseBean> vcRequest = new VCRequest<>(context, api, l, errorListener, new BaseBeanParser());
        RequestManager.doRequest(vcRequest, context);

    }

    /**
     * 修改签名
     *
     * @param context
     * @param content         改后的签名内容
     * @param l
     * @param errorListener
     */
    public static void changeSign(Context context, String content, Response.Listener<BaseBean> l, Response.ErrorListener errorListener) {

        VcomApi api = new VcomApi(getApiByName("updateUser"));
        JSONObject json = new JSONObject();
        try {
            json.put("userId", getUserId());
            // Key "userSign" selects the signature field on the shared updateUser endpoint.
            json.put("userSign", content);
        } catch (Exception e) {
            e.printStackTrace();
        }
        api.addParams("paramData", json.toString());
        VCRequest<BaseBean> vcRequest = new VCRequest<>(context, api, l, errorListener, new BaseBeanParser());
        RequestManager.doRequest(vcRequest, context);

    }

    /**
     * 设置用户头像.
     *
     * @param context
     * @param header_image
     * @param l
     * @param errorListener
     */
    public static void setHeader(Context context, File header_image, Response.Listener<String> l, Response.ErrorListener errorListener) {

        // The header image also goes to updateUser, but as a multipart upload, and the listener
        // gets the unparsed response string instead of a BaseBean.
        UploadRequest uploadRequest =  new UploadRequest (getApiByName("updateUser"), l, errorListener);
        JSONObject json = new JSONObject();
        try {
            json.put("userId", getUserId());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The user id travels as a multipart text part with the same "paramData" name the form
        // requests use.
        uploadRequest.addMultipartParam("paramData", json.toString());
        // The file is attached under the part name "attachment" without checking here that it
        // exists or is readable.
        uploadRequest.addFile("attachment", header_image);

        RequestManager.doRequest(uploadRequest,context);

    }

    /**
     * 获取用户的孩子列表
     *
     * @param ctx
     * @return
     * @throws VolleyError
     */
    public static List<Children> getChildrenList(Context ctx) throws VolleyError {
        VcomApi api = new VcomApi(getApiByName("childList"));
        JSONObject json = new JSONObject();
        try {
            json.put("userId", getUserId());
        } catch (Exception e) {
            e.printStackTrace();
        }
        api.addParams("paramData", json.toString());


        RequestFuture<List<Children>> future = RequestFuture.newFuture();
        // The empty braces make an anonymous subclass of SynRequest.
        SynRequest<List<Children>> sr = new SynRequest<List<Children>>(ctx, api, future, new ChildrenListParser()) {
        };
        // The list is whatever ChildrenListParser returns, which is null rather than empty when
        // the reply has no "data" key.
        return sr.getResult();
    }

    /**
     * 获取用户的班级列表
     *
     * @param ctx
     * @return
     * @throws VolleyError
     */
    public static List<TeachClass> getTeachClassList(Context ctx) throws VolleyError {
        // The endpoint name points at a teacher's classes, yet the id is still sent under
        // "userId", like every other call here.
        VcomApi api = new VcomApi(getApiByName("getClassListByTeacherId"));
        JSONObject json = new JSONObject();
        try {
            json.put("userId", getUserId());
        } catch (Exception e) {
            e.printStackTrace();
        }

        api.addParams("paramData", json.toString());
        RequestFuture<List<TeachClass>> future = RequestFuture.newFuture();
        SynRequest<List<TeachClass>> sr = new SynRequest<List<TeachClass>>(ctx, api, future, new TeachClassListParser()) {
        };
        // Yields null when the reply lacks "data", as TeachClassListParser returns in that case.
        return sr.getResult();
    }


}
