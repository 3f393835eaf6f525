package com.edu.renrentong.entity;

import java.util.List;

/**
 * 一次拉取推送消息的结果：消息及新的同步时间戳
 */
public class MessageGroupInfo {

	public String p2p_message_sync_at;
	public String group_message_sync_at;
	public String public_message_sync_at;

	private List<Message> msgList;

	public List<Message> getMsgList() {
		return msgList;
	}

	public void setMsgList(List<Message> msgList) {
		this.msgList = msgList;
	}
}
