/*
 * Teacher-side homework and notice calls: publishing homework, uploading a file, querying
 * submission status, urging parents who have not submitted, reminding unread notice recipients and
 * paging unread lists. Most calls are asynchronous, queued through RequestManager, and report back
 * through Volley listeners; updateStatus alone returns its result through a SynRequest. urgingHw
 * goes through NoticeApi.sendText, and the upload helper goes through MessageApi.upload; both urge
 * and remind texts are built by private format helpers that fall back to an empty string on error.
 */
package com.edu.renrentong.api.homework;

import android.content.Context;
import android.support.v4.util.ArrayMap;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.RequestFuture;
import com.edu.renrentong.R;
import com.edu.renrentong.RRTApplication;
import com.edu.renrentong.api.BaseApi;
import com.edu.renrentong.api.message.MessageApi;
import com.edu.renrentong.api.message.NoticeApi;
import com.edu.renrentong.api.parser.HWPublishParser;
import com.edu.renrentong.business.message.MsgTypeBiz;
import com.edu.renrentong.config.URLHelper;
import com.edu.renrentong.entity.HWContent;
import com.edu.renrentong.entity.HWContentStatus;
import com.edu.renrentong.entity.Message;
import com.edu.renrentong.entity.MessageTheme;
import com.edu.renrentong.entity.SelectInfo;
import com.edu.renrentong.entity.UnReadInfo;
import com.edu.renrentong.util.PreferencesUtils;
import com.edu.renrentong.util.SubjectHelper;
import com.valrivel.common.http.RequestManager;
import com.valrivel.common.http.VcomApi;
import com.valrivel.common.http.request.GsonRequest;
import com.valrivel.common.http.request.SynRequest;
import com.valrivel.common.http.request.VCRequest;
import com.edu.renrentong.util.DateUtil;
import com.valrivel.common.utils.GsonUtil;

import java.io.File;
import java.util.Map;

/**
 * 教师端作业接口Api
 */
public class THWApi extends BaseApi {
    /**
     * 发布作业
     */
    public static void publish(HWContent hwContent, Response.Listener<HWContent> listener, Response.ErrorListener errorListener) {
        VcomApi api = new VcomApi(getApiUrl(R.string.url_send_for_unxin));
        // A per-user preference, keyed by user id plus "individuation_sms" and false by default,
        // switches the request to the individuation-SMS endpoint.
        boolean is_individuation_sms = PreferencesUtils.getBoolean(mctx, getUser().getUserId() + "individuation_sms", false);
        if (is_individuation_sms) {
            // The endpoint is replaced before any parameter is added, so both endpoints receive
            // the same fields.
            api = new VcomApi(getApiUrl(R.string.url_send_individuation_sms));
        }
        api.addParams("sender_id", getUserId());
        api.addParams("school_id", getSchoolId());
        // Receivers are given only as user ids; group ids are sent empty.
        api.addParams("receiver_user_ids", hwContent.getSelect_info().buildUserIds());
        api.addParams("receiver_group_ids", "");
        api.addParams("receiver_type", "1");//1-单聊 2-群聊
        api.addParams("message_type", hwContent.message_type);
        api.addParams("text", hwContent.getContent());
        api.addParams("subject", hwContent.subject);
        VCRequest<HWContent> vcRequest = new VCRequest<HWContent>(mctx, api,
                listener, errorListener, new HWPublishParser()) {
        };
        RequestManager.doRequest(vcRequest);
    }

    /**
     * 上传文件
     *
     * @param file_path
     * @param successListener
     * @param errorListener
     */
    public static void uploadFile(String file_path, Response.Listener<String> successListener, Response.ErrorListener errorListener) {
        // Uses the shared context mctx; callers do not pass their own.
        upload(mctx, file_path, successListener, errorListener);
    }

    /**
     * 上传作业文件
     *
     * @param ctx
     * @param file_path
     * @param successListener
     * @param errorListener
     */
    private static void upload(Context ctx, String file_path, Response.Listener<String> successListener, Response.ErrorListener errorListener) {
        try {
            File file = new File(file_path);
            Map<String, File> uploadFiles = new ArrayMap<>();
            // The file goes under the form key "picture" whatever its type.
            uploadFiles.put("picture", file);
            MessageApi.upload(ctx, null, uploadFiles, successListener, errorListener);
        } catch (Exception e) {
            e.printStackTrace();
            errorListener.onErrorResponse(new VolleyError(e));
        }
    }

    /**
     * 获取作业提交状态
     *
     * @param message_ids
     * @return
     */
    public static HWContentStatus updateStatus(String message_ids) throws VolleyError {
        VcomApi api = new VcomApi(URLHelper.QUERY_SUBMIT);
        api.addParams("message_ids", message_ids);
        RequestFuture<HWContentStatus> requestFuture = RequestFuture.newFuture();
        // Uses RRTApplication.getContext() instead of mctx; message_ids is one string sent as is.
        SynRequest<HWContentStatus> vcRequest = new SynRequest<HWContentStatus>(RRTApplication.getContext(), api,
                requestFuture) {
        };
        return vcRequest.getResult();
    }

