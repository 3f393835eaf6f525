/*
 * Sends blocking form POSTs to API endpoints and turns the JSON replies into entities. Each public
 * fetch method builds an ordered parameter map with the password MD5-hashed, calls post with a
 * string-resource URL id, and hands the returned JSONObject to a parser. post encodes the form and
 * reads the whole body whatever the status. It turns an "error" key or bad JSON into a
 * BaseException. The calls block on network IO, so Android requires them to run off the main
 * thread.
 */
package com.edu.renrentong.http;

import android.content.Context;

import com.edu.renrentong.R;
import com.edu.renrentong.api.BaseApi;
import com.edu.renrentong.entity.Friend;
import com.edu.renrentong.entity.FriendGroup;
import com.edu.renrentong.entity.Group;
import com.edu.renrentong.entity.SnSendmessagelog;
import com.edu.renrentong.exception.BaseException;
import com.edu.renrentong.parser.FriendGroupForUxinParser;
import com.edu.renrentong.parser.FriendParser;
import com.edu.renrentong.parser.SnSendmessagelogParser;
import com.edu.renrentong.util.Md5Util;
import com.valrivel.common.http.config.RequestConfig;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 推送处理中的同步请求（在工作线程中调用）：学校号消息、群组资料、个人资料。
 */
public class MacyAndLarry {

	private static MacyAndLarry instance;

	private final Context context;

	private MacyAndLarry(Context context) {
		// Holding the application context rather than the caller's keeps the singleton from
		// pinning an Activity.
		this.context = context.getApplicationContext();
	}

	public static synchronized MacyAndLarry getInstance(Context context) {
		if (instance == null) {
			instance = new MacyAndLarry(context);
		}
		return instance;
	}

	/**
	 * 拉取 syncAt 之后的学校号消息
	 */
	public Group<SnSendmessagelog> fetchXueXiaoHaoMessage(String syncAt, String userId, String pwd,
			String deviceId, String messageType) throws BaseException, IOException {
		// LinkedHashMap keeps insertion order, so the body fields go out in the order they are put
		// here.
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("user_id", userId);
		params.put("user_password", Md5Util.getMD5(pwd));
		params.put("device_identifier", deviceId);
		params.put("public_no_message_sync_at", syncAt);
		params.put("message_type", messageType);
		return new SnSendmessagelogParser().parse(post(R.string.url_push_school_no_msg, params));
	}

	/**
	 * 查询群组资料（含成员）
	 */
	public FriendGroup fetchGroupProfileForUxin(String userName, String pwd, String deviceId, String groupId,
			String schoolId) throws BaseException, IOException {
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("user_name", userName);
		params.put("user_password", Md5Util.getMD5(pwd));
		params.put("device_identifier", deviceId);
		params.put("group_id", groupId);
		params.put("school_id", schoolId);
		return new FriendGroupForUxinParser().parse(post(R.string.url_get_group_profile, params));
	}

	/**
	 * 查询其他用户的资料
	 */
	public Friend fetchPersonProfile(String userName, String pwd, String deviceId, String friendId)
			throws BaseException, IOException {
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("user_name", userName);
		params.put("user_password", Md5Util.getMD5(pwd));
		params.put("device_identifier", deviceId);
		params.put("other_user_id", friendId);
		return new FriendParser().parse(post(R.string.url_get_other_profie, params));
	}

	/**
	 * POST 表单到接口，返回应答；服务器返回错误时抛出 BaseException
	 */
	private JSONObject post(int urlId, Map<String, String> params) throws BaseException, IOException {
		StringBuilder body = new StringBuilder();
		// A separator goes before every pair except the first, and a null value becomes an empty
		// string. For example, {user_id=7, public_no_message_sync_at=null} encodes as
		// user_id=7&public_no_message_sync_at=.
		for (Map.Entry<String, String> e : params.entrySet()) {
			if (body.length() > 0) {
				body.append('&');
			}
			String value = e.getValue() == null ? "" : e.getValue();
			body.append(URLEncoder.encode(e.getKey(), RequestConfig.ENCODING)).append('=')
					.append(URLEncoder.encode(value, RequestConfig.ENCODING));
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(BaseApi.getApiUrl(urlId)).openConnection();
		try {
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setConnectTimeout(RequestConfig.DEFAULT_TIME_OUT);
			conn.setReadTimeout(RequestConfig.DEFAULT_TIME_OUT);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + RequestConfig.ENCODING);
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes(RequestConfig.ENCODING));
			out.close();
			// For status 400 and above the error stream is read instead, so a JSON error reply
			// still reaches the error check. A null stream skips the read loop, leaving an empty
			// body that then fails JSON parsing.
			InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			int n;
			while (in != null && (n = in.read(b)) != -1) {
				buf.write(b, 0, n);
			}
			JSONObject json = new JSONObject(new String(buf.toByteArray(), RequestConfig.ENCODING));
			// An "error" key wins even with a 2xx status. An object contributes its message field,
			// and any other value contributes its string form.
			if (json.has("error")) {
				throw new BaseException(json.optJSONObject("error") != null
						? json.optJSONObject("error").optString("message") : json.optString("error"));
			}
			return json;
		} catch (JSONException e) {
			throw new BaseException(e.getMessage());
		} finally {
			// Runs on every path, including the throw for a server error.
			conn.disconnect();
		}
	}
}
