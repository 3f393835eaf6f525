package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;

/**
 * What a handler answers. The forms the app reads:
 * <ul>
 * <li>data: any JSON ({@link #json});</li>
 * <li>done: {"status":{"code":"1","message":"..."}} (api/parser/CodeParser; code "1" is success);</li>
 * <li>refused: {"error":{"code":"1001","message":"..."}} with HTTP 200 (api/ErrorHelper).</li>
 * </ul>
 * VCRequest/GsonRequest take a JSON object with an "error" member (or a non-zero "error_code") as a
 * refusal, also under an HTTP error status. The class-circle upload requests (api/bjq) refuse any
 * reply that merely contains the text "error", so success replies avoid that word.
 */
public final class Reply {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();

    public final int status;
    public final String contentType;
    public final byte[] body;

    public Reply(int status, String contentType, byte[] body) {
        this.status = status;
        this.contentType = contentType;
        this.body = body;
    }

    /** A JSON body; a JsonElement is sent as is, any other object through Gson. */
    public static Reply json(Object data) {
        String text = data instanceof JsonElement ? GSON.toJson((JsonElement) data) : GSON.toJson(data);
        return new Reply(200, "application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    public static Reply text(String text) {
        return new Reply(200, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    public static Reply bytes(String contentType, byte[] data) {
        return new Reply(200, contentType, data);
    }

    /** {"status":{"code":code,"message":message}}. */
    public static Reply status(String code, String message) {
        JsonObject st = new JsonObject();
        st.addProperty("code", code);
        st.addProperty("message", message);
        JsonObject o = new JsonObject();
        o.add("status", st);
        return json(o);
    }

    /** The success form of {@link #status}: code "1". */
    public static Reply ok(String message) {
        return status("1", message);
    }

    /** {"error":{"code":code,"message":message}} with the given HTTP status. */
    public static Reply error(int httpStatus, String code, String message) {
        JsonObject err = new JsonObject();
        err.addProperty("code", code);
        err.addProperty("message", message);
        JsonObject o = new JsonObject();
        o.add("error", err);
        byte[] b = GSON.toJson(o).getBytes(StandardCharsets.UTF_8);
        return new Reply(httpStatus, "application/json; charset=utf-8", b);
    }

    public static Reply of(ApiError e) {
        return error(e.httpStatus, e.code, e.getMessage());
    }

    public String bodyText() {
        return new String(body, StandardCharsets.UTF_8);
    }
}
