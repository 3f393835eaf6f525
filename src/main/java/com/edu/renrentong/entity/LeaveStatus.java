/*
 * Links one message id to its leave status code.
 */
package com.edu.renrentong.entity;

/**
 * 一条请假消息的状态（见 LeaveInfo）
 */
public class LeaveStatus {

	public String message_id;
	public int status;
}
