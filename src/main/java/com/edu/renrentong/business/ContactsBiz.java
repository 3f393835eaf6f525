/*
 * Reports whether the contacts need updating, based on the local user's flag_of_updating. It posts
 * a ContactUpdateEvent for the contacts page and a MainEvent for the main screen's contacts tab on
 * the default EventBus.
 */
package com.edu.renrentong.business;

import android.content.Context;

import com.edu.renrentong.business.event.ContactUpdateEvent;
import com.edu.renrentong.business.event.MainEvent;
import com.edu.renrentong.entity.User;
import com.edu.renrentong.util.ProcessUtil;

import de.greenrobot.event.EventBus;

/**
 * 通讯录更新提示：登录或切换账号时通讯录没能更新，用户记录中留有 flag_of_updating="true"，
 * 通讯录页面显示“需要更新”，主界面的通讯录标签显示提示。
 */
public class ContactsBiz {

	/**
	 * 按本地用户的更新标记发出 ContactUpdateEvent 和主界面标签提示
	 */
	public void checkUpdate(Context context) {
		User user = ProcessUtil.getUser(context);
		// Only the exact string "true" counts. A missing user or any other flag value means no
		// update is needed.
		boolean needUpdate = user != null && "true".equals(user.getFlag_of_updating());
		EventBus.getDefault().post(new ContactUpdateEvent(needUpdate));
		// The tab event is posted after the contacts event, with the same value.
		notifyMainTab(needUpdate);
	}

	/**
	 * 主界面通讯录标签的提示
	 */
	public void notifyMainTab(boolean showContactTip) {
		MainEvent event = new MainEvent();
		event.showContactTip = showContactTip;
		EventBus.getDefault().post(event);
	}
}
