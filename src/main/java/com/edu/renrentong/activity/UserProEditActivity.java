/*
 * Edits a single profile field, where the caller's extras decide which field it is, what the title
 * says and whether the old value is a hint or prefilled text. The extras are read in onCreate
 * before init, because init checks nick name, real name, sign, verify state and gender in that
 * order and takes the first one that is non-null. Save sends the typed text through
 * UserApi.modifyProfile. On success the returned user replaces the stored one via ProcessUtil and
 * the screen closes.
 */
package com.edu.renrentong.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.edu.renrentong.R;
import com.edu.renrentong.activity.base.BaseActivity;
import com.edu.renrentong.api.user.UserApi;
import com.edu.renrentong.entity.User;
import com.edu.renrentong.util.ProcessUtil;
import com.valrivel.common.exception.DBError;
import com.valrivel.common.http.listener.LocalProcessor;

/**
 * @category 用户资料编辑，包括：真实姓名 昵称 签名 性别等
 * 
 */
public class UserProEditActivity extends BaseActivity {
	/**
	 * Each of these fields holds one extra from the launching intent, or null when it is absent.
	 * Only nickName and realName change the submitted type.
	 */
	private String nickName = null;

	private String realName = null;

	private String emotion = null;

	private String verifyState = null;

	private String gender = null;

	private EditText mEditText = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_edit_profile);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

		if (getIntent().getExtras() != null) {

			realName = getIntent().getExtras().getString("realname");
			nickName = getIntent().getExtras().getString("nick_name");
			gender = getIntent().getExtras().getString("gender");

			verifyState = getIntent().getExtras().getString("verify_state");
			emotion = getIntent().getExtras().getString("sign");

		}

		init();
	}

	private void init() {
		ImageButton returnButton = (ImageButton) findViewById(R.id.image_btn_left);
		returnButton.setVisibility(View.VISIBLE);
		returnButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Input is capped at 24 characters. Names are shown as a hint, not as text, so an
		// untouched field is empty and Save refuses it.
		mEditText = (EditText) findViewById(R.id.name); 
		mEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(24)});
		if (nickName != null) {
			mEditText.setHint(nickName);
			((TextView) findViewById(R.id.title)).setText("更改昵称");
		} else if (realName != null) {
			mEditText.setHint(realName);
			((TextView) findViewById(R.id.title)).setText("更改真实名字");
		} else if (emotion != null) {
			// The sign is put in as editable text, unlike the names, so it can be saved unchanged.
			mEditText.setText(emotion);
			((TextView) findViewById(R.id.title)).setText("更改签名");
		} else if (verifyState != null) {
			((TextView) findViewById(R.id.title)).setText("更改加好友验证状态");
		} else if (gender != null) {
			((TextView) findViewById(R.id.title)).setText("更改性别");
		}

		findViewById(R.id.btn_right).setVisibility(View.VISIBLE);
		((Button) findViewById(R.id.btn_right)).setText("保 存");
		((Button) findViewById(R.id.btn_right)).setTextSize(14);
		findViewById(R.id.btn_right).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Empty input only shows a toast, and no request is sent.
				if (TextUtils.isEmpty(mEditText.getText())) {
					Toast.makeText(UserProEditActivity.this, "不能为空", Toast.LENGTH_SHORT).show();
				} else {
					modifyProfile(mEditText.getText().toString());
				}

			}
		});

	}

	protected void modifyProfile(String sign) {
		showPD(R.string.waiting);
		Response.Listener<User> signListener = new Response.Listener<User>() {
			@Override
			public void onResponse(User response) {
				dismissPD();
				ProcessUtil.updateUser(getContext(), response);
				finish();
			}
		};

		// Writes nothing locally; the stored user is updated in the success listener instead.
		LocalProcessor<User> signLocalProcessor = new LocalProcessor<User>() {
			@Override
			public void save2Local(Context ctx, User response) throws DBError {
			}
		};

		// The type code is 4 when a realname extra was given, otherwise 5 for a nick name,
		// otherwise 0. For example, the real-name row of UserInfoActivity yields 4. Errors go to
		// the base class's default listener.
		UserApi.modifyProfile(getContext(), realName != null ? 4 : nickName != null ? 5 : 0, sign, signListener, getDefaultErrorListener(),
				signLocalProcessor);
	}

}
