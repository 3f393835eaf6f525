/*
 * Drives the sign-in screen: the user picks a server domain, the account is checked for linked
 * accounts, and login runs against the chosen one. A submit click goes through checkDDNS, the
 * domain popup and routeDoman, then to checkAcount. The relation-check response either logs in
 * directly or opens the account picker, which leads to doLogin. On success, either the main screen
 * opens at once or contacts are refreshed first. The selected domain (curYuming) and the static
 * domainList are shared by these steps, so routeDoman must run before any request that depends on
 * the chosen domain.
 */
package com.edu.renrentong.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.edu.renrentong.R;
import com.edu.renrentong.activity.base.BaseActivity;
import com.edu.renrentong.activity.base.UIHelper;
import com.edu.renrentong.api.ErrorHelper;
import com.edu.renrentong.api.contact.ContactApi;
import com.edu.renrentong.api.user.UserApi;
import com.edu.renrentong.business.web.WebBiz;
import com.edu.renrentong.database.DBO;
import com.edu.renrentong.entity.Domain;
import com.edu.renrentong.entity.Friend;
import com.edu.renrentong.entity.User;
import com.edu.renrentong.util.DDNSPop;
import com.edu.renrentong.util.Init;
import com.edu.renrentong.util.LogUtil;
import com.edu.renrentong.util.PreferencesUtils;
import com.edu.renrentong.util.ProcessUtil;
import com.edu.renrentong.util.RelationAcountPop;
import com.edu.renrentong.util.StringUtil;
import com.google.gson.reflect.TypeToken;
import com.valrivel.common.exception.DBError;
import com.valrivel.common.exception.DataParseError;
import com.valrivel.common.http.listener.LocalProcessor;
import com.valrivel.common.utils.GsonUtil;
import com.valrivel.register.activity.ChoseBusinessActivity;
import com.valrivel.register.business.AreaServcie;

import java.util.List;

/**
 *  登录界面
 */
public class SignInActivity extends BaseActivity {
	/**
	 * Static, so a list loaded by one instance is reused by later ones; null or empty means it
	 * still has to be fetched.
	 */
	public static List<Domain> domainList;
	protected EditText unameEditText;
	protected EditText pwordEditText;
	protected User user;
	private Domain curYuming;
	private DDNSPop ddnsPop;

	/**
	 * Caches the relation-check result under a key built from the first entry's mobile. With
	 * several accounts it stores their JSON; with exactly one it stores an empty string; a null or
	 * empty response writes nothing.
	 */
	private LocalProcessor<List<Friend>> localProccessor = new LocalProcessor<List<Friend>>() {

		@Override
		public void save2Local(Context ctx, List<Friend> response) throws DBError {
			if (response != null && response.size() > 1) {
				PreferencesUtils.putString(getContext(), "relation_account_info" + response.get(0).getMobile(), GsonUtil.toJson(response));
			} else if (response != null && response.size() == 1) {
				PreferencesUtils.putString(getContext(), "relation_account_info" + response.get(0).getMobile(), "");
			}
		}
	};

	/**
	 * More than one account opens the picker, one account logs in straight away, and null or empty
	 * is treated as an unknown user. The single-account branch keeps the progress dialog open, and
	 * loginListener or signErrorListener closes it later.
	 */
	private Response.Listener<List<Friend>> checkRelationAcountListener = new Response.Listener<List<Friend>>() {

		@Override
		public void onResponse(List<Friend> response) {
			if (response != null && response.size() > 1) {
				dismissPD();
				// 是关联账号，让用户选择账号登陆
				showRelationAcount(response);
			} else if (response != null && response.size() == 1) {
				doLogin(response.get(0).getRegisterName(), pwordEditText.getText().toString().trim());
			} else {
				dismissPD();
				showToast("当前用户不存在!");
			}
		}
	};

