/*
 * Upload request that judges the reply by parsing it as BJQCodeMsg; a reply that fails to parse,
 * or whose isSuccess is false, counts as an error.
 */
package com.edu.renrentong.api.bjq;

import com.android.volley.Response;
import com.edu.renrentong.business.web.WebBiz;
import com.edu.renrentong.entity.BJQCodeMsg;
import com.valrivel.common.BaseApp;
import com.valrivel.common.utils.GsonUtil;

public class BJQUploadRequest extends com.valrivel.common.http.request.UploadRequest {

    public BJQUploadRequest(String url, Response.Listener<String> listener,
            Response.ErrorListener errorListener) {
        super(url, listener, errorListener);
        WebBiz b = new WebBiz(BaseApp.getContext());
        b.getCacheAuthorInfo().getUt();
    }

    @Override
    protected boolean hasError(String retStr) {
        // {"code":500,"attch":null,"msg":"失败","rid":null}
        boolean hasError = true;

        // hasError starts as true, so any exception during parsing keeps the reply marked as
        // failed.
        try {
            BJQCodeMsg bjq = GsonUtil.fromJson(retStr, BJQCodeMsg.class);
            hasError = !bjq.isSuccess();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hasError;
    }

}
