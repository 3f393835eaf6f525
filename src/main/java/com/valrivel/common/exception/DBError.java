package com.valrivel.common.exception;

import com.android.volley.VolleyError;

/**
 * 本地数据库读写错误. A VolleyError, so a LocalProcessor that fails while saving a reply reports
 * through the request's error listener.
 */
public class DBError extends VolleyError {

    public DBError() {
        super();
    }

    public DBError(String message) {
        super(message);
    }

    public DBError(Throwable cause) {
        super(cause);
    }

    public DBError(String message, Throwable cause) {
        super(message, cause);
    }
}
