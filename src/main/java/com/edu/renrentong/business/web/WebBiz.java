/*
 * Prepares the in-app web pages for the signed-in user and reports the outcome as a WebEvent on
 * the default EventBus. Before a page opens it makes sure an SSO cookie is cached in CacheManager,
 * and for non-teachers student info as well. WebApi is called only when the cache is empty. An
 * HTTP failure, or a response that lacks a required field, goes through the one errorListener
 * field, which posts a WebEvent with isSuccess false. Purchase info is stored in preferences under
 * keys built from the user id. The open*HTML helpers start ZiYuanWebViewActivity directly instead
 * of posting an event.
 */
package com.edu.renrentong.business.web;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.edu.renrentong.R;
import com.edu.renrentong.RRTApplication;
import com.edu.renrentong.activity.ZiYuanWebViewActivity;
import com.edu.renrentong.api.ErrorHelper;
import com.edu.renrentong.api.web.WebApi;
import com.edu.renrentong.business.event.WebEvent;
import com.edu.renrentong.entity.SSOAuthInfo;
import com.edu.renrentong.entity.StudentInfo;
import com.edu.renrentong.entity.User;
import com.edu.renrentong.entity.UserBuyInfo;
import com.edu.renrentong.util.CacheManager;
import com.edu.renrentong.util.DialogUtil;
import com.edu.renrentong.util.PreferencesUtils;
import com.edu.renrentong.util.ProcessUtil;
import com.edu.renrentong.util.TeachingManagerUtil;
import com.valrivel.common.utils.GsonUtil;
import com.edu.renrentong.util.LogUtil;

import de.greenrobot.event.EventBus;

import java.util.List;

