/*
 * POST request for file uploads that passes the raw reply text to the listener. It makes a single
 * attempt with the upload timeout and no caching, then decodes the body as UTF-8. The request
 * fails when the body is empty or when hasError matches it. Network errors are logged with their
 * status and body, then returned unchanged.
 */
package com.edu.renrentong.api.bjq;

import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.CachePolicy;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.valrivel.common.exception.DataParseError;
import com.valrivel.common.http.config.RequestConfig;
import com.edu.renrentong.util.LogUtil;

import java.io.UnsupportedEncodingException;
import java.util.Map;

public class UploadRequest extends MultifileRequest<String> {

    private static final String ENCODING = "UTF-8";

    public UploadRequest(String url, Response.Listener<String> listener,
            Response.ErrorListener errorListener) {
        super(Request.Method.POST, url, listener, errorListener);

        // DefaultRetryPolicy takes a timeout, a retry count and a backoff multiplier, so zero
        // retries means a slow upload is never sent again.
        DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(
                RequestConfig.UPLOAD_TIME_OUT, 0, 1.0f);
        setRetryPolicy(retryPolicy);

        setCachePolicy(CachePolicy.NOCACHE);
    }

    @Override
    public Response<String> parseNetworkResponse(NetworkResponse response) {
        String jsonString = "";
        try {
            jsonString = new String(response.data, ENCODING);
            LogUtil.d("返回结果:" + jsonString);
            if (TextUtils.isEmpty(jsonString)) {
                return Response.error(new DataParseError("返回结果为空"));
            }

            if (hasError(jsonString)) {
                return Response.error(new DataParseError(jsonString));
            }

            return Response.success(jsonString,
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            // Any exception becomes a DataParseError carrying the decoded text, which is still
            // empty if the decoding itself failed.
            return Response.error(new DataParseError(jsonString));
        }
    }

    @Override
    protected VolleyError parseNetworkError(VolleyError volleyError) {
        NetworkResponse response = volleyError.networkResponse;
        if (response != null) {
            String errorMsg = "";
            try {
                // Error bodies are decoded with the charset from the response headers, while
                // success bodies always use UTF-8.
                errorMsg = new String(response.data,
                        HttpHeaderParser.parseCharset(response.headers));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            LogUtil.e("错误码code:" + response.statusCode + "]--["
                    + "msg:" + errorMsg + "]");
        }

        return volleyError;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return super.getHeaders();
    }

    protected boolean hasError(String retStr) {
        // This is a plain substring test on the whole body: null, or any text containing error,
        // even inside a key such as error_code or a message value, fails the upload.
        return retStr == null || retStr.contains("error_code") || retStr.contains("error");
    }
}
