/*
 * Switches the app to another linked account. It reads a Friend from the launching intent under
 * "swith_role" and logs in with that account's register name and password. When the login
 * succeeds, it stores the new user and either opens MainActivity at once, or first refreshes the
 * contacts and then opens NavigateActivity or MainActivity. When the login fails, it opens
 * SignInActivity. The fields pwd, swith_role, userPre and user carry state from one callback to
 * the next, and each path ends by finishing this screen.
 */
package com.edu.renrentong.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.edu.renrentong.R;
import com.edu.renrentong.activity.base.UIManager;
import com.edu.renrentong.api.ErrorHelper;
import com.edu.renrentong.api.contact.ContactApi;
import com.edu.renrentong.api.user.UserApi;
import com.edu.renrentong.business.web.WebBiz;
import com.edu.renrentong.database.DBO;
import com.edu.renrentong.entity.Friend;
import com.edu.renrentong.entity.User;
import com.edu.renrentong.util.Init;
import com.edu.renrentong.util.LogUtil;
import com.edu.renrentong.util.PreferencesUtils;
import com.edu.renrentong.util.ProcessUtil;
import com.google.gson.reflect.TypeToken;
import com.valrivel.common.exception.DBError;
import com.valrivel.common.exception.DataParseError;
import com.valrivel.common.http.listener.LocalProcessor;
import com.valrivel.common.utils.GsonUtil;

import java.util.List;

/**
 * @description 角色切换
 */
public class RoleSwitchActivity extends Activity{

	private Context mContext;
	protected User user;
	/**
	 * Password of the target account, kept so that userLocalProcessor can write it into the user
	 * returned by the login.
	 */
	private String pwd;
	
