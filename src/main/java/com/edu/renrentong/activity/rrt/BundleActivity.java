/*
 * Binds an existing account to a third-party login identified by the openID extra. submit checks
 * the account and password fields, then calls UserApi.otherLogin with mode "2". If the error says
 * the user is already bound elsewhere, a confirmation dialog resends it with mode "3". Before
 * listener runs, userLocalProcessor stores the returned user, copying in the typed password and
 * the passed domain. listener then caches the credentials and returns the user to the caller with
 * result code 100; the back button returns 99.
 */
package com.edu.renrentong.activity.rrt;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.edu.renrentong.R;
import com.edu.renrentong.activity.base.BaseActivity;
import com.edu.renrentong.api.ErrorHelper;
import com.edu.renrentong.api.user.UserApi;
import com.edu.renrentong.entity.Domain;
import com.edu.renrentong.entity.Friend;
import com.edu.renrentong.entity.User;
import com.edu.renrentong.util.LogUtil;
import com.edu.renrentong.util.PreferencesUtils;
import com.edu.renrentong.util.ProcessUtil;
import com.edu.renrentong.widget.LineEditText;
import com.edu.renrentong.widget.listener.BaseAction;
import com.google.gson.reflect.TypeToken;
import com.valrivel.common.exception.DBError;
import com.valrivel.common.exception.DataParseError;
import com.valrivel.common.http.listener.LocalProcessor;
import com.valrivel.common.utils.GsonUtil;
import com.valrivel.register.business.AreaServcie;

import java.util.List;

public class BundleActivity extends BaseActivity implements View.OnClickListener{

	private ImageView mIvBack ;
	private LineEditText mEtUsername ;
	private LineEditText mEtPassword ;
	private CheckBox mIvPwEye ;
	private Button mSubmit ;
	private ImageView mIvcancle;
	/**
	 * Domain passed in by the caller; may be null, in which case it is neither set on the user nor
	 * saved.
	 */
	private Domain doamin ;
	
	
	private String openID ;
	private Context ctx ;
	
