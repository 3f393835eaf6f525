/*
 * Holds the success flag and the message of an online favourite deletion as two strings, with
 * plain accessors.
 */
package com.edu.renrentong.entity;

/**
 * 在线收藏删除结果：{"Success":{"type":"1","msg":"..."}}
 */
public class CommonResponseResult {

	private String success;
	private String msg;

	public String getSuccess() {
		return success;
	}

	public void setSuccess(String success) {
		this.success = success;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
}
