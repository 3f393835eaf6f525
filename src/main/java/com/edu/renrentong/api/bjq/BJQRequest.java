/*
 * Volley request that judges a reply by parsing it as BJQCodeMsg and can use a custom parser.
 * parseNetData uses the parser given to setParser when there is one, and otherwise the GsonRequest
 * default.
 */
package com.edu.renrentong.api.bjq;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.edu.renrentong.entity.BJQCodeMsg;
import com.valrivel.common.exception.DataParseError;
import com.valrivel.common.http.VcomApi;
import com.valrivel.common.http.listener.Parser;
import com.valrivel.common.http.request.GsonRequest;
import com.valrivel.common.utils.GsonUtil;

public class BJQRequest<T> extends GsonRequest<T> {

    /**
     * Null until setParser is called; while it is null, the inherited parsing is used.
     */
    private Parser<T> mparser;

    public BJQRequest(Context context, VcomApi api, Response.Listener<T> listener,
            Response.ErrorListener errorListener) {
        super(context, api, listener, errorListener);
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        return super.parseNetworkResponse(response);
    }

    @Override
    protected boolean hasError(String retStr) {
        // {"code":500,"attch":null,"msg":"失败","rid":null}
        boolean hasError = true;

        try {
            // The result starts as an error. Only a parsed BJQCodeMsg whose isSuccess is true
            // clears it; any exception, such as a body that is not JSON, leaves it failed.
            BJQCodeMsg bjq = GsonUtil.fromJson(retStr, BJQCodeMsg.class);
            hasError = !bjq.isSuccess();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hasError;
    }

    @Override
    protected T parseNetData(String retStr) throws DataParseError {
        if (mparser != null) {
            return mparser.parse(retStr);
        }

        return super.parseNetData(retStr);
    }

    @Override
    public void setParser(Parser<T> parser) {
        mparser = parser;
    }

}
