/*
 * Signals the main tab bar that a chat message arrived by sending two broadcasts: one naming the
 * chat tab to mark, and one telling the chat list it has a message.
 */
package com.edu.renrentong.util;

import android.content.Context;
import android.content.Intent;

/**
 * 
 * @className	： MessageUtil
 * @description	：TabBar消息提示
 */
public class MessageUtil {

	private static MessageUtil messageUtil = new MessageUtil();
	
	public static MessageUtil getInstance() {
		return messageUtil;
	}
	
	public void sendTabTipCountMessage(Context context) {
		Intent countMessageNumIntent = new Intent("showtabtip");
		countMessageNumIntent.putExtra("info", "main_tab_chat");
		context.sendBroadcast(countMessageNumIntent);
		
		// The second broadcast is separate from the tab tip, so a chat list screen that listens
		// for it can refresh on its own.
		context.sendBroadcast(new Intent("com.edu.renrentong.activity.CHATLIST").putExtra("state", "haveMessage"));
	}
}
