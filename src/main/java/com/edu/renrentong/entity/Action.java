/*
 * Enumerates the four actions offered on a message, each carrying its Chinese display label, which
 * toString returns so a constant can be shown directly.
 */
package com.edu.renrentong.entity;

/**
 * 消息窗口小横幅发送Action
 * @Title: Action.java 
 * @Package com.edu.renrentong.entity 
 */
public enum Action {
	COPY("复制"),
	DELETE("删除"),
	FORWARD("转发"),
	RESEND("重发");
	
	private String action_name;

	Action(String action_name) {
		this.action_name = action_name;
	}

	public String getAction_name() {
		return action_name;
	}

	@Override
	public String toString() {
		return this.action_name;
	}
}
