/*
 * Builds the message-list rows on a background thread and reloads them when the new-message
 * broadcast fires. loadInBackground merges recent conversations with one newest received message
 * per type group and sorts them by Message's natural order. It then appends the fixed entries
 * unsorted. The cached list and the receiver are kept between starts, and onReset drops both.
 */
package com.edu.renrentong.loader;

import android.content.AsyncTaskLoader;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.edu.renrentong.activity.base.BaseActivity;
import com.edu.renrentong.database.MessageDao;
import com.edu.renrentong.entity.Message;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 消息列表：每个聊天会话（单聊、群聊）的最新一条；作业（7、18）、提醒（12、13）、每日推荐（5）、
 * 学习任务（11）各取最新的一条成一行；按时间新的在前，其后是固定项（学生考勤、班级圈、学校号、成绩信息）。
 * 收到新消息（CHATLIST 广播）时重新加载。
 */
public class ChatListLoader extends AsyncTaskLoader<List<Message>> {

	/** 各成一行（取其中最新一条）的消息类型 */
	private static final int[][] LATEST_TYPES = {{7, 18}, {12, 13}, {5}, {11}};

	private List<Message> data;

	private BroadcastReceiver newMsgReceiver;

	public ChatListLoader(Context context) {
		super(context);
	}

	@Override
	public List<Message> loadInBackground() {
		MessageDao dao = new MessageDao();
		List<Message> list = new ArrayList<Message>();
		list.addAll(dao.queryAllRecentMsgs());
		// For group {7, 18}, the newest received message of each type is found and the one that
		// comes first in compareTo order is kept, so one row stands for both types. A group with
		// no match adds nothing.
		for (int[] types : LATEST_TYPES) {
			Message latest = null;
			for (int type : types) {
				Message m = latestReceived(dao.queryMessageList(type));
				if (m != null && (latest == null || m.compareTo(latest) < 0)) {
					latest = m;
				}
			}
			if (latest != null) {
				list.add(latest);
			}
		}
		// The list is sorted before the fixed items are appended, so those always stay at the end.
		Collections.sort(list);
		list.addAll(dao.buildFixItems());
		return list;
	}

	/** 收到的消息中最新的一条 */
	private Message latestReceived(List<Message> messages) {
		Message latest = null;
		if (messages != null) {
			for (Message m : messages) {
				// is_come must be exactly 1; null or any other value is skipped, so such messages
				// never represent a group.
				if (m.is_come != null && m.is_come == 1 && (latest == null || m.compareTo(latest) < 0)) {
					latest = m;
				}
			}
		}
		return latest;
	}

	@Override
	public void deliverResult(List<Message> messages) {
		if (isReset()) {
			return;
		}
		data = messages;
		if (isStarted()) {
			super.deliverResult(messages);
		}
	}

	@Override
	protected void onStartLoading() {
		if (newMsgReceiver == null) {
			newMsgReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					onContentChanged();
				}
			};
			getContext().registerReceiver(newMsgReceiver, new IntentFilter(BaseActivity.ACTION_NEW_MSG));
		}
		if (data != null) {
			deliverResult(data);
		}
		// Reloads when a broadcast arrived while stopped or when nothing is cached yet; otherwise
		// only the cached list is shown.
		if (takeContentChanged() || data == null) {
			forceLoad();
		}
	}

	@Override
	protected void onStopLoading() {
		cancelLoad();
	}

	@Override
	protected void onReset() {
		super.onReset();
		onStopLoading();
		data = null;
		if (newMsgReceiver != null) {
			getContext().unregisterReceiver(newMsgReceiver);
			newMsgReceiver = null;
		}
	}
}
