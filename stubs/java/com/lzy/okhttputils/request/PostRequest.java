/*
 * Stand-in for the OkHttp helper library's PostRequest (com.lzy.okhttputils.request), which no
 * registry serves. Written for this app: a POST. Without files its params go as a url-encoded form;
 * with files (addFileParams) the params and the files go as multipart/form-data parts. Url params
 * (addUrlParams) go into the url's query string.
 */
package com.lzy.okhttputils.request;

import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public class PostRequest extends BaseRequest<PostRequest> {

	private static final MediaType OCTET_STREAM = MediaType.parse("application/octet-stream");

	/** Name/file pairs, in the order given. */
	private final List<Object[]> files = new ArrayList<Object[]>();
	/** Name/value pairs for the query string. */
	private final List<String[]> urlParams = new ArrayList<String[]>();

	public PostRequest(String url) {
		super(url);
	}

	/** Adds each file as a part named key. */
	public PostRequest addFileParams(String key, List<File> fileList) {
		if (fileList != null) {
			for (File file : fileList) {
				if (file != null) {
					files.add(new Object[] { key, file });
				}
			}
		}
		return this;
	}

	/** Adds each value as a query parameter named key. */
	public PostRequest addUrlParams(String key, List<String> values) {
		if (values != null) {
			for (String value : values) {
				urlParams.add(new String[] { key, value == null ? "" : value });
			}
		}
		return this;
	}

	@Override
	protected Request buildRequest(HttpUrl httpUrl) {
		HttpUrl.Builder urlBuilder = httpUrl.newBuilder();
		for (String[] param : urlParams) {
			urlBuilder.addQueryParameter(param[0], param[1]);
		}
		RequestBody body;
		if (files.isEmpty()) {
			FormBody.Builder form = new FormBody.Builder();
			for (String[] param : params) {
				form.add(param[0], param[1]);
			}
			body = form.build();
		} else {
			MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
			for (String[] param : params) {
				multipart.addFormDataPart(param[0], param[1]);
			}
			for (Object[] entry : files) {
				File file = (File) entry[1];
				multipart.addFormDataPart((String) entry[0], file.getName(),
						RequestBody.create(contentType(file), file));
			}
			body = multipart.build();
		}
		return new Request.Builder().url(urlBuilder.build()).post(body).build();
	}

	private static MediaType contentType(File file) {
		String type = URLConnection.guessContentTypeFromName(file.getName());
		MediaType mediaType = type == null ? null : MediaType.parse(type);
		return mediaType == null ? OCTET_STREAM : mediaType;
	}
}
