package com.valrivel.common.http;

import com.valrivel.common.http.config.RequestConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 一次接口调用: the url, the method, the time-out and the form parameters of a request.
 * <p>
 * POST (the default) sends the parameters as an url-encoded form body; GET appends them to the url
 * as its query string. Values may be of any type and are sent as their String.valueOf text; a null
 * value is sent as an empty field.
 */
public class VcomApi {

    public enum HttpMethod {
        GET, POST
    }

    public String url;

    public HttpMethod method = HttpMethod.POST;

    /**
     * 超时时间(毫秒)
     */
    public int time_out = RequestConfig.DEFAULT_TIME_OUT;

    private final Map<String, Object> params = new LinkedHashMap<String, Object>();

    public VcomApi(String url) {
        this(HttpMethod.POST, url);
    }

    public VcomApi(HttpMethod method, String url) {
        this(method, url, RequestConfig.DEFAULT_TIME_OUT);
    }

    public VcomApi(HttpMethod method, String url, int timeOut) {
        this.method = method == null ? HttpMethod.POST : method;
        this.url = url;
        this.time_out = timeOut;
    }

    /**
     * The live parameter map: changes made through it are sent.
     */
    public Map<String, Object> getParams() {
        return params;
    }

    public void addParams(String key, Object value) {
        params.put(key, value);
    }

    /**
     * The parameters as the String map a form carries.
     */
    public Map<String, String> getStringParams() {
        Map<String, String> ret = new LinkedHashMap<String, String>();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            if (entry.getKey() == null) {
                continue;
            }
            Object value = entry.getValue();
            ret.put(entry.getKey(), value == null ? "" : String.valueOf(value));
        }
        return ret;
    }

    /**
     * The url to call: for GET with its parameters appended as the query string.
     */
    public String getRequestUrl() {
        if (method != HttpMethod.GET || params.isEmpty() || url == null) {
            return url;
        }
        StringBuilder sb = new StringBuilder(url);
        sb.append(url.indexOf('?') >= 0 ? (url.endsWith("?") || url.endsWith("&") ? "" : "&") : "?");
        boolean first = true;
        for (Map.Entry<String, String> entry : getStringParams().entrySet()) {
            if (!first) {
                sb.append('&');
            }
            first = false;
            sb.append(encode(entry.getKey())).append('=').append(encode(entry.getValue()));
        }
        return sb.toString();
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, RequestConfig.ENCODING);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public String toString() {
        return method + " " + url + " " + params;
    }
}
