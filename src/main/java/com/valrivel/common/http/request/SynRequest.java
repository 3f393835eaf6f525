package com.valrivel.common.http.request;

import android.content.Context;

import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.RequestFuture;
import com.valrivel.common.http.RequestManager;
import com.valrivel.common.http.VcomApi;
import com.valrivel.common.http.listener.Parser;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * 同步请求: the blocking form. The RequestFuture is both the listener and the error listener, and
 * {@link #getResult()} queues the request and waits on it, so call it off the main thread (the
 * *Biz classes and tasks do). Replies are judged and parsed as in VCRequest/GsonRequest: without a
 * Parser the reply is read by Gson into the type argument of the anonymous subclass callers make.
 */
public abstract class SynRequest<T> extends GsonRequest<T> {

    /**
     * Extra wait beyond the request's own time-out before getResult gives up.
     */
    private static final long WAIT_MARGIN_MS = 5000;

    public RequestFuture<T> future;

    public SynRequest(Context context, VcomApi api, RequestFuture<T> future) {
        this(context, api, future, null);
    }

    public SynRequest(Context context, VcomApi api, RequestFuture<T> future, Parser<T> parser) {
        super(context, api, future, future, parser);
        this.future = future;
    }

    public static <T> SynRequest<T> instance(Context context, VcomApi api, Parser<T> parser) {
        RequestFuture<T> future = RequestFuture.newFuture();
        return new SynRequest<T>(context, api, future, parser) {
        };
    }

    /**
     * Sends the request and waits for its result.
     *
     * @throws VolleyError the request's error: Volley's network errors, DataParseError (the
     *                     server's error reply or a parse failure), DBError (the LocalProcessor)
     */
    public T getResult() throws VolleyError {
        try {
            Object tag = getTag();
            if (tag == null) {
                tag = ctx;
            }
            RequestManager.doRequest(this, tag);
            // Volley ends the request within its time-out; the bound only guards against a
            // request cancelled before it was delivered.
            return future.get(api.time_out + WAIT_MARGIN_MS, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            throw new VolleyError("请求中断");
        } catch (TimeoutException e) {
            throw new TimeoutError();
        } catch (ExecutionException e) {
            Throwable t = e.getCause();
            VolleyError error = convertError(t);
            if (error == null) {
                error = new VolleyError(t);
            }
            throw error;
        }
    }

    /**
     * Volley's errors and the app's (DataParseError, DBError) are all VolleyErrors and are
     * rethrown unchanged; anything else is wrapped by the caller.
     */
    private VolleyError convertError(Throwable t) {
        return t instanceof VolleyError ? (VolleyError) t : null;
    }
}
