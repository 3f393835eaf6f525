/*
 * Sends a message or a task submission, as a multipart upload when local attachments exist and as
 * a plain request otherwise. Both methods first pack their fields into a JSON string for
 * paramData. They then collect a File from the thumb path of each attachment not flagged isAdd. A
 * non-empty file list switches to an UploadRequest with the images under a form field, and an
 * empty list uses a VCRequest with StringParser. Responses reach the supplied listeners, and
 * nothing blocks.
 */
package com.edu.renrentong.api.rrt;

import android.content.Context;

import com.android.volley.Response;
import com.edu.renrentong.api.BaseApi;
import com.edu.renrentong.api.bjq.MultipartRequestParams;
import com.edu.renrentong.api.bjq.UploadRequest;
import com.edu.renrentong.api.parser.StringParser;
import com.edu.renrentong.entity.SelectInfo;
import com.edu.renrentong.entity.TopicAttach;
import com.edu.renrentong.util.LogUtil;
import com.valrivel.common.http.RequestManager;
import com.valrivel.common.http.VcomApi;
import com.valrivel.common.http.request.VCRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageApi extends BaseApi {


    public static void sendMessage(Context ctx, int messageType, String title, String text,
                                   SelectInfo selectInfo, List<TopicAttach> cattList, Response.Listener<String> resListener, Response.ErrorListener errorListener) {
        String url = getApiByName("messageCenter");
        JSONObject paramsJson = new JSONObject();
        try {
            paramsJson.put("user_id", getUserId());
            // getMessageType turns the numeric type into the string the request carries.
            paramsJson.put("messigeType", getMessageType(messageType));
            paramsJson.put("title", title);
            paramsJson.put("message", text);
            JSONArray userJson =  selectInfo.buildJsonUserIds();
            JSONArray groupJson = selectInfo.buildJsonGroupIds();
            // Either user_ids or groups gets filled, never both. A non-null user array wins and
            // groups is sent as an empty string; for example, a null user array with a group array
            // sends user_ids as an empty string and groups as that array.
            if (userJson  !=null  ){
                paramsJson.put("user_ids", userJson);
                paramsJson.put("groups",  "" );
            }else {
                paramsJson.put("user_ids", "");
                paramsJson.put("groups",   groupJson);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        VCRequest vcRequest;
        List<File> files = new ArrayList<>();
        // cattList must not be null, or the loop throws NullPointerException; entries with isAdd
        // set are skipped.
        for (TopicAttach attach : cattList) {
            if (!attach.isAdd) {
                // The thumb path is used as the file to upload.
                File uFile = new File(attach.thumb);
                files.add(uFile);
                LogUtil.i("file name: " + uFile.getName());
            }
        }
        if (files.size() > 0) {
            // UploadRequest takes the URL directly, without a VcomApi, so paramData is placed in
            // the multipart params instead.
            UploadRequest uploadRequest = new UploadRequest(url, resListener, errorListener);
            MultipartRequestParams params = uploadRequest.getMultipartRequestParams();
            params.put("paramData", paramsJson.toString());
            // All collected files go under the "attachment" field with image/jpg as their content
            // type.
            params.put("attachment", files, "image/jpg");
            RequestManager.doRequest(uploadRequest, ctx);
        } else {
            VcomApi api = new VcomApi(url);
            api.addParams("paramData", paramsJson.toString());
            vcRequest = new VCRequest(ctx, api, resListener, errorListener, new StringParser());
            RequestManager.doRequest(vcRequest, ctx);
        }
    }

    private static String getMessageType(int type) {
        // Only 6 maps to "notice"; 7 and every other value give "task". For example, 5 yields
        // "task".
        String ret = "task";
        if (type== 7){
            ret="task";
        }else  if (type== 6){
            ret= "notice";
        }
        return ret;
    }


    //针对学辅及提交任务
    public static void submitMessage(Context ctx, int messageType, String title, String taskDetil,
                                     String task_id , List<TopicAttach> cattList, Response.Listener<String> resListener, Response.ErrorListener errorListener) {
        // Unlike sendMessage, no recipients or title are sent here, only the user, type, task
        // detail and task id.
        String url = getApiByName("learningFeedBack");

        JSONObject paramsJson = new JSONObject();
        try {
            paramsJson.put("user_id", getUserId());
            paramsJson.put("messigeType", getMessageType(messageType));
            paramsJson.put("taskDetail",  taskDetil);
            paramsJson.put("taskId", task_id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        VCRequest vcRequest;
        List<File> files = new ArrayList<>();
        for (TopicAttach attach : cattList) {
            if (!attach.isAdd) {
                File uFile = new File(attach.thumb);
                files.add(uFile);
                LogUtil.i("file name: " + uFile.getName());
            }
        }
        if (files.size() > 0) {
            UploadRequest uploadRequest = new UploadRequest(url, resListener, errorListener);
            MultipartRequestParams params = uploadRequest.getMultipartRequestParams();
            params.put("paramData", paramsJson.toString());
            // Here the files go under "feedBackImage" instead of "attachment".
            params.put("feedBackImage", files, "image/jpg");
            RequestManager.doRequest(uploadRequest, ctx);
        } else {
            VcomApi api = new VcomApi(url);
            api.addParams("paramData", paramsJson.toString());
            vcRequest = new VCRequest(ctx, api, resListener, errorListener, new StringParser());
            RequestManager.doRequest(vcRequest, ctx);
        }
    }
}
