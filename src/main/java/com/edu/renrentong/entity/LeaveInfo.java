/*
 * Pairs a leave status code with its description text.
 */
package com.edu.renrentong.entity;

/**
 * 请假状态及其说明（1 批假，2 驳回，3 销假）
 */
public class LeaveInfo {

	public int status;
	public String des;

	public LeaveInfo(int status, String des) {
		this.status = status;
		this.des = des;
	}
}