	private String other;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bundle);
		ctx = this ;
		initView();
		initdata() ;
	}

	private void initView() {
		mIvBack = (ImageView) findViewById(R.id.iv_back) ;
		mEtUsername = (LineEditText) findViewById(R.id.et_bundleName) ;
		mIvcancle = (ImageView) findViewById(R.id.iv_cancle);
		mIvcancle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				mEtUsername.setText("");
			}
		});
		mEtPassword = (LineEditText) findViewById(R.id.et_password) ;
		mEtPassword.setActionListener(new BaseAction() {

			@Override
			public void onAction() {
				mEtPassword.setText("");
			}
		});
		mIvPwEye = (CheckBox) findViewById(R.id.iv_pw_eye) ;
		mSubmit = (Button) findViewById(R.id.submit) ;

		// HideReturnsTransformationMethod keeps the account field in clear text.
		mEtUsername.setTransformationMethod(HideReturnsTransformationMethod
				.getInstance());
		mSubmit.setOnClickListener(this);
		mIvBack.setOnClickListener(this);

		mIvPwEye
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// The eye checkbox swaps the password field between clear and masked text.
						if (isChecked) {
							mEtPassword
									.setTransformationMethod(HideReturnsTransformationMethod
											.getInstance());
						} else {
							mEtPassword
									.setTransformationMethod(PasswordTransformationMethod
											.getInstance());
						}
					}
				});
	}
	
	private void initdata() {
		Intent intent = getIntent() ;
		// Reads extras without a null check, so this screen must be started with an extras bundle.
		doamin = (Domain) intent.getExtras().get("doamin") ;
		openID = intent.getExtras().getString("openID") ;
		other = intent.getExtras().getString("other");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit:
			submit();
			break;
			
		case R.id.iv_back:
			// Result code 99 tells the caller the user backed out; success uses 100.
			setResult(99, new Intent()) ;
			finish() ;
			break;

		default:
			break;
		}
	}
	
	private void submit() {
		String username = mEtUsername.getText().toString().trim() ;
		if (TextUtils.isEmpty(username)) {
			Toast.makeText(BundleActivity.this, "请输入绑定账号", Toast.LENGTH_SHORT).show();
		}else{
			String password = mEtPassword.getText().toString().trim() ;
			if (TextUtils.isEmpty(password)) {
				Toast.makeText(BundleActivity.this, "请输入绑定密码", Toast.LENGTH_SHORT).show();
			}else{
				UserApi.otherLogin(ctx, username, password, "2",openID ,
						other, listener, signErrorListener, userLocalProcessor);
			}
		}
		
	}
	
	
	
	
	
	/**
	 * Matches the server message text exactly; only that message offers the replace dialog, and
	 * any other error is shown as a toast.
	 */
	protected Response.ErrorListener signErrorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			dismissPD();
			String errorMsg = new ErrorHelper().getMessage(getContext(),  error);
			if("用户已绑定其他第三方账户".equals(errorMsg)){
				showAlertDialog(null, "用户已绑定其他第三方账户,是否取代", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Re-reads both fields at confirmation time and resends with mode "3" and
						// the same listeners, so a further failure comes back here.
						String username = mEtUsername.getText().toString().trim() ;
						String password = mEtPassword.getText().toString().trim() ;
						UserApi.otherLogin(ctx, username, password, "3",openID ,
								other, listener, signErrorListener, userLocalProcessor);
					}
				}, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dismissAlert();
					}
				}, null);
			}else{
				showToast(errorMsg);
			}
		}
	};
	
	
	 protected Response.Listener<User> listener = new Response.Listener<User>() {
		@Override
		public void onResponse(User user) {
			cacheLoginInfo();
			setResult(100, new Intent().putExtra("user", user)) ;
			finish() ;
		}
	};
	
	/**
	 * Runs on the response before listener; sets the password from the field, updates the stored
	 * relation account list, attaches the domain, registers the user through ProcessUtil and
	 * caches the login name.
	 */
	protected LocalProcessor<User> userLocalProcessor = new LocalProcessor<User>() {

		@Override
		public void save2Local(Context ctx, User response)throws DBError {
			response.setPassword(mEtPassword.getText().toString().trim());
			changeRelationPwd(response);
			LogUtil.i("登录用户名:"+response.getRegisterName()+"当前进程:"+android.os.Process.myPid());
			if(doamin != null ){
				response.setDomain(doamin);
			}
			ProcessUtil.addUser(getContext(), response);
			cacheLoginInfo(mEtUsername.getText().toString().trim());
		}
	};
	/**
	 * Stores both the login name and password, and saves the domain when one was passed in.
	 */
	private void cacheLoginInfo() {
		PreferencesUtils.putString(this, "login_name",
				mEtUsername.getText().toString().trim());
		PreferencesUtils.putString(this, "login_password",
				mEtPassword.getText().toString().trim());
		if (doamin != null)
			AreaServcie.getInstance().saveDomain(this,doamin);
	}
	/**
	 * Stores the login name only.
	 */
	private void cacheLoginInfo(String name) {
		PreferencesUtils.putString(this, "login_name",
				name);
	}
	/**
	 * Reads a JSON list of Friend entries stored under "relation_account_info" plus the user's
	 * mobile; a missing entry or a parse failure leaves it untouched.
	 */
	private void changeRelationPwd(User user) {
		String json = PreferencesUtils.getString(getContext(), "relation_account_info"+user.getMobile(), "");
		if(TextUtils.isEmpty(json)){
			return;
		}
		TypeToken<List<Friend>> mTypeToken = new TypeToken<List<Friend>>(){};
		List<Friend> friendList = null;
		try {
			friendList = GsonUtil.fromJson(json, mTypeToken);
		} catch (DataParseError e) {
			e.printStackTrace();
		}
		// Lists with a single entry are skipped. The matching friend gets the new password and is
		// moved to the end, so [A, B, C] with B matching is saved as [A, C, B]; the loop breaks
		// right after, because the list was changed.
		if(friendList != null && friendList.size()>1){
			for (int i = 0; i < friendList.size(); i++) {
				Friend friend = friendList.get(i);
				if(isCurrentFriend(user,friend)){
					friend.setPwd(user.getPassword());
					friendList.remove(friend);
					friendList.add(friend);
					PreferencesUtils.putString(getContext(), "relation_account_info"+user.getMobile(), GsonUtil.toJson(friendList));
					break;
				}
			}
		}
	}
	
	private boolean isCurrentFriend(User user, Friend friend) {
		// Matches on userId and calls equals on the friend's id, so entries need a non-null
		// userId.
		return user != null && friend.getUserId().equals(user.getUserId());
	}
}
