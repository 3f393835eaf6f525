package com.edu.renrentong.api.bjq;

import com.android.volley.AuthFailureError;
import com.android.volley.CachePolicy;
import com.android.volley.Request;
import com.android.volley.Response;

import java.io.IOException;

/**
 * A request whose body is the multipart form of its {@link MultipartRequestParams}; subclasses
 * read the reply in parseNetworkResponse, and the result goes to the listener.
 */
public abstract class MultifileRequest<T> extends Request<T> {

    private final Response.Listener<T> mListener;

    private final MultipartRequestParams multipartRequestParams = new MultipartRequestParams();

    public MultifileRequest(int method, String url, Response.Listener<T> listener,
            Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        mListener = listener;
    }

    /**
     * The form to fill before the request is queued.
     */
    public MultipartRequestParams getMultipartRequestParams() {
        return multipartRequestParams;
    }

    /**
     * NOCACHE: the reply is neither taken from nor written to Volley's cache.
     */
    public void setCachePolicy(CachePolicy cachePolicy) {
        if (cachePolicy == CachePolicy.NOCACHE) {
            setShouldCache(false);
        }
    }

    @Override
    public String getBodyContentType() {
        return multipartRequestParams.getContentType();
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        try {
            return multipartRequestParams.getBody();
        } catch (IOException e) {
            // Reaches the error listener as a plain VolleyError wrapping this.
            throw new IllegalStateException("上传文件读取失败", e);
        }
    }

    @Override
    protected void deliverResponse(T response) {
        if (mListener != null) {
            mListener.onResponse(response);
        }
    }
}
