/*
 * Sends a multipart/form-data POST built from text fields and files, and hands the reply text to
 * the listener. Parts are collected through addMultipartParam and addFile before the request is
 * queued. getBody then writes them in that order between one random boundary, reading every file
 * fully into memory. parseNetworkResponse turns an empty or error-looking reply into a
 * DataParseError, and parseNetworkError only logs the failed reply before passing the error on.
 */
package com.valrivel.common.http.request;

import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.valrivel.common.exception.DataParseError;
import com.valrivel.common.http.config.RequestConfig;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 文件上传: a multipart/form-data POST of text fields and files; the listener gets the reply text
 * unchanged.
 * <p>
 * An empty reply, a reply for which {@link #hasError(String)} holds (by default any reply that
 * contains "error"), or a failure reading it reaches the error listener as a DataParseError whose
 * message is the reply text.
 */
public class UploadRequest extends Request<String> {

    private static final String LINE_END = "\r\n";
    private static final String TWO_HYPHENS = "--";

    private final Response.Listener<String> mListener;

    /**
     * Fixed for the instance, so the content type header and the body use the same boundary; the
     * UUID adds 32 hex characters.
     */
    private final String boundary = "----VcomFormBoundary" + UUID.randomUUID().toString().replace("-", "");

    /**
     * Form parts in the order they were added.
     */
    private final List<Part> parts = new ArrayList<Part>();

    public UploadRequest(String url, Response.Listener<String> listener,
                         Response.ErrorListener errorListener) {
        super(Method.POST, url, errorListener);
        mListener = listener;
        // One attempt lasting up to UPLOAD_TIME_OUT, so a slow upload is never sent twice.
        setRetryPolicy(new DefaultRetryPolicy(RequestConfig.UPLOAD_TIME_OUT, 0, 1.0f));
        setShouldCache(false);
    }

    /**
     * 添加表单字段
     */
    public void addMultipartParam(String name, String value) {
        // A null value becomes an empty field, so getBody never writes null text.
        parts.add(new Part(name, value == null ? "" : value, null));
    }

    /**
     * 添加上传文件; several files may share one name.
     */
    public void addFile(String name, File file) {
        parts.add(new Part(name, null, file));
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + boundary;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            for (Part part : parts) {
                // Each part opens with two hyphens, the boundary and CRLF.
                write(bos, TWO_HYPHENS + boundary + LINE_END);
                if (part.file == null) {
                    write(bos, "Content-Disposition: form-data; name=\"" + part.name + "\"" + LINE_END);
                    write(bos, "Content-Type: text/plain; charset=" + RequestConfig.ENCODING + LINE_END);
                    write(bos, LINE_END);
                    write(bos, part.value);
                } else {
                    // Guessed from the file name's extension, e.g. "a.jpg" gives image/jpeg; a
                    // name it does not know falls back to application/octet-stream.
                    String mime = URLConnection.guessContentTypeFromName(part.file.getName());
                    if (mime == null) {
                        mime = "application/octet-stream";
                    }
                    write(bos, "Content-Disposition: form-data; name=\"" + part.name
                            + "\"; filename=\"" + part.file.getName() + "\"" + LINE_END);
                    write(bos, "Content-Type: " + mime + LINE_END);
                    write(bos, "Content-Transfer-Encoding: binary" + LINE_END);
                    write(bos, LINE_END);
                    copy(part.file, bos);
                }
                // CRLF ends the part's content before the next boundary line.
                write(bos, LINE_END);
            }
            // The closing delimiter ends with two more hyphens, marking the last part.
            write(bos, TWO_HYPHENS + boundary + TWO_HYPHENS + LINE_END);
        } catch (IOException e) {
            // Reaches the error listener as a plain VolleyError wrapping this.
            throw new IllegalStateException("上传文件读取失败", e);
        }
        return bos.toByteArray();
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        // Starts empty, so the catch below still has a message when decoding fails.
        String jsonString = "";
        try {
            jsonString = new String(response.data, RequestConfig.ENCODING);
            VolleyLog.d("返回结果:%s", jsonString);
            if (TextUtils.isEmpty(jsonString)) {
                return Response.error(new DataParseError("返回结果为空"));
            }
            // Any reply hasError accepts is delivered as an error carrying the whole reply text,
            // which error handlers can read back.
            if (hasError(jsonString)) {
                return Response.error(new DataParseError(jsonString));
            }
            return Response.success(jsonString, HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            // Any failure while reading the reply also becomes a DataParseError holding whatever
            // text was decoded so far.
            return Response.error(new DataParseError(jsonString));
        }
    }

    @Override
    protected VolleyError parseNetworkError(VolleyError volleyError) {
        // Logs the status code and body of a failed reply, then returns the same error unchanged.
        NetworkResponse response = volleyError.networkResponse;
        if (response != null && response.data != null) {
            String errorMsg = "";
            try {
                errorMsg = new String(response.data, RequestConfig.ENCODING);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            VolleyLog.e("错误码code:%d msg:%s", response.statusCode, errorMsg);
        }
        return volleyError;
    }

    @Override
    protected void deliverResponse(String response) {
        if (mListener != null) {
            mListener.onResponse(response);
        }
    }

    /**
     * 返回结果是否为错误: null, or containing "error" anywhere (which covers "error_code").
     */
    protected boolean hasError(String retStr) {
        // Subclasses may override this test; parseNetworkResponse calls it only with non-empty
        // text.
        return retStr == null || retStr.contains("error_code") || retStr.contains("error");
    }

    private static void write(ByteArrayOutputStream bos, String s) throws IOException {
        // Every header and field is written as UTF-8 bytes, which matches the charset declared for
        // text parts.
        bos.write(s.getBytes(RequestConfig.ENCODING));
    }

    private static void copy(File file, ByteArrayOutputStream bos) throws IOException {
        // Copies the file in 8 KiB chunks and closes it in finally even when a read fails; the
        // IOException then reaches getBody's catch.
        InputStream in = new FileInputStream(file);
        try {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                bos.write(buf, 0, n);
            }
        } finally {
            in.close();
        }
    }

    /**
     * A text part has a null file and a non-null value, and a file part has a null value; getBody
     * chooses how to write a part by its file.
     */
    private static class Part {
        final String name;
        final String value;
        final File file;

        Part(String name, String value, File file) {
            this.name = name;
            this.value = value;
            this.file = file;
        }
    }
}
