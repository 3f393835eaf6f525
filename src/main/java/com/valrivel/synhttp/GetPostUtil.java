/*
 * Performs blocking HTTP GET and form-encoded POST requests with a caller-supplied timeout in
 * milliseconds, returning the response body as text. Each request creates its own
 * DefaultHttpClient and shuts its connection manager down in a finally block, so calls share no
 * connection state. The static helpers turn every failure and any non-200 status into an empty
 * string. sendPost instead delegates to RealSendPost, which rethrows, and turns the exception type
 * into a RequestState code and message stored on a GetInfo.
 */
package com.valrivel.synhttp;

import android.content.Context;

import com.edu.renrentong.util.NetState;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;

public class GetPostUtil {

    /**
     * Returns a new instance on every call; the class keeps no fields, so instances are
     * interchangeable and are needed only for the instance method sendPost.
     */
    public static GetPostUtil getInstance() {
        return new GetPostUtil();
    }

    public static String sendGet(String url, int msecond) {
        String restr = "";
        HttpClient httpClient = new DefaultHttpClient();
        try {
            restr = "";
            if (url.startsWith("http") == false) {
                url = "http://" + url;
            }
            // 设置超时时间
            httpClient.getParams().setParameter(
                    CoreConnectionPNames.CONNECTION_TIMEOUT, msecond);
            // One value bounds both connecting and waiting for data, so with 5000 either stage can
            // fail after five seconds.
            httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT,
                    msecond);
            HttpGet httpGet = new HttpGet(url);
            HttpResponse httpResponse = httpClient.execute(httpGet);
            // Only status 200 yields a body; any other status leaves restr empty, which the caller
            // cannot tell apart from a caught exception.
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                restr = EntityUtils.toString(httpResponse.getEntity());
            }
        } catch (Exception e) {
            e.printStackTrace();
            restr = "";
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
        return restr;
    }

    public GetInfo sendPost(Context context, String url, HashMap hashmap,
                            int msecond) throws SocketTimeoutException, IOException, Exception {
        GetInfo info = new GetInfo();
        try {
            // A non-200 reply arrives here as an empty string and is still recorded with
            // successCode.
            String infoStr = RealSendPost(url, hashmap, msecond);
            info.setCode(RequestState.successCode);
            info.setInfo(infoStr);
            info.setRequestSuccess(true);

        } catch (SocketTimeoutException e) {
            // SocketTimeoutException is a subclass of IOException, so its catch must stay before
            // the IOException one or timeouts would be classified as I/O errors.
            info.setCode(RequestState.timeOutCode);
            info.setInfo("\u670d\u52a1\u7e41\u5fd9,\u8bf7\u7a0d\u540e\u91cd\u8bd5");
            info.setRequestSuccess(false);
        } catch (IOException e) {
            // Connectivity is checked only after a failure, to tell an I/O error with a usable
            // network (ioErrorCode) from having no usable network (noNetErrorCode).
            boolean isNetOk = NetState.getInstance().existCanUseNet(context);

            if (isNetOk) {
                info.setCode(RequestState.ioErrorCode);
                info.setInfo("\u670d\u52a1\u7e41\u5fd9,\u8bf7\u7a0d\u540e\u91cd\u8bd5");
                info.setRequestSuccess(false);
            } else {
                info.setCode(RequestState.noNetErrorCode);
                info.setInfo("\u5f53\u524d\u7f51\u7edc\u4e0d\u53ef\u7528");
                info.setRequestSuccess(false);
            }
        } catch (Exception e) {
            // Any other exception ends here with otherErrorCode, including a NullPointerException
            // from a null map key or value in RealSendPost.
            info.setCode(RequestState.otherErrorCode);
            info.setInfo("\u672a\u77e5\u9519\u8bef");
            info.setRequestSuccess(false);
        }

        return info;
    }

    private String RealSendPost(String url, HashMap hashmap, int msecond)
            throws SocketTimeoutException, IOException, Exception {
        HttpClient httpClient = new DefaultHttpClient();
        try {

            String restr = "";
            if (url.startsWith("http") == false) {
                url = "http://" + url;
            }
            HttpPost httpPost = new HttpPost(url);
            // 设置超时时间
            httpClient.getParams().setParameter(
                    CoreConnectionPNames.CONNECTION_TIMEOUT, msecond);
            httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT,
                    msecond);

            List<NameValuePair> params = new ArrayList<NameValuePair>();
            // Every map entry becomes one form field through toString on its key and value, so a
            // null key or value throws here.
            Iterator iter = hashmap.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                params.add(new BasicNameValuePair(entry.getKey().toString(),
                        entry.getValue().toString()));
            }

            // Fields are URL-encoded as UTF-8, so a value "a b" is sent as a+b.
            httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
            HttpResponse httpResponse = httpClient.execute(httpPost);

            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                restr = EntityUtils.toString(httpResponse.getEntity());
            }

            return restr;
        } catch (SocketTimeoutException e) {
            // Rethrowing keeps the original exception type so sendPost can choose the matching
            // RequestState code, while finally still shuts the client down.
            throw e;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw e;
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
    }

    public static String sendPostback(String url, HashMap hashmap, int msecond) {
        String restr = "";
        HttpClient httpClient = new DefaultHttpClient();
        try {
            restr = "";

            HttpPost httpPost = new HttpPost(url);
            httpPost.getParams().setParameter(
                    CoreConnectionPNames.CONNECTION_TIMEOUT, msecond);
            httpPost.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT,
                    msecond);

            List<NameValuePair> params = new ArrayList<NameValuePair>();
            Iterator iter = hashmap.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                params.add(new BasicNameValuePair(entry.getKey().toString(),
                        entry.getValue().toString()));
            }

            httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
            HttpResponse httpResponse = httpClient.execute(httpPost);

            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                restr = EntityUtils.toString(httpResponse.getEntity());

            }
        } catch (Exception e) {
            // Every failure is swallowed here and reported to the caller only as an empty string.
            e.printStackTrace();
            restr = "";
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
        return restr;
    }

    public static void main(String args[]) {

    }

    /**
     * Result codes that sendPost stores on GetInfo, from 1 for success to 5 for an unclassified
     * exception.
     */
    static class RequestState {
        public static int successCode = 1;
        public static int timeOutCode = 2;
        public static int ioErrorCode = 3;
        public static int noNetErrorCode = 4;
        public static int otherErrorCode = 5;
    }

}
