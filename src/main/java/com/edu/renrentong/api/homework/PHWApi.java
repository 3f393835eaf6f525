/*
 * Parent-side homework calls that run asynchronously: each builds a VcomApi, wraps it in an
 * anonymous VCRequest with the caller's listeners, and queues it through RequestManager.doRequest,
 * so results arrive only through listener or errorListener. modify edits an existing record
 * identified by phwInfo.id; submit sends a new submission keyed by phwInfo.message_id and the
 * current user as parent.
 */
package com.edu.renrentong.api.homework;

import com.android.volley.Response;
import com.edu.renrentong.api.BaseApi;
import com.edu.renrentong.api.parser.MessageThemeParser;
import com.edu.renrentong.config.URLHelper;
import com.edu.renrentong.entity.MessageTheme;
import com.valrivel.common.http.RequestManager;
import com.valrivel.common.http.VcomApi;
import com.valrivel.common.http.listener.LocalProcessor;
import com.valrivel.common.http.request.VCRequest;

/**
 * 家长作业接口Api
 */
public class PHWApi extends BaseApi {
    /**
     * 作业修改
     *
     * @param phwInfo
     * @param listener
     * @param errorListener
     */
    public static void modify(MessageTheme phwInfo,
                              Response.Listener<MessageTheme> listener, Response.ErrorListener errorListener) {
        // The record is identified by phwInfo.id, whereas submit uses phwInfo.message_id.
        VcomApi api = new VcomApi(URLHelper.UPDATE_HW);
        api.addParams("message_id", phwInfo.id);
        api.addParams("content", phwInfo.getContent());
        api.addParams("cost_time", phwInfo.cost_time);

        // The context is null and no parser is given, so the response is handled by VCRequest's
        // default parsing.
        VCRequest<MessageTheme> vcRequest = new VCRequest<MessageTheme>(null,
                api, listener, errorListener, null) {
        };
        RequestManager.doRequest(vcRequest);
    }

    /**
     * 作业提交
     *
     * @param phwInfo
     * @param listener
     * @param errorListener
     */
    public static void submit(MessageTheme phwInfo,
                              Response.Listener<MessageTheme> listener, Response.ErrorListener errorListener, LocalProcessor<MessageTheme> localProccessor) {
        VcomApi api = new VcomApi(URLHelper.SUBMIT_HW);
        api.addParams("message_id", phwInfo.message_id);
        // The logged-in user's id is sent as parent_id, so only the current account can submit
        // through this call.
        api.addParams("parent_id", getUserId());
        api.addParams("cost_time", phwInfo.cost_time);
        api.addParams("content", phwInfo.getContent());

        VCRequest<MessageTheme> vcRequest = new VCRequest<MessageTheme>(null,
                api, listener, errorListener, new MessageThemeParser()) {
        };
        // The local processor has to be attached before doRequest queues the request, or it is not
        // used for this response.
        vcRequest.setLocalProccessor(localProccessor);
        RequestManager.doRequest(vcRequest);
    }


}
