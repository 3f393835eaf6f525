package com.valrivel.common.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.volley.ExecutorDelivery;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.RequestFuture;
import com.valrivel.common.BaseApp;

import java.io.File;
import java.util.concurrent.Executor;

/**
 * 网络请求管理: the one Volley request queue of the app.
 * <p>
 * Replies are delivered on the main thread, except for requests whose listener is a
 * RequestFuture (the blocking SynRequest form): those are handed to the future on the network
 * thread, so a caller blocked on the future is never waiting for the main thread.
 */
public class RequestManager {

    private static final String CACHE_DIR = "volley";
    private static final int THREAD_POOL_SIZE = 4;

    private static RequestQueue mRequestQueue;

    private RequestManager() {
    }

    /**
     * The queue, made on first use with the application context.
     */
    public static synchronized RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            Context ctx = BaseApp.getContext();
            if (ctx == null) {
                throw new IllegalStateException("RequestManager used before the application was created");
            }
            File cacheDir = new File(ctx.getCacheDir(), CACHE_DIR);
            mRequestQueue = new RequestQueue(new DiskBasedCache(cacheDir),
                    new BasicNetwork(new HurlStack()), THREAD_POOL_SIZE,
                    new MainOrDirectDelivery(new Handler(Looper.getMainLooper())));
            mRequestQueue.start();
        }
        return mRequestQueue;
    }

    /**
     * 加入请求队列
     */
    public static <T> Request<T> doRequest(Request<T> request) {
        return getRequestQueue().add(request);
    }

    /**
     * 加入请求队列, tagged so that {@link #cancelAll(Object)} with the same tag cancels it.
     */
    public static <T> Request<T> doRequest(Request<T> request, Object tag) {
        if (tag != null) {
            request.setTag(tag);
        }
        return getRequestQueue().add(request);
    }

    /**
     * 取消该标签下的所有请求
     */
    public static void cancelAll(Object tag) {
        if (tag == null) {
            return;
        }
        RequestQueue queue;
        synchronized (RequestManager.class) {
            queue = mRequestQueue;
        }
        if (queue != null) {
            queue.cancelAll(tag);
        }
    }

    /**
     * Delivers on the main thread, or at once on the posting thread for blocking requests.
     */
    private static class MainOrDirectDelivery extends ExecutorDelivery {

        private static final ThreadLocal<Boolean> DIRECT = new ThreadLocal<Boolean>();

        MainOrDirectDelivery(final Handler handler) {
            super(new Executor() {
                @Override
                public void execute(Runnable command) {
                    if (Boolean.TRUE.equals(DIRECT.get())) {
                        command.run();
                    } else {
                        handler.post(command);
                    }
                }
            });
        }

        private static boolean isDirect(Request<?> request) {
            return request instanceof Blocking && ((Blocking) request).isBlocking();
        }

        @Override
        public void postResponse(Request<?> request, Response<?> response, Runnable runnable) {
            DIRECT.set(isDirect(request));
            try {
                super.postResponse(request, response, runnable);
            } finally {
                DIRECT.remove();
            }
        }

        @Override
        public void postError(Request<?> request, VolleyError error) {
            DIRECT.set(isDirect(request));
            try {
                super.postError(request, error);
            } finally {
                DIRECT.remove();
            }
        }
    }

    /**
     * Implemented by requests that may be waited on through a {@link RequestFuture}.
     */
    public interface Blocking {
        boolean isBlocking();
    }
}