    /**
     * 作业催促
     *
     * @param hwContent
     * @param listener
     * @param errorListener
     */
    public static void urgingHw(HWContent hwContent, Response.Listener<Message> listener, Response.ErrorListener errorListener) {
        String content = buildUrgingContent(hwContent);
        Message message = new Message();
        Map<String, Object> textMap = new ArrayMap<>();
        // The message is type 6 with sub_type 9, and its subject is the title MsgTypeBiz gives for
        // type 6.
        textMap.put("subject", MsgTypeBiz.getJiaXiaoTitle(6));
        textMap.put("content", content);
        textMap.put("sub_type", 9);
        message.content = GsonUtil.toJson(textMap);
        SelectInfo select_info = new SelectInfo();
        // Only parents on the homework's not-submitted list receive the reminder.
        select_info.user_set = hwContent.getNoSubmitList();
        message.select_info = GsonUtil.toJson(select_info);
        message.message_type = 6;
        // receiver_type is taken from the new SelectInfo, so it reflects the user_set just
        // assigned.
        message.receiver_type = select_info.getReceiveType();
        message.is_come = 0;
        message.is_read = 1; // 催促不进本地
        NoticeApi.sendText(RRTApplication.getContext(), true, message, listener, errorListener, null);
    }

    /**
     * 催促阅读请求
     * @param messageTheme
     * @param listener
     * @param errorListener
     */
    public static void remindNotice(MessageTheme messageTheme,  Response.Listener<Message> listener, Response.ErrorListener errorListener) {
        // The Message object only carries the id and the JSON text into the request parameters; it
        // is not passed to NoticeApi as urgingHw does.
        String content = buildRemindContent(messageTheme);
        Message message = new Message();
        Map<String, Object> textMap = new ArrayMap<>();
        textMap.put("subject", MsgTypeBiz.getJiaXiaoTitle(6));
        textMap.put("content", content);
        // sub_type repeats the original notice's message_type, so the reminder points back to the
        // kind of notice that went unread.
        textMap.put("sub_type", messageTheme.message_type);
        message.message_id = messageTheme.id;
        message.content = GsonUtil.toJson(textMap);
        VcomApi api = new VcomApi(URLHelper.SEND_NOTICE_FOR_REMIND);
		// This call alone raises its time_out, to 25000.
		api.time_out = 25000;
        api.addParams("message_id",message.message_id);
        api.addParams("sender_id",getUserId());
        api.addParams("text",message.content);
        GsonRequest<Message> vcRequest = new GsonRequest<Message>(mctx, api, listener, errorListener){};
        RequestManager.doRequest(vcRequest,mctx);
    }


    /**
     * 构建催促作业内容
     *
     * @param hwContent
     * @return
     */
    private static String buildUrgingContent(HWContent hwContent) {
        String content = "";
        try {
            // create_at must match "yyyy-MM-dd HH:mm:ss"; it is rewritten as year-month-day in
            // Chinese form for the text.
            String hwTime = DateUtil.convert(hwContent.create_at, "yyyy-MM-dd HH:mm:ss", "yyyy年MM月dd日");
            String subDes = SubjectHelper.getDes(hwContent.subject);
            String tname = getUser().getRealName();
            content = "家长您好，您孩子%s的%s作业尚未提交,请及时提交,%s老师";
            content = String.format(content, hwTime, subDes, tname);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return content;
    }

    /**
     * 构建催促通知
     *
     * @param messageTheme
     * @return
     */
    private static String buildRemindContent(MessageTheme messageTheme) {
        String content = "";
        try {
            // The text includes only the teacher's real name; if getUser() throws, an empty string
            // is returned.
            String tname = getUser().getRealName();
            content = "您好，您有一个通知未读,请及时阅读,%s老师";
            content = String.format(content, tname);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return content;
    }

    /**
     * 获取通知阅读列表
     * @param message_id
     * @param start
     * @param page_size
     * @param listener
     * @param errorListener
     */
    public static void getUnreads(String message_id , int start, int page_size, Response.Listener<UnReadInfo> listener, Response.ErrorListener errorListener) {
        VcomApi api = new VcomApi(URLHelper.GET_UNREADS);
        api.addParams("message_id", message_id);
        // Paging is offset-based: start is the first row and page_size is the number of rows asked
        // for.
        api.addParams("start", start);
        api.addParams("page_size", page_size);
        GsonRequest<UnReadInfo> vcRequest = new GsonRequest<UnReadInfo>(mctx, api, listener, errorListener) {
        };
        RequestManager.doRequest(vcRequest,mctx);
    }

}
