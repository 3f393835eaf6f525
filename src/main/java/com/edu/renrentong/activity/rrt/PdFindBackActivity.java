/*
 * Shows a screen with two contact options, each confirmed by a dialog before the app hands off to
 * another app. initView binds the title bar back button and both images to this activity as one
 * click listener, and onClick routes by view id: back finishes, iv_phone leads to callphone and
 * iv_qq to openQQ. Each helper builds a light-themed AlertDialog whose OK button fires an implicit
 * Intent and whose cancel button only dismisses. Any exception from startActivity becomes a toast.
 */
package com.edu.renrentong.activity.rrt;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.edu.renrentong.R;
import com.edu.renrentong.activity.base.BaseActivity;

public class PdFindBackActivity extends BaseActivity implements View.OnClickListener{
	private ImageButton mImageBtnLeft;
	private TextView mTitle;
	private ImageView mIvPhone,mIvQq;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_pd_find_back);
		initView();
	}

	private void initView() {
		mImageBtnLeft=(ImageButton)findViewById(R.id.image_btn_left);
		mImageBtnLeft.setVisibility(View.VISIBLE);
		mTitle=(TextView)findViewById(R.id.title);
		mTitle.setText(R.string.fb_pd);
		mIvPhone=(ImageView)findViewById(R.id.iv_phone);
		mIvQq=(ImageView)findViewById(R.id.iv_qq);
		
		mImageBtnLeft.setOnClickListener(this);
		mIvPhone.setOnClickListener(this);
		mIvQq.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_btn_left:
			finish();
			break;
		case R.id.iv_phone:
			callphone();
			break;
		case R.id.iv_qq:
			openQQ();
			break;
		default:
			break;
		}
	}
	/**
	 * 拨打客服电话（跳转到拨号界面）
	 */
	private void callphone(){
		new AlertDialog.Builder(this,AlertDialog.THEME_HOLO_LIGHT)
				.setMessage(getString(R.string.call_phone))
				.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						try {
	
							Intent callsdkIntent = new Intent();
							// Opens the dialer with the kf_num string resource already filled in;
							// the user still has to place the call.
							callsdkIntent.setAction(Intent.ACTION_DIAL);
							callsdkIntent.setData(Uri.parse("tel:"+ getString(R.string.kf_num)));// 这里要是直接调用的话DIAL改为CALL,并加上访问的权限<uses-permission
							// android:name="android.permission.CALL_PHONE"/>
							startActivity(callsdkIntent);
						} catch (Exception e) {
							showToast("电话拨打异常，请检查");
						}
					}
				}).setNegativeButton(R.string.alert_dialog_cancel, null).create().show();
	}
	
	private void openQQ() {
		new AlertDialog.Builder(this,AlertDialog.THEME_HOLO_LIGHT)
				.setMessage(R.string.open_qq)
				.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						try {
							// The chat target is fixed in this URI. The Intent resolves only if an
							// installed app handles the mqqwpa scheme; otherwise startActivity
							// throws and the catch below shows a toast.
							String url = "mqqwpa://im/chat?chat_type=wpa&uin=123456789";
							startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
						} catch (Exception e) {
							showToast("请检查qq是否安装");
						}
					}
				}).setNegativeButton(R.string.alert_dialog_cancel, null).create().show();
	}
}
