package com.valrivel.common.http.listener;

import android.content.Context;

import com.valrivel.common.exception.DBError;

/**
 * 本地处理: stores a parsed reply before it is delivered. It runs on Volley's network thread, after
 * the Parser and before the listener is called.
 */
public interface LocalProcessor<T> {

    void save2Local(Context ctx, T response) throws DBError;
}
