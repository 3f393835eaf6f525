/*
 * Holds static helpers shared by the API classes. They build endpoint URLs from the current user's
 * domain record or from a cached service address, add common authentication parameters to a
 * VcomApi request, and send the SSO login either asynchronously through RequestManager or
 * synchronously through SynRequest. Most helpers read the logged-in user through
 * ProcessUtil.getUser on the application context in mctx, so they expect a user to be stored
 * already. Init.SERVICEIP is filled on first use when it is empty and reused after that.
 */
package com.edu.renrentong.api;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.util.ArrayMap;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.edu.renrentong.R;
import com.edu.renrentong.RRTApplication;
import com.edu.renrentong.api.parser.SSOAuthorParser;
import com.edu.renrentong.entity.Domain;
import com.edu.renrentong.entity.SSOAuthInfo;
import com.edu.renrentong.entity.User;
import com.edu.renrentong.util.Des3Util;
import com.edu.renrentong.util.DeviceUtil;
import com.edu.renrentong.util.Init;
import com.edu.renrentong.util.LogUtil;
import com.edu.renrentong.util.Md5Util;
import com.edu.renrentong.util.ProcessUtil;
import com.edu.renrentong.util.SHAUtil;
import com.valrivel.common.http.RequestManager;
import com.valrivel.common.http.VcomApi;
import com.valrivel.common.http.request.SynRequest;
import com.valrivel.common.http.request.VCRequest;
import com.edu.renrentong.util.StringUtil;
import com.valrivel.register.business.AreaServcie;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseApi {
	
	/**
	 * This numeric device type is sent by initBasicParams, while initBasicParam sends the text
	 * form below.
	 */
	protected static final String DEVICE_TYPE = "2"; 
	protected static final String DEVICE_TYPE_STRING = "android"; 
	/**
	 * The application context is captured when the class initialises. It is used for resources,
	 * the device id and user lookups.
	 */
	protected static Context mctx = RRTApplication.getContext();
	private static String ENCODING = "UTF-8"; 

	
	/**
	 * Builds the token by passing the login name, the MD5 of the password, the device id and the
	 * current time in milliseconds to SHAUtil.generateCode.
	 */
	protected static String getIdentifier() {
		long time = getTime();
		String user_name = getUserName();
		String user_password = Md5Util.getMD5(getPwd());
		String devideId = getDeviceIdentifier();

		String security_sign = SHAUtil.generateCode(user_name, user_password, devideId, time);

		return security_sign;
	}

	/**
	 * Adds the login name, the password as stored, the numeric device type, the device id and the
	 * current millisecond time. putAll replaces any values the request already had under these
	 * keys.
	 */
	protected static void initBasicParams(VcomApi api) {

		Map<String, String> params = new ArrayMap<>();
		params.put("user_name", getUserName());// 用户账号（登录名）
		params.put("user_password", getPwd());// 用户密码
		params.put("device_type", DEVICE_TYPE);
		params.put("device_identifier", getDeviceIdentifier());
		params.put("time", getTime() + "");
		api.getParams().putAll(params);
	}

	/**
	 * Sends only the text device type and the token from getIdentifier, instead of the credentials
	 * that initBasicParams adds.
	 */
	protected static void initBasicParam(VcomApi api) {

		Map<String, String> params = new ArrayMap<>();
		params.put("device_type", DEVICE_TYPE_STRING);
		params.put("token", getIdentifier());

		api.getParams().putAll(params);
	}

	public static String getDeviceIdentifier() {
		return DeviceUtil.getId(mctx);
	}

	/**
	 * Concatenates the domain with the resource text for methodId without adding a separator, so
	 * the resource supplies any slash.
	 */
	public static String getApiUrl(int methodId) {
		String domain = getApiDomain();
		return domain + mctx.getResources().getString(methodId);

	}

	@NonNull
	public static String getApiDomain() {
		// When the cached address is empty, it is filled from the stored user's domain if a user
		// exists, and otherwise from the area service's current domain. If neither is available,
		// the method logs and returns Init.SERVICEIP unchanged.
		if (StringUtil.getNotNullStr(Init.SERVICEIP).equals("")) {
			User user = ProcessUtil.getUser(mctx);
			if (user == null) {

				Domain domain = AreaServcie.getInstance().getCurDomain(mctx);
				if (domain != null) {
					Init.SERVICEIP = domain.getApi_url();
				} else {
					LogUtil.e("getApiUrl domain is null");
				}

			} else {
				Init.SERVICEIP = user.getDomain().getApi_url();

			}
		}
		String allDomain = Init.SERVICEIP;
		return allDomain;
	}

	public static String getApiUrlForSchoolNoHost() {
		// Fills Init.SERVICEIP the same way as getApiDomain, then appends port 8080 and the
		// /publish path.
		if (StringUtil.getNotNullStr(Init.SERVICEIP).equals("")) {
			User user = ProcessUtil.getUser(mctx);
			if (user == null) {

				Domain domain = AreaServcie.getInstance().getCurDomain(mctx);
				if (domain != null) {
					Init.SERVICEIP = domain.getApi_url();
				} else {
					LogUtil.e("getApiUrl domain is null");
				}

			} else {
				Init.SERVICEIP = user.getDomain().getApi_url();

			}
		}
		return Init.SERVICEIP + ":8080/publish";
	}

	public static String getApiPicUrlForSchoolNo(Context ctx, String picStr) {
		String url = getApiUrlForSchoolNoHost();
		// Drops everything from the last slash onward and appends picStr. For example,
		// X:8080/publish becomes X:8080 followed by picStr. The ctx argument is not used.
		return url.substring(0, url.lastIndexOf("/")) + picStr;
	}

	public static String getApiUrlForSchoolNo(Context ctx, int methodId) {

		// Resolves the resource through the caller's ctx rather than mctx.
		return getApiUrlForSchoolNoHost() + ctx.getResources().getString(methodId);

	}

	protected static String getUploadUrl() {

		// Reads Init.SERVICEIP without filling it first, so it relies on an earlier getApiDomain
		// or similar call. It then appends port 80 and the upload path resource.
		return Init.SERVICEIP + ":80" + mctx.getResources().getString(R.string.url_upload);

	}

	protected static String getYjtUrl(int methodId) {

		// Uses the domain's pls_url, which is the same base that getPlsUrl uses.
		return getUser().getDomain().getPls_url() + mctx.getResources().getString(methodId);

	}

	protected static String getSSOUrl(int methodId) {

		return getUser().getDomain().getSso_url() + mctx.getResources().getString(methodId);

	}

	protected static long getTime() {
		return System.currentTimeMillis();
	}

	protected static String getPwd() {
		// Returns the password as held in the user record. getIdentifier and the SSO login hash it
		// before use, but initBasicParams sends it as is.
		return getUser().getPassword();
	}

	protected static String getUserType() {
		return getUser().getType();
	}

	protected static String getUserName() {
		return getUser().getRegisterName();
	}

	protected static String getDeviceType() {
		return DEVICE_TYPE;
	}

	protected static User getUser() {
		return ProcessUtil.getUser(mctx);
	}

	protected static String getSchoolId() {
		return getUser().getSchool_id();
	}

	public static String getUserId() {
		return getUser().getUserId();
	}

	protected static String getAreaId() {
		return getUser().getArea_id();
	}

	/**
	 * Sends an asynchronous SSO login. The login name is encrypted with Des3Util and the password
	 * is MD5-hashed. Both go with the plain name and fixed flags into one JSON string under the
	 * data parameter. SSOAuthorParser parses the response, which is then passed to listener or
	 * errorListener.
	 */
	public static void loginSSO(Response.Listener<SSOAuthInfo> listener, Response.ErrorListener errorListener) {

		// 设置必须参数
		String userName = getUserName();

		Des3Util vcom3DES = new Des3Util();
		vcom3DES.setKeyStr("REPLACE_WITH_24BYTE_KEY_");
		// The key, the mode flag and the message are all set before Vcom3DESChiper is called on
		// the next line.
		vcom3DES.setIsEncrypt(1);
		vcom3DES.setMessage(userName);
		String username_des = vcom3DES.Vcom3DESChiper();

		String pwd_md5 = Md5Util.getMD5(getUser().getPassword());
		String appFlag = "APP_FLAG_PLACEHOLDER";

		VcomApi api = new VcomApi(getSSOUrl(R.string.url_sso_login));

		JSONObject jsonObj = new JSONObject();
		// A JSONException is only printed, so the request still goes out with whatever fields were
		// added before the failure.
		try {
			jsonObj.put("appFlg", appFlag);
			jsonObj.put("inputname", userName);
			jsonObj.put("username", username_des);
			jsonObj.put("pwd", pwd_md5);
			jsonObj.put("isPortal", "1");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		api.addParams("data", jsonObj.toString());

		// The empty braces make an anonymous subclass of VCRequest.
		VCRequest<SSOAuthInfo> textRequest = new VCRequest<SSOAuthInfo>(mctx, api, listener, errorListener, new SSOAuthorParser()) {
		};
		RequestManager.doRequest(textRequest, mctx);

	}

	/**
	 * Synchronous version of loginSSO that builds the same payload. It returns the value from
	 * SynRequest.getResult, and failures surface as a thrown VolleyError instead of a listener
	 * call.
	 */
	public static SSOAuthInfo syncLoginSSO() throws VolleyError {

		// 设置必须参数
		String userName = getUserName();

		Des3Util vcom3DES = new Des3Util();
		vcom3DES.setKeyStr("REPLACE_WITH_24BYTE_KEY_");
		vcom3DES.setIsEncrypt(1);
		vcom3DES.setMessage(userName);
		String username_des = vcom3DES.Vcom3DESChiper();

		String pwd_md5 = Md5Util.getMD5(getUser().getPassword());
		String appFlag = "APP_FLAG_PLACEHOLDER";

		VcomApi api = new VcomApi(getSSOUrl(R.string.url_sso_login));

		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("appFlg", appFlag);
			jsonObj.put("inputname", userName);
			jsonObj.put("username", username_des);
			jsonObj.put("pwd", pwd_md5);
			jsonObj.put("isPortal", "1");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		api.addParams("data", jsonObj.toString());

		// SSO认证登录
		SynRequest<SSOAuthInfo> ssoRequest = SynRequest.instance(mctx,api, new SSOAuthorParser());

		return ssoRequest.getResult();
	}

	public static String getBJQUrl(Context ctx, int methodId) {
		// Resolves the resource through the caller's ctx and uses the domain's hdxx_url as the
		// base.
		return getUser().getDomain().getHdxx_url() + ctx.getResources().getString(methodId);
	}

	protected static String getTmsUrl(int id) {
		return getUser().getDomain().getTms_url() + mctx.getResources().getString(id);
	}

	protected static String getPlsUrl(int id) {
		return getUser().getDomain().getPls_url() + mctx.getResources().getString(id);
	}

	protected static String getApiByName(String apicode) {
		// Builds a URL from a name instead of a resource: cms_url, then /ucenterv1/interface/,
		// then apicode, then .action. For example, apicode x gives
		// cms_url/ucenterv1/interface/x.action.
		return getUser().getDomain().getCms_url() + "/ucenterv1/interface/" + apicode + ".action";
	}

	protected static String getBJQApiByName(String apicode) {

		// Uses the same naming pattern as getApiByName, with the bss_url base and the
		// /rrtzone/interface/ path.
		return getUser().getDomain().getBss_url() + "/rrtzone/interface/" + apicode + ".action";
	}

}
