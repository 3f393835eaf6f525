/*
 * Edits the user's e-mail address. The current value arrives as the "email" extra and fills a text
 * field capped at 128 characters. Saving first sends the address through UserProApi.changeEMail.
 * Only on a successful BaseBean does modifyProfile send it again through UserApi.modifyProfile,
 * then update the stored user and close the screen.
 */
package com.edu.renrentong.activity.rrt;

import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.edu.renrentong.R;
import com.edu.renrentong.activity.base.BaseActivity;
import com.edu.renrentong.api.rrt.UserProApi;
import com.edu.renrentong.api.rrt.bean.BaseBean;
import com.edu.renrentong.api.user.UserApi;
import com.edu.renrentong.entity.User;
import com.edu.renrentong.util.ProcessUtil;

public class EmailEditActivity extends BaseActivity implements View.OnClickListener {

	private EditText mEditText;

	private String email;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_email_edit);
		// Opens with the soft keyboard visible, matching the single text field.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		if (getIntent().getExtras() != null) {
			email = getIntent().getExtras().getString("email");
		}
		init();
	}
	@Override
	protected void onPause() {
		super.onPause();
		InputMethodManager inputMethodManager =
				(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the keyboard using the focused view's window token, so it does not stay up after
		// leaving.
		inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}
	private void init() {
		((TextView) findViewById(R.id.title)).setText(R.string.email_name);
		super.showBackWithTitle(getResources().getString(R.string.hint_user_profile));

		mEditText = (EditText)findViewById(R.id. et_edit_message);
		mEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(128)});
		mEditText.setText(email);
		TextView saveTv = (TextView)findViewById(R.id. tv_right_action);
		saveTv.setVisibility(View.VISIBLE);
		saveTv.setOnClickListener(this);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_right_action:
			submit();
			break;

		default:
			break;
		}
	}

	/**
	 * Empty or whitespace-only input is rejected before any request is made. A failed or null
	 * response and a network error both show the same failure toast.
	 */
	private void submit() {
		final String content = mEditText.getText().toString().trim();
		if (TextUtils.isEmpty(content)) {
			showToast(R.string.errorinfo_no_email);
		} else {

			showPD(R.string.waiting);
			UserProApi.changeEMail(getContext(), content, new Response.Listener<BaseBean>() {

				@Override
				public void onResponse(BaseBean response) {
					dismissPD();
					if(response != null && response.isSuccess()){
						showToast(R.string.submit_ok);
						//保存成功后，更新用户信息
						modifyProfile(content);
					}else{
						showToast(R.string.errorinfo_submit_fail);
					}

				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					dismissPD();
					showToast(R.string.errorinfo_submit_fail);
				}
			});

		}
	}
	/**
	 * Second request, sent with profile type 2; the returned user gets the new e-mail set before
	 * ProcessUtil.updateUser stores it. Errors go to the base class's default error listener.
	 */
	protected void modifyProfile(final String email) {
		showPD(R.string.waiting);
		Response.Listener<User> signListener = new Response.Listener<User>() {
			@Override
			public void onResponse(User response) {
				dismissPD();
				showToast(R.string.submit_ok);
				response.setEmail(email);
				//更新operators
				ProcessUtil.updateUser(getContext(), response);
				finish();
			}
		};

		UserApi.modifyProfile(getContext(), 2, email, signListener,
				getDefaultErrorListener(), null);
	}

}
