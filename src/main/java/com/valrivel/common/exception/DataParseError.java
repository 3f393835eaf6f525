package com.valrivel.common.exception;

import com.android.volley.VolleyError;

/**
 * 返回数据解析错误.
 * <p>
 * Also carries the server's business error reply: when a request finds the server's error form in
 * the reply, the whole reply text is this error's message, so ErrorHelper can read it back.
 */
public class DataParseError extends VolleyError {

    public DataParseError() {
        super();
    }

    public DataParseError(String message) {
        super(message);
    }

    public DataParseError(Throwable cause) {
        super(cause);
    }

    public DataParseError(String message, Throwable cause) {
        super(message, cause);
    }
}
