/*
 * Named integer status codes: success, login required, server error and resource not found.
 */
package com.edu.renrentong.api.bjq;

public class BJQSTATU {

    public static int SUCCESS = 200;

    /** 该链接需要登录 */
    public static int TOKEN_INVALID = 101;
    public static int SERVER_ERROR = 500;
    public static int NO_RESOURSE = 404;

}
