/*
 * Formats the unread count for one row of the conversation list, as read from MessageDao.
 */
package com.edu.renrentong.business;

import android.content.Context;

import com.edu.renrentong.database.MessageDao;
import com.edu.renrentong.entity.Message;

/**
 * 消息列表
 */
public class ChatListService {

	/**
	 * 一行会话的未读数（十进制文字）；没有未读时为 ""
	 */
	public String getNum(Context context, MessageDao messageDao, Message message) {
		long num = messageDao.findNoReadNumByMsgTYpe(context, message);
		// Counts of zero or below give an empty string, so no badge is shown. For example, 3 gives
		// "3" and 0 gives "".
		return num > 0 ? String.valueOf(num) : "";
	}
}