	/**
	 * Target account taken from the intent; signErrorListener also reads its register name.
	 */
	private Friend swith_role;
	/**
	 * User read in onCreate before the login starts; userLocalProcessor copies its domain onto the
	 * newly logged-in user.
	 */
	private User userPre;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.role_switch_waiting_layout);
		mContext = this;
		userPre = ProcessUtil.getUser(mContext);
		UIManager.getInstance().clearProcess(this);
		// Called last, so that userPre and the content view are ready before the login request
		// goes out.
		switchRole();
	}
	
	/**
	 * @description 角色切换
	 */
	private void switchRole() {
		// If there are no extras or no Friend under "swith_role", no login starts and the waiting
		// layout stays up with no dialog.
		if(getIntent().getExtras() != null) {
			Bundle bundle = getIntent().getExtras();
			if(bundle != null) {
				swith_role = (Friend) bundle.getSerializable("swith_role");
				if(swith_role != null) {
					pwd = swith_role.getPwd();
					showPD(R.string.waiting);
					doLogin(swith_role.getRegisterName(), swith_role.getPwd());
				}
			}
		}
	}
	
	/**
	 * Login success: runs both WebBiz checks, then stores the user. A row in t_groupFriend
	 * (checkUserIsFirst true) skips the contact refresh and goes straight to MainActivity.
	 */
	protected Response.Listener<User> loginListener = new Response.Listener<User>() {
		@Override
		public void onResponse(User response) {
			dismissPD();
			checkAuthorInfo();
			checkStudentInfo();
			// Must be set before updateContacts runs, because both contact callbacks read and
			// write this user.
			user = response;
			if (checkUserIsFirst()) {
				openActivity(MainActivity.class);
				finish();
			} else {
					updateContacts();
			}
		}
	};
	/**
	 * 检测家长信息
	 */
	private void checkAuthorInfo() {
		WebBiz webBiz = new WebBiz(getContext());
		webBiz.checkAuthorInfo4App();
	}
	
	private void checkStudentInfo() {
		WebBiz webBiz = new WebBiz(getContext());
		webBiz.checkStudentInfo4App();
	}
	/**
	 * @description 更新通讯录
	 */
	protected void updateContacts() {
		// The error callback and updateListener end the same way: NavigateActivity (with the user
		// type under "type") when isFirstUse holds, otherwise MainActivity, then finish. They
		// differ in the stored flag_of_updating, which is "true" after an error and "false" after
		// success.
		showPD("正在更新通讯录,请稍后...");
		ContactApi.updateContacts(getContext(), updateListener, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				dismissPD();
				String errorMsg = "";
				// Network and no-connection errors get ErrorHelper's text; every other error gets
				// a fixed message.
				if (error instanceof NetworkError || error instanceof NoConnectionError) {
					ErrorHelper helper = new ErrorHelper();
					errorMsg = helper.getMessage(getContext(), error);
				}else {
					errorMsg="无数据或服务不可达";
				}
				showToast(errorMsg);
				user.setFlag_of_updating("true");
				ProcessUtil.updateUser(getContext(), user);
				if(user!=null&&isFirstUse(user.getType())){
					Bundle pBundle = new Bundle();
					pBundle.putString("type", user.getType());
					openActivity(NavigateActivity.class, pBundle);
				} else{
					openActivity(MainActivity.class);
				}
				finish();
			}
		});
	}

	protected Response.Listener<Void> updateListener = new Response.Listener<Void>() {
		// Given to ContactApi.saveMyInfo; the User it passes in is written through
		// ProcessUtil.updateUser.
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
	 * Login failure: passes the error text and the attempted register name to SignInActivity as
	 * "error_msg" and "user_name".
	 */
	protected Response.ErrorListener signErrorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			dismissPD();
			String errorMsg = new ErrorHelper().getMessage(getContext(), error);
			showToast(errorMsg);
			Bundle pBundle = new Bundle();
			pBundle.putString("error_msg", errorMsg);
			pBundle.putString("user_name", swith_role.getRegisterName());
			openActivity(SignInActivity.class, pBundle);
			finish();
		}
	};

	protected void doLogin(String userName, String pwd) {
		UserApi.doLogin(getContext(), userName, pwd, loginListener, signErrorListener, userLocalProcessor);
	}

	/**
	 * Save step handed to UserApi.doLogin. It sets the password from pwd, updates the stored
	 * linked-account list, copies the domain from userPre, and then adds the user through
	 * ProcessUtil.addUser.
	 */
	protected LocalProcessor<User> userLocalProcessor = new LocalProcessor<User>() {
		@Override
		public void save2Local(Context ctx, User response) throws DBError {
			response.setPassword(pwd);
			changeRelationPwd(response);
			LogUtil.i("登录用户名:"+response.getRegisterName()+"当前进程:"+android.os.Process.myPid());
			response.setDomain(userPre.getDomain());
			ProcessUtil.addUser(getContext(), response);
		}

		// 更新关联账号列表中当前账号的密码
		private void changeRelationPwd(User user) {
			// Linked accounts are stored as a JSON list of Friend under "relation_account_info"
			// plus the user's mobile. An empty or missing value leaves this method doing nothing.
			String json = PreferencesUtils.getString(getContext(), "relation_account_info" + user.getMobile(),
					"");
			if (!TextUtils.isEmpty(json)) {
				TypeToken<List<Friend>> token = new TypeToken<List<Friend>>() {
				};
				List<Friend> friendList = null;
				try {
					friendList = GsonUtil.fromJson(json, token);
				} catch (DataParseError e) {
					e.printStackTrace();
				}
				// Lists with one entry or fewer are left unchanged.
				if(friendList != null && friendList.size() > 1){
					for(int i = 0;i<friendList.size();i++){
						Friend friend = friendList.get(i);
						if(isCurrentFriend(user,friend)){
							friend.setPwd(user.getPassword());
							// The matching entry gets the new password and moves to the end of the
							// list, for example [A,B,C] with B matching becomes [A,C,B]. The break
							// right after the write stops the loop from continuing over the
							// modified list.
							friendList.remove(friend);
							friendList.add(friend);
							PreferencesUtils.putString(getContext(), "relation_account_info" + user.getMobile(), GsonUtil.toJson(friendList));
							break;
						}
					}
				}
			}
		}
	};

	/**
	 * 缓存用户名
	 * @param loginName
	 */
	private void cacheLoginInfo(String loginName) {
		PreferencesUtils.putString(this, "login_name", loginName);
	}
	
	/**
	 * True when t_groupFriend has at least one row. Any exception from the query yields false,
	 * which leads loginListener into updateContacts.
	 */
	protected boolean checkUserIsFirst() {
		boolean reb=false;
		try {
			reb=DBO.getInstance(this).recordIsExist("select * from t_groupFriend limit 1");
		} catch (Exception e) {
		}
		return reb;
	}
	
	/**
	 * Teacher and parent types each read their own flag, which defaults to true when unset; every
	 * other type gives false. For example, a teacher with no "is_frist_teacher_use" stored gets
	 * true, so NavigateActivity opens.
	 */
	private boolean isFirstUse(String userType) {
		return Init.getInstance().getRoleTeacher().equals(userType)?
				PreferencesUtils.getBoolean(getContext(),  "is_frist_teacher_use" ,true)
				:Init.getInstance().getRoleParent().equals(userType)?
						PreferencesUtils.getBoolean(getContext(),  "is_frist_parent_use" ,true)
						:false;
	}
	
	/**
	 * Matches on userId alone.
	 */
	private boolean isCurrentFriend(User user,Friend friend){
		return user!=null&&friend.getUserId().equals(user.getUserId());
	}
	
	protected void showToast(String msg) {
		showToast(msg, Toast.LENGTH_SHORT);
	}

	protected void showToast(int strId) {
		showToast(getContext().getString(strId), Toast.LENGTH_SHORT);
	}

	protected void showToast(String msg, int duration) {
		Toast.makeText(getContext(), msg, duration).show();
	}

	protected final Context getContext() {
		return this;
	}


	protected boolean hasExtra(String pExtraKey) {
		return getIntent() != null ? getIntent().hasExtra(pExtraKey) : false;
	}

	protected void openActivity(Class<?> pClass) {
		openActivity(pClass, null);
	}

	/**
	 * Extras are attached only when a bundle is given.
	 */
	protected void openActivity(Class<?> pClass, Bundle pBundle) {
		Intent intent = new Intent(this, pClass);
		if (pBundle != null) {
			intent.putExtras(pBundle);
		}
		startActivity(intent);
	}

	protected void openActivity(String pAction) {
		openActivity(pAction, null);
	}

	protected void openActivity(String pAction, Bundle pBundle) {
		Intent intent = new Intent(pAction);
		if (pBundle != null) {
			intent.putExtras(pBundle);
		}
		startActivity(intent);
	}

	/**
	 * Holds the last dialog shown. Each showPD call replaces it, so dismissPD closes only the most
	 * recent one.
	 */
	private ProgressDialog pd;

	protected ProgressDialog showPD(String title, String pMessage) {
		return showPD(title, pMessage, null);
	}

	protected ProgressDialog showPD(String pMessage) {
		return showPD(null, pMessage, null);
	}

	protected ProgressDialog showPD(int pTitelResID, int pMessageID) {
		String title = getResources().getString(pTitelResID);
		String pMessage = getResources().getString(pMessageID);
		return showPD(title, pMessage, null);
	}

	protected ProgressDialog showPD(int pMessageID) {
		String pMessage = getResources().getString(pMessageID);
		return showPD(null, pMessage, null);
	}

	protected ProgressDialog showPD(int pTitelResID, String pMessage) {
		String title = getResources().getString(pTitelResID);
		return showPD(title, pMessage, null);
	}

	protected ProgressDialog showPD(String pTitle, String pMessage, DialogInterface.OnCancelListener pCancelClickListener) {
		// The dialog is indeterminate and can be cancelled with back, but not by touching outside
		// it; pCancelClickListener may be null.
		pd = ProgressDialog.show(this, pTitle, pMessage, true, true);
		pd.setOnCancelListener(pCancelClickListener);
		pd.setCancelable(true);
		pd.setCanceledOnTouchOutside(false);
		return pd;
	}

	protected void dismissPD() {
		// Does nothing when no dialog was ever shown or it is already hidden.
		if (pd != null && pd.isShowing())
			pd.dismiss();
	}
	
}
