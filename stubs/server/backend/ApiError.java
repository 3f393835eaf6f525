package backend;

/**
 * A refusal the app shows to the user. It is sent as HTTP 200 with the body
 * {"error":{"code":"<code>","message":"<message>"}}, the form api/ErrorHelper reads.
 */
public class ApiError extends Exception {
    private static final long serialVersionUID = 1L;

    public final String code;
    public final int httpStatus;

    public ApiError(String code, String message) {
        this(code, message, 200);
    }

    public ApiError(String code, String message, int httpStatus) {
        super(message);
        this.code = code;
        this.httpStatus = httpStatus;
    }

    /** Code 1000: a parameter the path needs was not sent. */
    public static ApiError missing(String param) {
        return new ApiError("1000", "缺少参数: " + param);
    }

    /** Code 1002: no such account. */
    public static ApiError noUser() {
        return new ApiError("1002", "用户不存在");
    }
}
