/*
 * A Volley request that can be waited on, built on GsonRequest. The RequestFuture given to the
 * constructor serves as both the success listener and the error listener, so either outcome
 * completes it. getResult queues the request through RequestManager, then blocks on the future and
 * returns the parsed value, or throws a VolleyError. Failures are passed on as their own
 * VolleyError subtype where convertError recognises it, otherwise wrapped. The class is abstract,
 * so callers create it as an empty anonymous subclass.
 */
package com.edu.renrentong.api.teachfolder;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.RequestFuture;
import com.valrivel.common.exception.DBError;
import com.valrivel.common.exception.DataParseError;
import com.valrivel.common.http.RequestManager;
import com.valrivel.common.http.VcomApi;
import com.valrivel.common.http.listener.Parser;
import com.valrivel.common.http.request.GsonRequest;

import java.util.concurrent.ExecutionException;

public abstract class SyncRequest<T> extends GsonRequest<T> {

    /**
     * getResult waits on this same future, so it must be the one passed to the superclass.
     */
    public RequestFuture<T> future;

    public SyncRequest(Context context, VcomApi vcomApi, RequestFuture<T> future) {
        this(context, vcomApi, future, null);
    }

    public SyncRequest(Context context, VcomApi vcomApi, RequestFuture<T> future, Parser<T> parser) {
        // Passing the future twice makes it receive both the parsed result and any error, which is
        // what lets getResult wait on a single object.
        super(context, vcomApi, future, future, parser);
        this.future = future;
    }

    /**
     * @param context
     * @param vcomApi
     * @return
     * @deprecated
     */
    @Deprecated
    public static <T> SyncRequest<T> instance(Context context, VcomApi vcomApi, Parser<T> parser) {
        // Builds its own future, so the returned request is ready for getResult.
        RequestFuture<T> future = RequestFuture.newFuture();
        return new SyncRequest<T>(context, vcomApi, future, parser) {
        };
    }

    public T getResult() throws VolleyError {
        try {
            // With no tag set, the inherited ctx is used instead.
            Object tag = getTag();
            if (tag == null) {
                tag = ctx;
            }
            RequestManager.doRequest(this, tag);
            // get() has no timeout and waits until a listener side completes the future, so this
            // must not run on the thread that delivers the response.
            return future.get();
        } catch (InterruptedException e) {
            throw new VolleyError("请求中断");
        } catch (AssertionError e) {
            // An AssertionError raised during the wait is reported as a timeout.
            throw new TimeoutError();
        } catch (ExecutionException e) {
            // ExecutionException wraps the error that the request delivered to the future; the
            // cause is unwrapped so callers see the real failure.
            Throwable t = e.getCause();
            VolleyError error = convertError(t);
            // Causes that convertError does not know become a plain VolleyError that wraps them.
            if (error == null) {
                error = new VolleyError(t);
            }
            throw error;
        } catch (Exception e) {
            e.printStackTrace();
            throw new VolleyError(e);
        }
    }

    /**
     * Returns the throwable itself when it is one of the listed VolleyError subtypes, else null.
     * The casts require DBError and DataParseError to extend VolleyError.
     */
    private VolleyError convertError(Throwable t) {
        VolleyError error = null;
        if (t instanceof TimeoutError) {
            error = (TimeoutError) t;
        } else if (t instanceof AuthFailureError) {
            error = (AuthFailureError) t;
        } else if (t instanceof ServerError) {
            error = (ServerError) t;
        } else if (t instanceof NetworkError) {
            error = (NetworkError) t;
        } else if (t instanceof NoConnectionError) {
            error = (NoConnectionError) t;
        } else if (t instanceof DBError) {
            error = (DBError) t;
        } else if (t instanceof DataParseError) {
            error = (DataParseError) t;
        }
        return error;
    }

    /**
     * Only a null response string is reported as an error here; any other text, even an empty
     * string, is not.
     */
    @Override
    protected boolean hasError(String result) {
        return result == null;
    }
}