	/**
	 * Runs after contacts are updated: it clears the updating flag, saves the user and refreshes
	 * the stored profile. It then opens the first-use guide or the main screen and closes sign-in.
	 */
	protected Response.Listener<Void> updateListener = new Response.Listener<Void>() {

		private LocalProcessor<User> saveInfoLocalProcessor = new LocalProcessor<User>() {

			@Override
			public void save2Local(Context ctx, User response) throws DBError {
				ProcessUtil.updateUser(ctx, response);
			}
		};

		@Override
		public void onResponse(Void response) {
			dismissPD();
			user.setFlag_of_updating("false");
			ProcessUtil.updateUser(getContext(), user);
			ContactApi.saveMyInfo(getContext(), null, null, saveInfoLocalProcessor);
			if (user != null && isFirstUse(user.getType())) {
				Bundle pBundle = new Bundle();
				pBundle.putString("type", user.getType());
				openActivity(NavigateActivity.class, pBundle);
			} else {
				openActivity(MainActivity.class);
			}
			finish();
		}
	};

	/**
	 * If the local group-friend table already holds a row, contacts are not refreshed and the main
	 * screen opens directly; otherwise updateContacts runs first.
	 */
	protected Response.Listener<User> loginListener = new Response.Listener<User>() {

		@Override
		public void onResponse(User response) {
			dismissPD();
			user = response;
			if (checkUserIsFirst()) {
				openActivity(MainActivity.class);
				finish();
			} else {
				updateContacts(); // 更新通讯录
			}
		}
	};

	/**
	 * 本地登陆数据处理
	 */
	protected LocalProcessor<User> userLocalProcessor = new LocalProcessor<User>() {

		// The password must be set before changeRelationPwd, because that method copies
		// user.getPassword() into the cached linked-account list. The domain attached here is the
		// one routeDoman last prepared.
		@Override
		public void save2Local(Context ctx, User response) throws DBError {
			response.setPassword(pwordEditText.getText().toString().trim());
			changeRelationPwd(response);
			LogUtil.i("登录用户名:" + response.getRegisterName() + "当前进程:" + android.os.Process.myPid());
			response.setDomain(curYuming);
			ProcessUtil.addUser(getContext(), response);
			// 缓存当前登录用户名，下次登陆可方便用户
			cacheLoginInfo(unameEditText.getText().toString().trim());

		}

		// Only a cached list with more than one entry is updated. The matching entry gets the new
		// password and is moved to the end; for example, [A,B,C] with user B becomes [A,C,B]
		// before it is rewritten. It returns right after the first match, so the loop never
		// reaches the moved entry again. A parse failure leaves the list null, so nothing changes.
		private void changeRelationPwd(User user) {
			String json = PreferencesUtils.getString(getContext(), "relation_account_info" + user.getMobile(), "");
			if (!TextUtils.isEmpty(json)) {
				TypeToken<List<Friend>> token = new TypeToken<List<Friend>>() {
				};
				List<Friend> friendList = null;
				try {
					friendList = GsonUtil.fromJson(json, token);
				} catch (DataParseError e) {
					e.printStackTrace();
				}
				if (friendList != null && friendList.size() > 1) {
					for (int i = 0; i < friendList.size(); i++) {
						Friend friend = friendList.get(i);
						if (isCurrentFriend(user, friend)) {
							friend.setPwd(user.getPassword());
							friendList.remove(friend);
							friendList.add(friend);
							PreferencesUtils.putString(getContext(), "relation_account_info" + user.getMobile(), GsonUtil.toJson(friendList));
							return;
						}
					}
				}
			}
		}
	};

	protected Response.ErrorListener signErrorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			dismissPD();
			// 登陆失败
			String errorMsg = new ErrorHelper().getMessage(getContext(), error);
			showToast(errorMsg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_signin);

		unameEditText = (EditText) findViewById(R.id.uname);
		pwordEditText = (EditText) findViewById(R.id.pword);

