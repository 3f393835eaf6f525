/*
 * Lets the user toggle a master sound-reminder switch and its ring and vibration sub-switches,
 * saving each flag to preferences and announcing changes through a kaiguanstate broadcast. init
 * loads the three stored flags, which default to true, into the switches while initOk is still
 * false, so the checked-change callbacks fired during that setup are ignored. After that,
 * onCheckedChanged saves the changed flag and broadcasts it. The sub-switches only take effect
 * while mIsPushAudio is true, and toggling the master forces both of them to match it.
 */
package com.edu.renrentong.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.Switch;
import android.widget.TextView;

import com.edu.renrentong.R;
import com.edu.renrentong.activity.base.BaseActivity;
import com.edu.renrentong.util.PreferencesUtils;

public class RemindSettingActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener{

	private Switch btn_ring_switch, btn_vibration_switch;
	/**
	 * Mirrors the master switch; the ring and vibration handlers check it to decide whether a
	 * change is saved.
	 */
	private boolean mIsPushAudio = true;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_remind_setting);
		init();

	}
	
	private void init() {
		((TextView)findViewById(R.id.title)).setText(R.string.remind_set);
		ImageButton returnButton = (ImageButton) findViewById(R.id.image_btn_left);
		if(returnButton!=null){
			returnButton.setVisibility(View.VISIBLE);
			returnButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
		//声音提醒
		Switch btn_switch = (Switch) findViewById(R.id.btn_switch);
		//铃声
		btn_ring_switch = (Switch) findViewById(R.id.btn_ring_switch);
		//震动switch
		btn_vibration_switch = (Switch) findViewById(R.id.btn_vibration_switch);
		//声音提醒开关switch事件
		btn_switch.setOnCheckedChangeListener(this);
		//从preferences获取是否开启声音的设置，默认值 true
		mIsPushAudio = PreferencesUtils.getBoolean(this, "push_audio_swith", true);
		btn_switch.setChecked(mIsPushAudio);
		//铃声开关switch事件
		btn_ring_switch.setOnCheckedChangeListener(this);
		//从preferences获取是否开启铃声的设置，默认值true
		boolean push_ring_swiht = PreferencesUtils.getBoolean(this, "push_ring_swith", true);
		// With the master off, the ring switch keeps its layout state and is made unclickable
		// instead of showing the stored value.
		if (mIsPushAudio) {
			btn_ring_switch.setChecked(push_ring_swiht);	
		}
		else {
			btn_ring_switch.setClickable(false);
		}
		//震动开关switch事件
		btn_vibration_switch.setOnCheckedChangeListener(this);
		//从preferences获取是否开启震动设置，默认值true
		boolean push_vibration_swiht= PreferencesUtils.getBoolean(this, "push_vibration_swith", true);
		if (mIsPushAudio) {
			btn_vibration_switch.setChecked(push_vibration_swiht);
		}
		else {
			btn_vibration_switch.setClickable(false);
		}
		
		//初始化完成
		initOk = true;
	}
	/**
	 * Set only at the end of init. The field initialiser runs at construction, so the flag is
	 * still false while init's setChecked calls fire the listener.
	 */
	private boolean initOk = false;

	@Override
	protected void onResume() {
		super.onResume();
	}


	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (!initOk) {
			return ;
		}
		switch (buttonView.getId()) {
		case R.id.btn_switch:
			// mIsPushAudio is updated before the sub-switches change. Their own callbacks, which
			// setChecked fires only when the state differs, therefore see the new master value:
			// when it is on they also save and broadcast, and when it is off they are ignored.
			mIsPushAudio = isChecked;
			PreferencesUtils.putBoolean(this, "push_audio_swith", isChecked);
			//将声音提醒状态保存在preferences
			if (isChecked) {//开启声音提醒
				//将preferences中的开关状态赋予铃声，震动Switch
				boolean btn_vibration_bool = PreferencesUtils.getBoolean(this, "push_vibration_swith", true);
					btn_vibration_switch.setChecked(btn_vibration_bool);
				boolean btn_ring_bool = PreferencesUtils.getBoolean(this, "push_ring_swith", true);
					btn_ring_switch.setChecked(btn_ring_bool);
				//恢复铃声，震动Switch可点击
				btn_vibration_switch.setClickable(true);
				btn_ring_switch.setClickable(true);
				//将铃声，震动Switch开关状态保存到preferences
				PreferencesUtils.putBoolean(this, "push_ring_swith", isChecked);
				btn_ring_switch.setChecked(isChecked);
				PreferencesUtils.putBoolean(this, "push_vibration_swith", isChecked);
				btn_vibration_switch.setChecked(isChecked);
				//开启铃声
				setSwitchStateToService("shengyin", true);
				//开启震动
				setSwitchStateToService("zhendong", true);
			}else {//关闭声音提醒
				//设置铃声，震动为NO
				btn_ring_switch.setChecked(isChecked);
				btn_vibration_switch.setChecked(isChecked);
				//解除点击功能
				btn_vibration_switch.setClickable(false);
				btn_ring_switch.setClickable(false);
				//将铃声，震动开关状态保存到preferences
				PreferencesUtils.putBoolean(this, "push_ring_swith", isChecked);
				btn_ring_switch.setChecked(isChecked);
			
				// The sub-switch callbacks return early once the master is off, so these explicit
				// writes and the broadcasts below are what record the off state.
				PreferencesUtils.putBoolean(this, "push_vibration_swith", isChecked);
				btn_vibration_switch.setChecked(isChecked);
				//关闭铃声
				setSwitchStateToService("shengyin", false);
				//关闭震动
				setSwitchStateToService("zhendong", false);
			}
			break;
		case R.id.btn_ring_switch:
			//当修改铃声开关状态时，判断当前声音提醒是否开启，若开启，可设置铃声
			if (mIsPushAudio) {
				// A change made while the master is off, such as the master handler's
				// setChecked(false), is neither saved nor broadcast here.
				PreferencesUtils.putBoolean(this, "push_ring_swith", isChecked);
				//发送广播
				setSwitchStateToService("shengyin", isChecked);
			}
			break;
		case R.id.btn_vibration_switch:
			if (mIsPushAudio) {
				PreferencesUtils.putBoolean(this, "push_vibration_swith", isChecked);
				//发送广播
				setSwitchStateToService("zhendong", isChecked);
			}
			break;
		}
	}

	/**
	 * 将铃声，震动开关的状态发送给服务
	 * @param oper 开关名称
	 * @param isPlay 是否开启
	 */
	private void setSwitchStateToService(String oper, boolean isPlay){
		// The broadcast carries the switch name twice: oper names it, and a boolean extra under
		// that same name holds the state, e.g. oper=zhendong and zhendong=false.
		Intent kaiguanstateIntent = null;
		try {
			kaiguanstateIntent = new Intent("kaiguanstate");
			kaiguanstateIntent.putExtra("oper", oper);
			kaiguanstateIntent.putExtra(oper, isPlay);
			sendBroadcast(kaiguanstateIntent);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
	}

}
