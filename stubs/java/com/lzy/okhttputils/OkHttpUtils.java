/*
 * Stand-in for the OkHttp helper library's OkHttpUtils (com.lzy.okhttputils), which no registry
 * serves. Written for this app: starts GET and POST requests that are built up with params and
 * sent, blocking, through one shared okhttp3 client (com.squareup.okhttp3:okhttp).
 */
package com.lzy.okhttputils;

import com.lzy.okhttputils.request.GetRequest;
import com.lzy.okhttputils.request.PostRequest;

import okhttp3.OkHttpClient;

public class OkHttpUtils {

	private static OkHttpClient client;

	private OkHttpUtils() {
	}

	/** A GET request to url; params go into its query string. */
	public static GetRequest get(String url) {
		return new GetRequest(url);
	}

	/** A POST request to url; params go into its form (or multipart) body. */
	public static PostRequest post(String url) {
		return new PostRequest(url);
	}

	/** The client all requests share (connections and pools are reused). */
	public static synchronized OkHttpClient getOkHttpClient() {
		if (client == null) {
			client = new OkHttpClient();
		}
		return client;
	}
}