		// The cached name is the default, but any extras replace it with their user_name, even
		// when that value is null, which then clears the field.
		String loginUserName = PreferencesUtils.getString(this, "login_name");
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			loginUserName = extras.getString("user_name"); // 取出用户名自动填入
			String error_msg = extras.getString("error_msg");
			if (StringUtil.getNotNullStr(error_msg).length() > 0) {
				showToast(error_msg);
			}
		} 
		if((loginUserName == null) || (loginUserName.trim().length() <= 0)) {
			unameEditText.setText("");
		}else {
			unameEditText.setText(loginUserName);
		}

		((TextView) findViewById(R.id.title)).setText(R.string.app_name);
		findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both fields must be non-empty before the domain is chosen; the password is
				// trimmed only later, in doLogin.
				if (StringUtil.getNotNullStr(unameEditText.getText().toString()).equals("")
						|| StringUtil.getNotNullStr(pwordEditText.getText().toString()).equals("")) {
					showToast(R.string.empty_account);
					return;
				}
				// 1、判断是否需要选择域名
				checkDDNS();
			}
		});

		findViewById(R.id.register).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(SignInActivity.this, ChoseBusinessActivity.class));
			}
		});

		// 点击忘记密码,引导用户找回密码
		findViewById(R.id.tv_forget_pwd).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				forgetPwd();
			}
		});

		// The domain list is fetched in the background so the popup usually opens without waiting;
		// autoLogin does not use this list.
		loadDDNS(); // 加载域名
		autoLogin(); // 判断是否有自动登陆，如果有填入相应信息
	}

	/**
	 * 引导用户修改密码
	 */
	private void forgetPwd() {
		// Same flow as checkDDNS, except that the popup is opened with isLogin false, so a
		// selection opens the password page instead of logging in.
		if (!isDDNSEmpty()) {
			showDDNSPop(false);
		} else {
			showPD("提示", "正在获取域名列表...");
			UserApi.getDDNS(getContext(), new Response.Listener<List<Domain>>() {

				@Override
				public void onResponse(List<Domain> response) {
					dismissPD();
					domainList = response;
					showDDNSPop(false);
				}
			}, getDefaultErrorListener());
		}
	}

	/**
	 * 如果启动参数带有账号密码，则自动登陆
	 */
	@SuppressWarnings("static-access")
	private void autoLogin() {
		// With no extras, bundle is null and the resulting exception is swallowed, so no
		// auto-login happens. The domain comes from AreaServcie rather than the popup.
		try {
			Bundle bundle = getIntent().getExtras();
			if (StringUtil.getNotNullStr(bundle.getString("autologin")).equals("1")) {
				unameEditText.setText(bundle.getString("user_name"));
				pwordEditText.setText(bundle.getString("user_password"));
				// 转换成运营域名
				AreaServcie areaServcie = AreaServcie.getInstance();
				curYuming = areaServcie.getCurDomain(this);
				routeDoman(curYuming);
				loginByDomain();
			}
		} catch (Exception e) {
			// getString抛异常做处理
		}
	}

	/**
	 * 校验域名是否已加载
	 */
	private void checkDDNS() {
		if (!isDDNSEmpty()) {
			showDDNSPop();
		} else {
			loadDDNSAndShow();
		}
	}

	/** 域名弹出框 */
	private void showDDNSPop(final boolean isLogin) {
		UIHelper.hideKeyBoard(getContext(), unameEditText);
		// Dismisses any earlier popup so that only one is ever showing.
		if (null != ddnsPop) {
			ddnsPop.dismiss();
		}
		ddnsPop = new DDNSPop();
		ddnsPop.setConfimListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The clicked view's tag is the index of the chosen entry in domainList.
				int selectedItem = (Integer) v.getTag();
				domainList.get(selectedItem);
				ddnsPop.dismiss();
				curYuming = domainList.get(selectedItem);
				// The domain is routed before the next step so that the login or password URL uses
				// its addresses.
				routeDoman(curYuming);
				if (isLogin) {
					loginByDomain();
				} else {
					modifyPwd();
				}
			}
		});
		ddnsPop.showActionWindow(findViewById(R.id.layout_sign_in), getContext(), domainList);
	}

	/**
	 * 打开找回密码网页
	 */
	private void modifyPwd() {
		// Uses the TMS address that routeDoman has already written into curYuming.
		String url = curYuming.getTms_url() + "/tms/ucUser/forgetPwdUxin.do";
		Intent intent = new Intent(this, ZiYuanWebViewActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("isOtherApp", true);
		startActivity(intent);
	}

	/** 显示域名弹出框，选择后登录 */
	private void showDDNSPop() {
		showDDNSPop(true);
	}

	/**
	 * fuctionname:loginByDomain desc:根据域名进行登录
	 */
	private void loginByDomain() {
		String userName = unameEditText.getText().toString();
		checkAcount(userName);
	}

	/**
	 * fuctionname:routeDoman desc:域名转换 param:@param curYuming
	 */
	private void routeDoman(Domain curYuming) {
		// Copies the domain's addresses into the global Init settings and back into the domain
		// object. When Init.isDebug is set, fixed test addresses replace every value, so both the
		// globals and the domain saved at login carry them. The area name and API host are then
		// persisted.
		Init.SERVICEIP = curYuming.getApi_url();// api接口地址
		Init.SERVICE_CHANGELIANJIE_IP = curYuming.getLp_url();// 聊天地址
		String yjtUrl = curYuming.getPls_url();// 课堂目录
		String ssoUrl = curYuming.getSso_url();// 单点登录
		String tmsUrl = curYuming.getTms_url();// 学务接口
		String gl_url = curYuming.getGl_url();// 功能配置
		String pat_url = curYuming.getPat_url();// 电子学档
		String cms_url = curYuming.getCms_url();// 微社区
		String hdxx_url = curYuming.getHdxx_url();// 和校园
		String lcs_url = curYuming.getLcs_url();// 林州云
		String tqms_url = curYuming.getTqms_url();// 体侨
		String eng_url = curYuming.getEng_url();
		if (Init.isDebug) {// 调试模式使用测试地址
			Init.SERVICEIP = "http://203.0.113.10";// api接口地址
			Init.SERVICE_CHANGELIANJIE_IP = "ws://203.0.113.11";// 聊天地址
			yjtUrl ="http://pls.eduportal.example";
			ssoUrl = "http://sso.eduportal.example";
			tmsUrl = "http://tms.eduportal.example";
			gl_url = "http://glpt.eduportal.example";
			pat_url = "http://192.168.165.27";// 学档的IP地址	
			cms_url = "http://cms.eduportal.example:8080";
			hdxx_url = "http://hdxx.eduportal.example";
			lcs_url = "http://lcs.eduportal.example";
			tqms_url = "http://tqms.eduportal.example";
			eng_url = "http://en.eduportal.example";
		}
		curYuming.setApi_url(Init.SERVICEIP);
		curYuming.setLp_url(Init.SERVICE_CHANGELIANJIE_IP);
		curYuming.setPls_url(yjtUrl);
		curYuming.setSso_url(ssoUrl);
		curYuming.setTms_url(tmsUrl);
		curYuming.setGl_url(gl_url);
		curYuming.setPat_url(pat_url);
		curYuming.setCms_url(cms_url);
		curYuming.setHdxx_url(hdxx_url);
		curYuming.setLcs_url(lcs_url);
		curYuming.setTqms_url(tqms_url);
		curYuming.setEng_url(eng_url);
		PreferencesUtils.putString(getContext(), "area_name", curYuming.getAreaName());
		PreferencesUtils.putString(getContext(), "host_api", Init.SERVICEIP);// 保存当前域名Api地址
	}

	/**
	 * 域名列表是否为空
	 */
	private boolean isDDNSEmpty() {
		return domainList == null || domainList.size() == 0;
	}

	/**
	 * 加载域名列表
	 */
	private void loadDDNS() {
		// The error listener is null, so a failed fetch leaves domainList unchanged and the next
		// check fetches again.
		UserApi.getDDNS(getContext(), new Response.Listener<List<Domain>>() {

			@Override
			public void onResponse(List<Domain> response) {
				domainList = response;
			}
		}, null);
	}

	/**
	 * 加载域名列表后显示域名弹出框
	 */
	private void loadDDNSAndShow() {
		// Checks again because the background load may have finished since checkDDNS ran.
		if (!isDDNSEmpty()) {
			showDDNSPop();
		} else {
			showPD("提示", "正在获取域名列表...");
			UserApi.getDDNS(getContext(), new Response.Listener<List<Domain>>() {

				@Override
				public void onResponse(List<Domain> response) {
					dismissPD();
					domainList = response;
					showDDNSPop();
				}
			}, getDefaultErrorListener());
		}
	}

	/**
	 * fuctionname:checkAcount desc:检查是否是关联账号 param:@param userName
	 */
	private void checkAcount(String userName) {
		// The waiting dialog stays open until a relation-check listener closes it; localProccessor
		// caches the account list.
		showPD(com.edu.renrentong.R.string.waiting);
		UserApi.checkRelationAccount(getContext(), (userName), checkRelationAcountListener, getDefaultErrorListener(),
				localProccessor);
	}

	/**
	 * fuctionname:showRelationAcount desc:显示关联账号供用户选择 param:@param friendList
	 */
	private void showRelationAcount(final List<Friend> friendList) {
		UIHelper.hideKeyBoard(getContext(), unameEditText);
		final RelationAcountPop relationAcountPop = new RelationAcountPop();
		relationAcountPop.setConfimListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				relationAcountPop.dismiss();
				// The tag is the index into friendList; the password is taken from the field and
				// trimmed at the moment of the click.
				int selectedItem = (Integer) v.getTag();
				Friend friend = friendList.get(selectedItem);
				doLogin(friend.getRegisterName(), pwordEditText.getText().toString().trim());
			}
		});
		relationAcountPop.showActionWindow(findViewById(R.id.layout_sign_in), getContext(), friendList);
	}

	/**
	 * 检查授权信息
	 */
	private void checkAuthorInfo() {
		new WebBiz(getApplicationContext()).checkAuthorInfo4App();
	}

	/**
	 * 检查学生信息
	 */
	private void checkStudentInfo() {
		new WebBiz(getApplicationContext()).checkStudentInfo4App();
	}

	protected void updateContacts() {
		showPD("正在更新通讯录,请稍后...");
		// On failure the user is still let in. Network errors get the message from ErrorHelper,
		// and any other error gets a fixed text; the navigation is the same as on success.
		ContactApi.updateContacts(getContext(), updateListener, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				dismissPD();
				// 修改更新标记，下次登陆继续更新
				String errorMsg;
				if (error instanceof NetworkError || error instanceof NoConnectionError) {
					errorMsg = new ErrorHelper().getMessage(getContext(), error);
				} else {
					errorMsg = "无数据或服务不可达";
				}
				showToast(errorMsg);
				user.setFlag_of_updating("true");
				ProcessUtil.updateUser(getContext(), user);
				if (user != null && isFirstUse(user.getType())) {
					Bundle pBundle = new Bundle();
					pBundle.putString("type", user.getType());
					openActivity(NavigateActivity.class, pBundle);
				} else {
					openActivity(MainActivity.class);
				}
				finish();
			}
		});
	}

	protected void doLogin(String userName, String pwd) {
		// userLocalProcessor persists the returned user before loginListener runs.
		UserApi.doLogin(getContext(), (userName), pwd, loginListener, signErrorListener, userLocalProcessor);
	}

	protected boolean checkUserIsFirst() {
		boolean reb = false;
		try {
			// Any exception counts as no record, which sends the user through the contact update.
			reb = DBO.getInstance(this).recordIsExist("select * from t_groupFriend limit 1");
		} catch (Exception e) {
		}
		return reb;
	}

	/**
	 * The teacher and parent roles read their own preference, which defaults to true when it is
	 * absent; any other type always goes to the main screen.
	 */
	private boolean isFirstUse(String userType) {
		if (Init.getInstance().getRoleTeacher().equals(userType)) {
			return PreferencesUtils.getBoolean(getContext(), "is_frist_teacher_use", true);
		} else if (Init.getInstance().getRoleParent().equals(userType)) {
			return PreferencesUtils.getBoolean(getContext(), "is_frist_parent_use", true);
		} else {
			return false;
		}
	}

	private void cacheLoginInfo(String loginName) {
		// onCreate reads this key to prefill the user name next time.
		PreferencesUtils.putString(this, "login_name", loginName);
	}

	private boolean isCurrentFriend(User user, Friend friend) {
		// A null user never matches; otherwise entries are matched by user ID.
		return user != null && friend.getUserId().equals(user.getUserId());
	}
}
