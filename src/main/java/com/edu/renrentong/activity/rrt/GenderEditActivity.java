/*
 * Picks the user's gender between two rows and saves it. The "gender" extra gives the starting
 * code, "1" or "0", and switchGender keeps the shown check mark, the label and the code in step.
 * Saving calls UserProApi.changeSex, then on success modifyProfile. That sends the code through
 * UserApi.modifyProfile with type 1, updates the stored user and returns the label with result
 * code 0.
 */
package com.edu.renrentong.activity.rrt;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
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

public class GenderEditActivity extends BaseActivity implements View.OnClickListener {

	private String gender;
	private String genderType;

	private ImageView manIv;
	private ImageView womanIv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_gender_edit);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		if (getIntent().getExtras() != null) {
			// "1" is the default only when extras exist without the key; with no extras genderType
			// stays null, so init selects 0, the female row.
			genderType = getIntent().getExtras().getString("gender", "1");
		}
		init();
	}

	private void init() {
		((TextView) findViewById(R.id.title)).setText("性别");
		super.showBackWithTitle(getResources().getString(R.string.hint_user_profile));
		findViewById(R.id.btn_right).setVisibility(View.VISIBLE);
		((Button) findViewById(R.id.btn_right)).setText("保 存");
		((Button) findViewById(R.id.btn_right)).setTextSize(14);
		// This finish listener is replaced below by the activity itself, so the button ends up
		// submitting.
		findViewById(R.id.btn_right).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		manIv = (ImageView) findViewById(R.id.iv_man);
		womanIv = (ImageView) findViewById(R.id.iv_woman);
		findViewById(R.id.rl_man).setOnClickListener(this);
		findViewById(R.id.rl_woman).setOnClickListener(this);
		findViewById(R.id.btn_right).setOnClickListener(this);
		switchGender("1".equals(genderType) ? 1 : 0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_right:
			submit();
			break;
		case R.id.rl_man:
			switchGender(1);
			break;
		case R.id.rl_woman:
			switchGender(0);
			break;
		default:
			break;
		}
	}

	/**
	 * Any type other than 0 is treated as 1: label "男" and code "1"; 0 gives "女" and "0".
	 */
	private void switchGender(int type) {
		//0为女 1为男
		gender = type == 0 ? "女" : "男";
		genderType = type == 0 ? "0" : "1";

		if (type == 1) {
			manIv.setImageResource(R.drawable.setting_select);
			womanIv.setImageResource(R.color.transparent);
		} else {
			womanIv.setImageResource(R.drawable.setting_select);
			manIv.setImageResource(R.color.transparent);
		}
	}

	/**
	 * Sends the code currently selected by switchGender; the profile update only follows a
	 * successful BaseBean.
	 */
	private void submit() {
		showPD(R.string.waiting);
		UserProApi.changeSex(getContext(), genderType, new Response.Listener<BaseBean>() {

			@Override
			public void onResponse(BaseBean response) {
				dismissPD();
				if(response != null && response.isSuccess()){
					//提交成功后。更新用户信息修改
					modifyProfile(genderType + "");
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

	/**
	 * The code is sent as the value for profile type 1. On success the stored user is replaced,
	 * and the caller receives the display label, not the code, under "gender".
	 */
	protected void modifyProfile(final String sign) {
		showPD(R.string.waiting);
		Response.Listener<User> signListener = new Response.Listener<User>() {
			@Override
			public void onResponse(User response){
				dismissPD();
				showToast(R.string.submit_ok);
				//更新operators
				ProcessUtil.updateUser(getContext(), response);
				setResult(0, new Intent().putExtra("gender", gender));
				finish();
			}
		};
		UserApi.modifyProfile(getContext(), 1, sign, signListener,
				getDefaultErrorListener(), null);
	}
}
