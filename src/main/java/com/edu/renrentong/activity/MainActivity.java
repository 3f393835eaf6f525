/*
 * Hosts four tab screens in a `TabHost`, each tagged with the string form of its `RadioButton` id,
 * so a radio check switches tabs by tag. `handleIntent` runs both on create and on `onNewIntent`:
 * it picks the tab and, for a notification session, clears that notification and records the
 * session. The `showtabtip` receiver, registered in `onCreate` and unregistered in `onDestroy`,
 * can switch tabs and always refreshes the unread badges. `onResume` also starts the push service
 * and refreshes the badges.
 */
package com.edu.renrentong.activity;

import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.edu.renrentong.R;
import com.edu.renrentong.activity.base.UIHelper;
import com.edu.renrentong.activity.base.UIManager;
import com.edu.renrentong.activity.fragment.MessageActivity;
import com.edu.renrentong.activity.rrt.HomePageActivity;
import com.edu.renrentong.database.MessageDao;
import com.edu.renrentong.service.business.MsgPushServiceServiceBusiness;
import com.edu.renrentong.util.ProcessUtil;
import com.edu.renrentong.util.StringUtil;

/**
 * 主界面：底部四个标签（消息、通讯录、应用、我），每个标签是一个界面。
 * 接收 "showtabtip" 广播刷新消息角标或切换标签；extras "checkedId" 打开指定标签，
 * "sessionId" 为通知打开时的会话，清除其通知。
 */
public class MainActivity extends TabActivity implements RadioGroup.OnCheckedChangeListener {

	private TabHost tabHost;
	private RadioGroup tabGroup;
	private TextView chatTip;
	private TextView appTip;

	/**
	 * A nonzero "checkedId" switches the tab first; the badges are refreshed on every broadcast.
	 */
	private BroadcastReceiver tabTipReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			int checkedId = intent.getIntExtra("checkedId", 0);
			if (checkedId != 0) {
				checkTab(checkedId);
			}
			refreshTips();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		UIManager.getInstance().addActivity(this);
		chatTip = (TextView) findViewById(R.id.main_tab_chat_tip);
		appTip = (TextView) findViewById(R.id.main_tab_edu_app_tip);
		tabHost = getTabHost();
		addTab(R.id.main_tab_chat, MessageActivity.class);
		addTab(R.id.main_tab_contact, FriendsActivity.class);
		addTab(R.id.main_tab_edu_app, HomePageActivity.class);
		addTab(R.id.main_tab_setting, SettingActivity.class);
		tabGroup = (RadioGroup) findViewById(R.id.main_tab_group);
		tabGroup.setOnCheckedChangeListener(this);
		registerReceiver(tabTipReceiver, new IntentFilter(UIHelper.ACTION_SHOW_TAB_TIP));
		handleIntent(getIntent());
	}

	private void addTab(int id, Class<?> page) {
		// The tab tag is the radio button id as a string, which `onCheckedChanged` uses to find
		// the tab.
		String tag = String.valueOf(id);
		tabHost.addTab(tabHost.newTabSpec(tag).setIndicator(tag).setContent(new Intent(this, page)));
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		handleIntent(intent);
	}

	private void handleIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		// Defaults to the message tab; a missing or zero "checkedId" keeps that default.
		int checkedId = R.id.main_tab_chat;
		if (extras != null) {
			if (extras.getInt("checkedId") != 0) {
				checkedId = extras.getInt("checkedId");
			}
			String sessionId = extras.getString("sessionId");
			if (sessionId != null) {
				// The notification id is the numeric form of the session id, which is also stored
				// as the current session.
				UIHelper.cancleNotify(this, StringUtil.parseInt(sessionId));
				ProcessUtil.updateSessionId(this, sessionId);
			}
		}
		checkTab(checkedId);
	}

	private void checkTab(int checkedId) {
		// Re-checking an already checked button fires no change event, so the tab is switched
		// directly.
		if (tabGroup.getCheckedRadioButtonId() == checkedId) {
			onCheckedChanged(tabGroup, checkedId);
		} else {
			((RadioButton) findViewById(checkedId)).setChecked(true);
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		tabHost.setCurrentTabByTag(String.valueOf(checkedId));
	}

	@Override
	protected void onResume() {
		super.onResume();
		MsgPushServiceServiceBusiness.getInstance().startMsgPushService(this, "主界面");
		refreshTips();
	}

	/**
	 * 消息标签显示未读消息数，应用标签显示未读推荐数
	 */
	private void refreshTips() {
		MessageDao messageDao = new MessageDao();
		showTip(chatTip, messageDao.queryNoReadNumMessages());
		showTip(appTip, messageDao.queryNoReadNum4Apps());
	}

	private void showTip(TextView tip, long num) {
		// A count of zero or less hides the badge.
		if (num > 0) {
			tip.setText(String.valueOf(num));
			tip.setVisibility(View.VISIBLE);
		} else {
			tip.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onDestroy() {
		// Unregisters the receiver registered in `onCreate` and removes this screen from
		// `UIManager` before the base teardown.
		unregisterReceiver(tabTipReceiver);
		UIManager.getInstance().removeActivity(this);
		super.onDestroy();
	}
}
