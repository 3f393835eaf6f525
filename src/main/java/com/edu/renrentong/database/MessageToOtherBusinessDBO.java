/*
 * Takes a batch of pushed messages that are already in the message table and passes them on to the
 * stores other screens read. saveThemes runs first. It copies leave notes and notices into the
 * theme table and new homework into the homework table. After that, one online-homework message in
 * the batch is enough to start OnLineHomeWorkBusiness once. sendBroadCast is called separately and
 * tells the main tab and the chat list to refresh.
 */
package com.edu.renrentong.database;

import android.content.Context;
import android.content.Intent;

import com.edu.renrentong.RRTApplication;
import com.edu.renrentong.business.homework.OnLineHomeWorkBusiness;
import com.edu.renrentong.entity.HWContent;
import com.edu.renrentong.entity.Message;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 把已存入消息表的推送消息交给其他业务处理（汇总）
 */
public class MessageToOtherBusinessDBO {

	/**
	 * 线上作业消息（类型 18）交给 OnLineHomeWorkBusiness，从作业系统拉取作业内容
	 */
	public void saveMessageToOtherBusiness(List<Message> list) {
		if (list == null) {
			return;
		}
		saveThemes(list);
		for (Message message : list) {
			if (message != null && message.message_type == 18) {
				try {
					// Failures are printed and swallowed, so they do not reach the caller.
					new OnLineHomeWorkBusiness().processHomeWorkOnLineMessage();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// 一次拉取处理消息表中全部线上作业消息
				break;
			}
		}
	}

	/**
	 * 收到的作业（类型 9）存入作业表，通知（类型 10）和请假条（类型 8）存入消息主题表，
	 * 作业列表、通知列表和请假列表从这两张表读取
	 */
	private void saveThemes(List<Message> list) {
		List<Message> themes = new ArrayList<Message>();
		List<HWContent> homeworks = new ArrayList<HWContent>();
		HWContentDBO hwContentDBO = new HWContentDBO();
		for (Message message : list) {
			if (message == null || message.message_id == null) {
				continue;
			}
			if (message.message_type == 8 || message.message_type == 10) {
				themes.add(message);
			} else if (message.message_type == 9 && hwContentDBO.findHWContentByMsgId(message.message_id) == null) {
				homeworks.add(toHWContent(message));
			}
		}
		if (!themes.isEmpty()) {
			new MessageThemeDBO().saveMessageToMessageTheme(themes);
		}
		if (!homeworks.isEmpty()) {
			hwContentDBO.save(homeworks);
		}
	}

	/**
	 * 作业正文为 {"subject","content","url":[附件]}
	 */
	private HWContent toHWContent(Message message) {
		HWContent hw = new HWContent();
		hw.message_id = message.message_id;
		hw.message_type = message.message_type;
		hw.sender_id = message.sender_id;
		hw.receiver_id = message.receiver_id;
		hw.receivers = message.receivers;
		hw.create_at = message.created_at;
		hw.is_come = 1;
		hw.is_read = 0;
		hw.text = message.content;
		try {
			// Only content that starts with a brace after trimming is parsed. Otherwise, or if the
			// JSON constructor fails, text keeps the raw content.
			if (message.content != null && message.content.trim().startsWith("{")) {
				JSONObject json = new JSONObject(message.content);
				hw.text = json.optString("content");
				if (json.has("url") && !json.isNull("url")) {
					// The url value is kept as JSON text through toString, so attachments can be
					// parsed again later.
					hw.attach_json = json.get("url").toString();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return hw;
	}

	/**
	 * 通知主页角标和消息列表刷新；带上消息类型和新增条数
	 */
	public void sendBroadCast(int messageType, int count) {
		Context context = RRTApplication.getContext();
		Intent tabTip = new Intent("showtabtip");
		tabTip.putExtra("info", "main_tab_chat");
		tabTip.putExtra("message_type", messageType);
		tabTip.putExtra("count", count);
		context.sendBroadcast(tabTip);
		// Two broadcasts go out, one for the main tab's badge and one for the chat list, and both
		// carry the same type and count.
		context.sendBroadcast(new Intent("com.edu.renrentong.activity.CHATLIST")
				.putExtra("state", "haveMessage")
				.putExtra("message_type", messageType)
				.putExtra("count", count));
	}
}
