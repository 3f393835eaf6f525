/*
 * Settings screen with one switch for personalised SMS. The switch shows, and on each change
 * writes, a per-user boolean preference stored under the current user's id followed by
 * "individuation_sms", with false as the default when nothing is stored. The left header button
 * finishes the activity.
 */
package com.edu.renrentong.activity;

import android.annotation.TargetApi;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.Switch;
import android.widget.TextView;

import com.edu.renrentong.R;
import com.edu.renrentong.activity.base.BaseActivity;
import com.edu.renrentong.entity.User;
import com.edu.renrentong.util.PreferencesUtils;
import com.edu.renrentong.util.ProcessUtil;

/**
 * @description 短信设置类
 */
public class SMSSettingActivity extends BaseActivity{
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_sms_setting);
		
		init();
	}
	
	@TargetApi(14)
	@SuppressWarnings("deprecation")
	private void init(){
		ImageButton image_btn = (ImageButton) findViewById(R.id.image_btn_left);
		// The left button is wired only when the layout contains it.
		if (image_btn != null) {
			image_btn.setVisibility(View.VISIBLE);
			image_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
		
		TextView title = ((TextView) findViewById(R.id.title));
		title.setText(R.string.sms_setting);
		
		// The preference key is built from this user's id, both for the initial read and for every
		// later write by the listener.
		final User user = ProcessUtil.getUser(this);
		Switch switch_rl_individuation_sms =  (Switch) findViewById(R.id.switch_individuation_sms);
		boolean personalize_message = PreferencesUtils.getBoolean(getContext(),
				user.getUserId() + "individuation_sms", false);
		switch_rl_individuation_sms.setChecked(personalize_message);
		switch_rl_individuation_sms.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Each toggle is saved at once; there is no separate save step.
				PreferencesUtils.putBoolean(getContext(), user.getUserId() + "individuation_sms", isChecked);
			}
		});
	}
}
