/*
 * Stand-in for the OkHttp helper library's GetRequest (com.lzy.okhttputils.request), which no
 * registry serves. Written for this app: a GET whose params are added to the url's query string.
 */
package com.lzy.okhttputils.request;

import okhttp3.HttpUrl;
import okhttp3.Request;

public class GetRequest extends BaseRequest<GetRequest> {

	public GetRequest(String url) {
		super(url);
	}

	@Override
	protected Request buildRequest(HttpUrl httpUrl) {
		HttpUrl.Builder builder = httpUrl.newBuilder();
		for (String[] param : params) {
			builder.addQueryParameter(param[0], param[1]);
		}
		return new Request.Builder().url(builder.build()).get().build();
	}
}
