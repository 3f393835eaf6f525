/*
 * Lets the user pick one of four registration business types, stored by BusinessServcie as 1, 2, 3
 * or 4, and then opens ChoseAreaActivity. Each row's click handler first compares the stored type
 * with its own number and calls RegisterCacheManage.cleanRegisterCacheData when they differ, so
 * cached registration data is kept only while the type stays the same. The type is saved before
 * the next screen starts, so later screens such as ScanActivity can read it through
 * getCurBusinessType. showNextButton turns the left image button into a way back to
 * SignInActivity.
 */
package com.valrivel.register.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.edu.renrentong.R;
import com.edu.renrentong.activity.SignInActivity;
import com.edu.renrentong.activity.base.BaseActivity;
import com.valrivel.register.business.BusinessServcie;
import com.valrivel.register.business.RegisterCacheManage;

public class ChoseBusinessActivity extends BaseActivity implements InterfaceRegisterOper {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		RegisterCacheManage.getInstance().addRegisterActivity(this);
		
		setContentView(R.layout.act_register_chosebusiness);
		
		
		((TextView) findViewById(R.id.title)).setText(R.string.registerchosebusinesstip);
		showFanhui();


		findViewById(R.id.dianzixushengzhengzhuce).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Example: the stored type is 3 and the user taps this row, so 3 != 1 and the
				// cache is cleared before 1 is saved; tapping the same row again keeps the cached
				// data.
				if(BusinessServcie.getInstance().getCurBusinessType(ChoseBusinessActivity.this) != 1)
				{
					//如果业务类型变了，那么久清除当前缓存的数据
					RegisterCacheManage.getInstance().cleanRegisterCacheData(ChoseBusinessActivity.this);
				}
				// Saved before startActivity, so ChoseAreaActivity and the screens after it see
				// the new type.
				BusinessServcie.getInstance().saveBusinessType(ChoseBusinessActivity.this, 1);
				ChoseBusinessActivity.this.startActivity(new Intent(ChoseBusinessActivity.this, ChoseAreaActivity.class));
			}
		});
		
		// Same pattern with type 2; ScanActivity.init has no case for 2, so its sn hint and tip
		// keep the layout's defaults for this type.
		findViewById(R.id.renrentongzhuce).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(BusinessServcie.getInstance().getCurBusinessType(ChoseBusinessActivity.this) != 2)
				{
					//如果业务类型变了，那么久清除当前缓存的数据
					RegisterCacheManage.getInstance().cleanRegisterCacheData(ChoseBusinessActivity.this);
				}
				BusinessServcie.getInstance().saveBusinessType(ChoseBusinessActivity.this, 2);
				ChoseBusinessActivity.this.startActivity(new Intent(ChoseBusinessActivity.this, ChoseAreaActivity.class));
			}
		});
		
		// Same pattern with type 3.
		findViewById(R.id.pingantongzhuce).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(BusinessServcie.getInstance().getCurBusinessType(ChoseBusinessActivity.this) != 3)
				{
					//如果业务类型变了，那么久清除当前缓存的数据
					RegisterCacheManage.getInstance().cleanRegisterCacheData(ChoseBusinessActivity.this);
				}
				BusinessServcie.getInstance().saveBusinessType(ChoseBusinessActivity.this, 3);
				ChoseBusinessActivity.this.startActivity(new Intent(ChoseBusinessActivity.this, ChoseAreaActivity.class));
			}
		});
		
		// Same pattern with type 4.
		findViewById(R.id.rl_xuexika).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(BusinessServcie.getInstance().getCurBusinessType(ChoseBusinessActivity.this) != 4)
				{
					//如果业务类型变了，那么久清除当前缓存的数据
					RegisterCacheManage.getInstance().cleanRegisterCacheData(ChoseBusinessActivity.this);
				}
				BusinessServcie.getInstance().saveBusinessType(ChoseBusinessActivity.this, 4);
				ChoseBusinessActivity.this.startActivity(new Intent(ChoseBusinessActivity.this, ChoseAreaActivity.class));
			}
		});
	}

	/**
	 * Makes the left image button visible and binds it to go back to sign-in.
	 */
	@Override
	public void showNextButton() {
		ImageButton returnButton = (ImageButton) findViewById(R.id.image_btn_left);
		returnButton.setVisibility(View.VISIBLE);
		returnButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The activity finishes after starting SignInActivity, so pressing back from
				// sign-in does not return here.
				ChoseBusinessActivity.this.startActivity(new Intent(ChoseBusinessActivity.this, SignInActivity.class));
				ChoseBusinessActivity.this.finish();
			}
		});
	}
}
