/*
 * Second-level settings screen. It offers about, clearing the image cache with a live size
 * readout, logout, reminder, SMS and cache-manager screens, and account switching when more than
 * one related account is stored. GetFileSizeTask measures the image loader's disk cache on each
 * onResume and again after a clear. Logout runs SignOutTask, which notifies the server and erases
 * the stored user id and password off the UI thread, then clears the screen stack and opens
 * LoginActivity. The activity is registered with EventBus between onStart and onStop, so WebEvent
 * results reach onEvent only while it is visible.
 */
package com.edu.renrentong.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.edu.renrentong.R;
import com.edu.renrentong.activity.base.BaseActivity;
import com.edu.renrentong.activity.base.UIManager;
import com.edu.renrentong.activity.rrt.LoginActivity;
import com.edu.renrentong.api.user.UserApi;
import com.edu.renrentong.business.event.WebEvent;
import com.edu.renrentong.entity.Friend;
import com.edu.renrentong.entity.User;
import com.edu.renrentong.util.FileSizeUtil;
import com.edu.renrentong.util.PreferencesUtils;
import com.edu.renrentong.util.ProcessUtil;
import com.edu.renrentong.util.RelationAcountPop;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valrivel.common.async.FixedAsyncTask;
import com.valrivel.common.exception.DataParseError;
import com.valrivel.common.utils.GsonUtil;

import de.greenrobot.event.EventBus;

import java.util.List;

public class SettingMoreActivity extends BaseActivity{
	
	private User user;
	private Context context;
	private LayoutInflater factory;
	/** 文件大小显示 */
	private TextView tvCacheFolderSize;