public class WebBiz {
	private Context context;
	/**
	 * Loaded once in the constructor and not reloaded; methods that read it without a null check
	 * need a logged-in user.
	 */
	private User user;
	/**
	 * Stays 0 with the one-argument constructor. It picks both the URL built by WebUrlBuilder and
	 * the flags that openWeb sets.
	 */
	private int webType;
	/**
	 * Shared by every request path and by handleBizzError, so network and business failures reach
	 * subscribers in the same form: isSuccess false plus a message. The message is resolved with
	 * the application context, not the stored one.
	 */
	private Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError volleyError) {
			String message = new ErrorHelper().getMessage(
					RRTApplication.getContext(), volleyError);
			WebEvent webEvent = new WebEvent();
			webEvent.isSuccess = false;
			webEvent.errorMsg = message;
			EventBus.getDefault().post(webEvent);
		}
	};

	public WebBiz(Context context) {
		this.user = ProcessUtil.getUser(context);
		this.context = context;
	}

	public WebBiz(Context context, int webType) {
		this.user = ProcessUtil.getUser(context);
		this.webType = webType;
		this.context = context;
	}

	/**
	 * Type 4114 opens at once with no SSO check. Teachers need only the cookie, and other users
	 * need the cookie and then student info before openWeb runs.
	 */
	public void jumptoWebApp() {
		if (isOtherApp()) {
			openWeb();
		} else {
			if (user.isTeacher()) {
				handleTeacherWeb();
			} else {
				handleParentWeb();
			}
		}
	}

	/**
	 * True for five page types; the result goes into the "userJs" extra in openWeb.
	 */
	private boolean userJs() {
		return 4098 == webType
				|| 4101 == webType
				|| 1 == webType
				|| 4096 == webType
				|| 4128 == webType;
	}

	private boolean isOtherApp() {
		return 4114 == webType;
	}

	/**
	 * Runs two steps in order: a cookie, then student info, then openWeb. A missing cookie posts
	 * the error event and stops the chain. A student-info failure is reported inside
	 * fetchStudentInfo.
	 */
	private void handleParentWeb() {
		Response.Listener<SSOAuthInfo> ssoListener = new Response.Listener<SSOAuthInfo>() {
			@Override
			public void onResponse(SSOAuthInfo authorInfo) {
				if (authorInfo == null
						|| TextUtils.isEmpty(authorInfo.getCookie())) {
					handleBizzError();
				} else {
					Response.Listener<StudentInfo> successListener = new Response.Listener<StudentInfo>() {
						@Override
						public void onResponse(StudentInfo studentDetailInfo) {
							openWeb();
						}
					};
					fetchStudentInfo(successListener, errorListener);
				}
			}
		};
		checkAuthorInfo(ssoListener, errorListener);
	}

	/**
	 * Clearing first forces the next fetch to go to the server. With no user, or for a teacher,
	 * the cache is left empty. The null listener means the result is only cached, though an
	 * invalid response still posts a failure WebEvent through handleBizzError.
	 */
	public void checkStudentInfo4App() {
		clearCacheStudengInfo();
		if (user == null || user.isTeacher()) {
			return;
		}
		fetchStudentInfo(null, null);
	}

	/**
	 * A cache hit calls the listener synchronously, before this method returns, and sends no
	 * request. A miss answers asynchronously and only after the response passes the checks below.
	 */
	public void fetchStudentInfo(final Response.Listener<StudentInfo> listener,
			Response.ErrorListener errorListener) {
		StudentInfo studentInfo = getCacheStudentInfo();
		if (studentInfo != null) {
			LogUtil.d("检查到学生信息缓存");
			if (listener != null) {
				listener.onResponse(studentInfo);
			}
			return;
		} else {
			LogUtil.d("未检查到学生信息缓存,重新获取学生信息");
			Response.Listener<StudentInfo> successListener = new Response.Listener<StudentInfo>() {
				@Override
				public void onResponse(StudentInfo studentDetailInfo) {
					// A null response or a result below 1 posts an error event: nothing is cached
					// and the listener is never called.
					if (studentDetailInfo == null) {
						handleBizzError();
						return;
					}
					if (studentDetailInfo.getResult() < 1) {
						handleBizzError();
						return;
					}
					List<String> stdNumList = studentDetailInfo
							.getStudentNumbers();
					List<String> stdCodeList = studentDetailInfo
							.getStudyStageCode();
					// Only a response with both lists non-empty is cached. An incomplete one posts
					// an error event and is not passed to the listener.
					if (stdNumList == null || stdNumList.isEmpty()
							|| stdCodeList == null || stdCodeList.isEmpty()) {
						handleBizzError();
						return;
					} else {
						saveCacheStudentInfo(studentDetailInfo);
					}
					if (null != listener) {
						listener.onResponse(studentDetailInfo);
					}
				}
			};
			// The query is keyed by the user's register name, so user must not be null here.
			WebApi.queryStudentInfo(context, user.getRegisterName(),
					successListener, errorListener);
		}
	}

	private void saveCacheStudentInfo(StudentInfo studentDetailInfo) {
		CacheManager.setStuInfo(studentDetailInfo);
	}

	private StudentInfo getCacheStudentInfo() {
		return CacheManager.getStuInfo();
	}

	/**
	 * Returns without a request when there is no user or the notify flag is off. The student code
	 * sent is "" unless fetchStudentInfo has already cached student info.
	 */
	public void checkBuyInfo4App(Response.Listener<UserBuyInfo> queryListener) {
		if (null == user || !isBuyStateNotify()) {
			return;
		}
		StudentInfo cacheStudentInfo = getCacheStudentInfo();
		String stuCode = "";
		if (cacheStudentInfo != null) {
			stuCode = cacheStudentInfo.studentCode;
		}
		fetchBuyInfo(stuCode, queryListener);
	}

	public boolean isBuyStateNotify() {
		if (user != null) {
			return user.needNotifyBuy();
		}
		return false;
	}

	/**
	 * Writes only through ProcessUtil and only when a user was loaded; with no user the call does
	 * nothing.
	 */
	public void setBuyStateNotify(boolean notify) {
		if (user != null) {
			ProcessUtil.updateNotifyBuy(context, notify);
		}
	}

	/**
	 * 获取订购信息
	 * 
	 * @param studentNum
	 * @param queryListener
	 */
	private void fetchBuyInfo(String studentNum,
			final Response.Listener<UserBuyInfo> queryListener) {
		// queryListener is called even after an invalid response has posted an error event, so it
		// can receive null or info with an empty utService. Only info with a non-empty utService
		// is stored.
		Response.Listener<UserBuyInfo> buyListener = new Response.Listener<UserBuyInfo>() {
			@Override
			public void onResponse(UserBuyInfo info) {
				if (null == info || TextUtils.isEmpty(info.getUtService())) {
					handleBizzError();
				} else {
					saveUtServices(info.getUtService());
					saveBuyInfo(info);
				}
				if (null != queryListener) {
					queryListener.onResponse(info);
				}
			}
		};
		WebApi.queryBuyState(context, user.getRegisterName(), studentNum,
				buyListener, errorListener);
	}

	/**
	 * The key is the user id followed by "byinfo": for user id 42 it is "42byinfo".
	 * getCacheBuyInfo reads the same key.
	 */
	private void saveBuyInfo(UserBuyInfo info) {
		PreferencesUtils.putString(context, user.getUserId() + "byinfo",
				GsonUtil.toJson(info));
	}

	/**
	 * A missing entry, a null parse result and a parse exception all end in null.
	 */
	private UserBuyInfo getCacheBuyInfo() {
		try {
			String authorStr = PreferencesUtils
					.getString(context, user.getUserId() + "byinfo");
			if (!TextUtils.isEmpty(authorStr)) {
				UserBuyInfo info = GsonUtil.fromJson(authorStr,
						UserBuyInfo.class);
				if (info != null) {
					return info;
				}
			}
		} catch (Exception dataParseError) {
			dataParseError.printStackTrace();
		}
		return null;
	}

	/**
	 * Clears the cookie and then fetches a new one whose result is only cached. With no user the
	 * cache stays cleared.
	 */
	public void checkAuthorInfo4App() {
		clearCacheAuthorInfo();
		if (user == null)
			return;
		checkAuthorInfo(null, null);
	}

	/**
	 * A hit calls the listener synchronously. On a miss only a response with a non-empty cookie is
	 * cached, but the listener gets whatever came back, including null, so every caller checks the
	 * cookie again.
	 */
	public void checkAuthorInfo(final Response.Listener<SSOAuthInfo> listener,
			Response.ErrorListener errorListener) {
		SSOAuthInfo authorInfo = getCacheAuthorInfo();
		if (authorInfo != null) {
			LogUtil.d("检查到cookie缓存");
			if (listener != null) {
				listener.onResponse(authorInfo);
			}
			return;
		} else {
			LogUtil.d("未检查到cookie缓存,重新获取cookie信息");
			Response.Listener<SSOAuthInfo> authorListener = new Response.Listener<SSOAuthInfo>() {
				@Override
				public void onResponse(SSOAuthInfo ssoAuthInfo) {
					if (ssoAuthInfo != null
							&& !TextUtils.isEmpty(ssoAuthInfo.getCookie())) {
						saveCacheAuthorInfo(ssoAuthInfo);
					}
					if (listener != null) {
						listener.onResponse(ssoAuthInfo);
					}
				}
			};
			WebApi.loginSSO(authorListener, errorListener);
		}
	}

	/**
	 * Opens the web view for the current user's role after making sure a cookie exists. Both
	 * failure paths dismiss the shared progress dialog and show a toast. The success path starts
	 * the activity with userJs forced to true and a request type chosen by role.
	 */
	public void loginLbs() {
		Response.Listener<SSOAuthInfo> listener = new Response.Listener<SSOAuthInfo>() {
			@Override
			public void onResponse(SSOAuthInfo ssoAuthInfo) {
				if (ssoAuthInfo == null
						|| TextUtils.isEmpty(ssoAuthInfo.getCookie())) {
					DialogUtil.getInstance().dismissProgressDialog();
					Toast.makeText(context, R.string.load_res_faiulre_tip,
							Toast.LENGTH_SHORT).show();
					return;
				}
				Bundle bundleAtt = new Bundle();
				String url;
				if (user.isTeacher()) {
					url = TeachingManagerUtil.requestUrl(context,
							1, null);
				} else {
					url = TeachingManagerUtil.requestUrl(context,
							4, null);
				}
				bundleAtt.putString("url", url);
				bundleAtt.putBoolean("userJs", true);
				Intent intent = new Intent(context,
						ZiYuanWebViewActivity.class);
				intent.putExtras(bundleAtt);
				context.startActivity(intent);
			}
		};

		Response.ErrorListener lbsErrorListener = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError volleyError) {
				DialogUtil.getInstance().dismissProgressDialog();
				String errorMsg = new ErrorHelper().getMessage(context,
						volleyError);
				Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
			}

		};
		checkAuthorInfo(listener, lbsErrorListener);
	}

	public SSOAuthInfo getCacheAuthorInfo() {
		return CacheManager.getAuthorInfo();
	}

	public void saveCacheAuthorInfo(SSOAuthInfo authorInfo) {
		CacheManager.setAuthorInfo(authorInfo);
	}

	public void clearCacheAuthorInfo() {
		CacheManager.clearAuthorInfo();
	}

	public void clearCacheStudengInfo() {
		CacheManager.clearStuInfo();
	};

	/**
	 * load web page
	 */
	private void checkAuthor4Web() {
		Response.Listener<SSOAuthInfo> ssoListener = new Response.Listener<SSOAuthInfo>() {
			@Override
			public void onResponse(SSOAuthInfo authorInfo) {
				if (authorInfo == null
						|| TextUtils.isEmpty(authorInfo.getCookie())) {
					handleBizzError();
				} else {
					openWeb();
				}
			}
		};
		checkAuthorInfo(ssoListener, errorListener);

	}

	/**
	 * Starts no activity itself. It posts a successful WebEvent carrying url, mType, userJs and,
	 * for type 4114, a fixed title, and a subscriber has to open the page.
	 */
	private void openWeb() {
		String url = buildUri();
		Bundle bundle = new Bundle();
		bundle.putString("url", url);
		bundle.putInt("mType", webType);
		if (isOtherApp()) {
			bundle.putString("title", "教育部信息化杂志社");
		}
		bundle.putBoolean("userJs", userJs());
		WebEvent webEvent = new WebEvent(bundle);
		webEvent.isSuccess = true;
		EventBus.getDefault().post(webEvent);
	}

	private String buildUri() {
		return new WebUrlBuilder().createWebUri(context, webType);
	}

	public String getUtServices() {
		return PreferencesUtils.getString(context, "ut_services");
	}

	/**
	 * The stored value carries its own prefix: for user id 42 and service "abc" the key is
	 * "42ut_services" and the value is "ut_services=abc".
	 */
	private void saveUtServices(String info) {
		String utServiceStr = "ut_services" + "=" + info;
		PreferencesUtils.putString(context, user.getUserId()
				+ "ut_services", utServiceStr);

	}

	/**
	 * Turns a business failure into a VolleyError with the generic load-failure text, so it
	 * reaches subscribers the same way a network error does.
	 */
	private void handleBizzError() {
		errorListener.onErrorResponse(new VolleyError(context
				.getString(R.string.load_res_faiulre_tip)));
	}

	private void handleTeacherWeb() {
		checkAuthor4Web();
	}

	/**
	 * Uses the context passed in, not the field, both to build the URL and to start the activity.
	 */
	public void openHelpHTml(Context context) {
		Intent intent = new Intent(context, ZiYuanWebViewActivity.class);
		String helpUrl = new WebUrlBuilder().createWebUri(context,
				4117);
		intent.putExtra("url", helpUrl);
		context.startActivity(intent);
	}

	/**
	 * Sets "nolimit" to true and passes no mType, unlike openNormalHTML.
	 */
	public void openHTML(String url, String tittle) {
		Intent intent = new Intent(context, ZiYuanWebViewActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("title", tittle);
		intent.putExtra("nolimit", true);
		context.startActivity(intent);

	}

	public void openNormalHTML(String url, String title, int mType) {
		Intent intent = new Intent(context, ZiYuanWebViewActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("title", title);
		intent.putExtra("mType", mType);
		intent.putExtra("nolimit", true);
		context.startActivity(intent);
	}

	/**
	 * rightUrl is sent twice, as "url" and as "rightUrl", next to leftUrl and the "select" flag.
	 */
	public void openSelectHTML(String leftUrl, String rightUrl, int mType,
			String title) {
		Intent intent = new Intent(context, ZiYuanWebViewActivity.class);
		intent.putExtra("url", rightUrl);
		intent.putExtra("leftUrl", leftUrl);
		intent.putExtra("rightUrl", rightUrl);
		intent.putExtra("title", title);
		intent.putExtra("select", true);
		intent.putExtra("mType", mType);
		intent.putExtra("nolimit", true);
		context.startActivity(intent);

	}

	/**
	 * Values are joined into the query without URL encoding, unlike WebUrlBuilder, so the id or
	 * box values must already be safe for a URL. The user's domain must not be null.
	 */
	public String creatHtmlDtail(String id, String type, String inBoxUserId,
			String boxId, String issend) {
		String  url=
				user.getDomain().getCms_url()+
				"/ucenterv1/mobile/noticeContent.action?outbox.messageId="
				+ id
				+ "&type="
				+ type
			+ "&userId="+user.getUserId()+"&childId="+inBoxUserId+"&inboxPersonId=" + boxId+"&isSend=" + issend;
		return url;
	}

}
