package com.valrivel.common.async;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 异步任务: AsyncTask's form (onPreExecute on the calling thread, doInBackground on a worker,
 * onPostExecute on the main thread) run on a fixed pool of worker threads, so tasks of different
 * screens run side by side instead of one after another.
 */
public abstract class FixedAsyncTask<Params, Progress, Result> {

    private static final int POOL_SIZE = 5;

    private static final AtomicInteger THREAD_COUNT = new AtomicInteger();

    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(POOL_SIZE, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "FixedAsyncTask #" + THREAD_COUNT.incrementAndGet());
            t.setDaemon(true);
            return t;
        }
    });

    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    protected void onPreExecute() {
    }

    protected abstract Result doInBackground(Params... params);

    protected void onPostExecute(Result result) {
    }

    /**
     * Runs onPreExecute at once, then doInBackground on a worker thread, then onPostExecute with
     * its result on the main thread. An exception thrown by doInBackground is not caught: it ends
     * the worker's run and onPostExecute is not called.
     */
    @SafeVarargs
    public final FixedAsyncTask<Params, Progress, Result> execute(final Params... params) {
        onPreExecute();
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final Result result = doInBackground(params);
                MAIN_HANDLER.post(new Runnable() {
                    @Override
                    public void run() {
                        onPostExecute(result);
                    }
                });
            }
        });
        return this;
    }
}
