/*
 * Stand-in for the OkHttp helper library's request base (com.lzy.okhttputils.request), which no
 * registry serves. Written for this app: the parts shared by GET and POST requests: the url, the
 * named text params, the connect timeout, and execute(), which sends the request through okhttp3
 * and blocks until the reply (okhttp3.Response) is there.
 */
package com.lzy.okhttputils.request;

import com.lzy.okhttputils.OkHttpUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public abstract class BaseRequest<R extends BaseRequest<R>> {

	protected final String url;
	/** Name/value pairs, in the order given; a name may repeat. */
	protected final List<String[]> params = new ArrayList<String[]>();
	private long connectTimeoutMillis = -1;

	protected BaseRequest(String url) {
		this.url = url;
	}

	@SuppressWarnings("unchecked")
	private R self() {
		return (R) this;
	}

	public R params(String key, String value) {
		params.add(new String[] { key, value == null ? "" : value });
		return self();
	}

	/** The time allowed to open the connection, in milliseconds. */
	public R connTimeOut(long connTimeOut) {
		connectTimeoutMillis = connTimeOut;
		return self();
	}

	/** Sends the request and waits for the reply. The caller closes the reply's body. */
	public Response execute() throws IOException {
		HttpUrl httpUrl = url == null ? null : HttpUrl.parse(url);
		if (httpUrl == null) {
			throw new IOException("not an http(s) url: " + url);
		}
		OkHttpClient client = OkHttpUtils.getOkHttpClient();
		if (connectTimeoutMillis > 0) {
			client = client.newBuilder().connectTimeout(connectTimeoutMillis, TimeUnit.MILLISECONDS).build();
		}
		return client.newCall(buildRequest(httpUrl)).execute();
	}

	protected abstract Request buildRequest(HttpUrl httpUrl);
}