	/** 账户数据 */
	private List<Friend> friendList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		factory = LayoutInflater.from(this);
		setContentView(R.layout.act_setting_more);
		// Must be loaded before init, because checkAccountType builds its preference key from
		// user.getMobile().
		user = ProcessUtil.getUser(SettingMoreActivity.this);
		init();
	}

	@SuppressLint("NewApi")
	private void init() {
		((TextView)findViewById(R.id.title)).setText(getResources().getString(R.string.settings_hint));
		super.showBackWithTitle(getResources().getString(R.string.bottom_tab_4));
		//关于应用
		findViewById(R.id.about_layout).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SettingMoreActivity.this, AboutActivity.class));
            }
        });
		// Final so the dialog callback below can use it.
		final ImageLoader imageLoader = ImageLoader.getInstance();
		//清除缓存
		findViewById(R.id.clear_cache_layout).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(SettingMoreActivity.this, AlertDialog.THEME_HOLO_LIGHT).setTitle("提示").setMessage("要清除图片和声音文件吗？")
				.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {					

					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						// After the disk cache is cleared, a new size task re-measures the same
						// directory so the label reflects the emptied cache.
						imageLoader.clearDiskCache();
						//更新文件大小
						new GetFileSizeTask().execute();
					}
				}).setNegativeButton(R.string.alert_dialog_cancel, // 这里加上一个现实取消的按钮
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int whichButton) {
								/* 取消按钮不做任何事情 */
							}
						}).create()// 创建按钮弹框
				.show();
			}
		});
		//退出账号
        findViewById(R.id.logout_layout).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(SettingMoreActivity.this, AlertDialog.THEME_HOLO_LIGHT).setTitle("确定退出帐号？")
                .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {                    

                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                      new SignOutTask().execute();                    
                    }
                }).setNegativeButton(R.string.alert_dialog_cancel, // 这里加上一个现实取消的按钮
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                /* 取消按钮不做任何事情 */
                            }
                        }).create()// 创建按钮弹框
                .show();
            }
        });
		//缓存大小
		tvCacheFolderSize = (TextView) findViewById(R.id.tv_folder_size);
		//提醒设置、短信设置、缓存管理
		View.OnClickListener settingListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// One listener serves three rows by view id. Any id other than the remind and SMS
				// rows opens CacheManagerActivity.
				startActivity(new Intent(SettingMoreActivity.this, v.getId() == R.id.remind_setting_layout ? RemindSettingActivity.class
						: v.getId() == R.id.sms_setting_layout ? SMSSettingActivity.class : CacheManagerActivity.class));
			}
		};
		findViewById(R.id.remind_setting_layout).setOnClickListener(settingListener);
		findViewById(R.id.sms_setting_layout).setOnClickListener(settingListener);
		findViewById(R.id.cache_manager_layout).setOnClickListener(settingListener);
		//多个关联账号时才显示切换账号
		if (checkAccountType()) {
			findViewById(R.id.switch_account_layout).setVisibility(View.VISIBLE);
			findViewById(R.id.switch_account_layout).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startRoleSwitch();
				}
			});
		}
		
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Paired with the unregister in onStop, so events posted while the screen is stopped do
		// not reach this instance.
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EventBus.getDefault().unregister(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		//更新缓存大小
		new GetFileSizeTask().execute();
	}
	
	/**
	 * Called by EventBus for each posted WebEvent. The progress dialog is dismissed in every case.
	 * A success with a bundle opens the web view, a failure with a non-empty message shows a
	 * toast, and anything else does nothing visible.
	 */
	public void onEvent(WebEvent event) {
		dismissPD();
		if(event.isSuccess&&event.mbundle!=null){
			openActivity(ZiYuanWebViewActivity.class, event.mbundle);
		}else if(!TextUtils.isEmpty(event.errorMsg)){
			showToast(event.errorMsg);
		}
	}	
	
	/**
	 * 检查是否多个账号 才显示切换功能
	 * @return
	 */
	private boolean checkAccountType(){
		// Related accounts are stored as JSON under a key ending in the current user's mobile
		// number, so each number has its own list.
		String jsonFriends = PreferencesUtils.getString(SettingMoreActivity.this, "relation_account_info"+user.getMobile(), "");
		TypeToken<List<Friend>> tokenLogin = new TypeToken<List<Friend>>() {};
		try {
			friendList = GsonUtil.fromJson(jsonFriends, tokenLogin);
		} catch (DataParseError e) {
			e.printStackTrace();
		}
		// True only for two or more accounts. A single stored account leaves switching hidden.
		return friendList!=null&&friendList.size()>1;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	//切换登录类型
	private void startRoleSwitch() {
		final RelationAcountPop relationAcountPop = 
				new RelationAcountPop();

		relationAcountPop
		.setConfimListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				relationAcountPop.dismiss();
				// Expects the clicked view's tag to be an Integer index into friendList.
				int selectedItem = (Integer)v.getTag();
				Friend friend = (Friend)friendList.get(selectedItem);
				//id等于当前用户则不切换
				if(!isCurrentFriend(friend)){
					Intent intentSwitchRole=new Intent(SettingMoreActivity.this, RoleSwitchActivity.class);
					Bundle pBundle = new Bundle();
					// A related account stored without a password is given the current user's
					// password. This changes the Friend object held in friendList.
					if (TextUtils.isEmpty(friend.getPwd())) {
						friend.setPwd(user.getPassword());
					}
					pBundle.putSerializable("swith_role", friend);
					intentSwitchRole.putExtras(pBundle);
					startActivity(intentSwitchRole);								
				}
			}
		});
		relationAcountPop.showActionWindow(findViewById(R.id.layout_settting_more),
				getContext(),friendList);
	}
	
	private boolean isCurrentFriend(Friend friend){
		// Accounts are matched by userId with equals, so the chosen friend's id must be non-null.
		if (friend.getUserId().equals(user.getUserId())) {
			return true;
		}
		return false;
	}
	/**
	 * 异步任务获取文件大小
	 */
	private class GetFileSizeTask extends FixedAsyncTask<Void, Void, Boolean> {

		/**
		 * Shown as the size label if doInBackground does not overwrite it.
		 */
		String folderSize = "0KB";

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			ImageLoader imageLoader = ImageLoader.getInstance();
			// Measures the directory the image loader's disk cache writes to. FileSizeUtil picks
			// the unit for the text.
			String cachePath = imageLoader.getDiskCache().getDirectory().getAbsolutePath();
			folderSize = FileSizeUtil.getAutoFileOrFilesSize(cachePath);
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Runs on the UI thread, so it is the only place the label is updated.
			tvCacheFolderSize.setText(folderSize);
		}
	}
	
	 /**
     * 异步任务,退出登陆.
     * 
     */
    private class SignOutTask extends FixedAsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Boolean doInBackground(Void... params) {           
            // Runs off the UI thread. The result of the call is not checked, and the task returns
            // true in every case.
            UserApi.doLogOut(getContext(), null, null);// 通知服务器退出
            // Removing the saved user id and blanking login_password means the next launch does
            // not log in on its own.
            ProcessUtil.deleteCurUserId(getContext());// 下次启动不再自动登录
            PreferencesUtils.putString(getContext(), "login_password", "");
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
           // Clears the tracked screens first, then opens the login screen and finishes this one,
           // so back cannot return into the logged-out session.
           UIManager.getInstance().clearProcess(getContext());// 清空界面
           openActivity(LoginActivity.class, null);
           finish();
           
        }
    }
}
