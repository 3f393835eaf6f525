package com.valrivel.common.http.request;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.RequestFuture;
import com.valrivel.common.BaseApp;
import com.valrivel.common.exception.DBError;
import com.valrivel.common.exception.DataParseError;
import com.valrivel.common.http.RequestManager;
import com.valrivel.common.http.VcomApi;
import com.valrivel.common.http.config.RequestConfig;
import com.valrivel.common.http.listener.LocalProcessor;
import com.valrivel.common.http.listener.Parser;

import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * 基础请求: sends a VcomApi (its parameters as a POST form, or as the query string of a GET) and
 * reads the reply.
 * <p>
 * The reply body is read as text (the charset of its Content-Type, UTF-8 when none is named).
 * <ul>
 * <li>When {@link #hasError(String)} finds the server's error form in it, the listener is not
 * called: the error listener gets a {@link DataParseError} whose message is the whole reply text
 * ("返回结果为空" for an empty reply).</li>
 * <li>Otherwise the whole reply text goes to the Parser, the LocalProcessor (when set) stores the
 * parsed result on the network thread, and the listener gets the result. A Parser failure reaches
 * the error listener as its DataParseError, a LocalProcessor failure as its DBError.</li>
 * <li>An HTTP error status whose body is in the server's error form is reported the same way, as a
 * DataParseError carrying that body; other network failures keep Volley's own error types.</li>
 * </ul>
 * The server's error form is a JSON object with a non-zero "error_code" (with "error_msg"), or
 * with a non-empty "error" member (e.g. {"error":{"code":..,"message":..}}).
 */
public class VCRequest<T> extends Request<T> implements RequestManager.Blocking {

    /**
     * 空返回结果的错误信息
     */
    protected static final String EMPTY_RESULT = "返回结果为空";

    protected Context ctx;

    protected VcomApi api;

    private final Response.Listener<T> mListener;

    private Parser<T> mParser;

    private LocalProcessor<T> mLocalProcessor;

    public VCRequest(Context context, VcomApi api, Response.Listener<T> listener,
                     Response.ErrorListener errorListener, Parser<T> parser) {
        super(api.method == VcomApi.HttpMethod.GET ? Method.GET : Method.POST, api.url, errorListener);
        this.ctx = context;
        this.api = api;
        this.mListener = listener;
        this.mParser = parser;
        // One attempt only: a POST that reached the server is never sent twice.
        setRetryPolicy(new DefaultRetryPolicy(api.time_out, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        setShouldCache(false);
        if (listener instanceof RequestFuture) {
            ((RequestFuture<T>) listener).setRequest(this);
        }
    }

    public void setParser(Parser<T> parser) {
        this.mParser = parser;
    }

    public void setLocalProccessor(LocalProcessor<T> localProcessor) {
        this.mLocalProcessor = localProcessor;
    }

    @Override
    public String getUrl() {
        return api.getRequestUrl();
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        return api.getStringParams();
    }

    @Override
    protected String getParamsEncoding() {
        return RequestConfig.ENCODING;
    }

    @Override
    public boolean isBlocking() {
        return mListener instanceof RequestFuture;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        String retStr = readBody(response);
        VolleyLog.d("返回结果:%s", retStr);
        if (hasError(retStr)) {
            return Response.error(new DataParseError(TextUtils.isEmpty(retStr) ? EMPTY_RESULT : retStr));
        }
        try {
            T result = parseNetData(retStr);
            if (mLocalProcessor != null) {
                mLocalProcessor.save2Local(ctx != null ? ctx : BaseApp.getContext(), result);
            }
            return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
        } catch (DataParseError e) {
            return Response.error(e);
        } catch (DBError e) {
            return Response.error(e);
        } catch (Exception e) {
            return Response.error(new DataParseError(e));
        }
    }

    /**
     * An HTTP error whose body is the server's error form becomes a DataParseError carrying the
     * body, as if it had come with status 200.
     */
    @Override
    protected VolleyError parseNetworkError(VolleyError volleyError) {
        NetworkResponse response = volleyError.networkResponse;
        if (response != null && response.data != null && response.data.length > 0) {
            String body = readBody(response);
            VolleyLog.e("错误码code:%d msg:%s", response.statusCode, body);
            if (isErrorReply(body)) {
                return new DataParseError(body);
            }
        }
        return volleyError;
    }

    /**
     * 返回结果是否为错误: an empty reply, or the server's error form (see the class comment).
     * Subclasses may judge the reply in their own way.
     */
    protected boolean hasError(String retStr) {
        return TextUtils.isEmpty(retStr) || isErrorReply(retStr);
    }

    /**
     * 解析返回数据
     */
    protected T parseNetData(String retStr) throws DataParseError {
        if (mParser == null) {
            // 没有解析器时，按调用处匿名子类 new VCRequest<X>(...){} 给出的类型用 Gson 解析
            java.lang.reflect.Type sup = getClass().getGenericSuperclass();
            if (sup instanceof java.lang.reflect.ParameterizedType
                    && ((java.lang.reflect.ParameterizedType) sup).getRawType() == VCRequest.class) {
                return com.valrivel.common.utils.GsonUtil.fromJson(retStr,
                        ((java.lang.reflect.ParameterizedType) sup).getActualTypeArguments()[0]);
            }
            throw new DataParseError("没有设置解析器");
        }
        return mParser.parse(retStr);
    }

    protected Parser<T> getParser() {
        return mParser;
    }

    @Override
    protected void deliverResponse(T response) {
        if (mListener != null) {
            mListener.onResponse(response);
        }
    }

    /**
     * The server's error form: a JSON object with a non-zero "error_code", or with an "error"
     * member that is an object or a non-empty text.
     */
    protected static boolean isErrorReply(String retStr) {
        if (TextUtils.isEmpty(retStr)) {
            return false;
        }
        try {
            Object json = new JSONTokener(retStr).nextValue();
            if (!(json instanceof JSONObject)) {
                return false;
            }
            JSONObject obj = (JSONObject) json;
            if (obj.has("error_code") && !obj.isNull("error_code")) {
                String code = obj.optString("error_code").trim();
                if (!code.isEmpty() && !"0".equals(code)) {
                    return true;
                }
            }
            if (obj.has("error") && !obj.isNull("error")) {
                Object error = obj.opt("error");
                if (error instanceof JSONObject) {
                    return true;
                }
                if (error instanceof String && !TextUtils.isEmpty((String) error)) {
                    return true;
                }
            }
        } catch (Exception e) {
            // not JSON: the parser judges it
        }
        return false;
    }

    protected static String readBody(NetworkResponse response) {
        if (response == null || response.data == null) {
            return null;
        }
        String charset = response.headers == null ? RequestConfig.ENCODING
                : HttpHeaderParser.parseCharset(response.headers, RequestConfig.ENCODING);
        try {
            return new String(response.data, charset);
        } catch (UnsupportedEncodingException e) {
            try {
                return new String(response.data, RequestConfig.ENCODING);
            } catch (UnsupportedEncodingException e1) {
                return new String(response.data);
            }
        }
    }
}
