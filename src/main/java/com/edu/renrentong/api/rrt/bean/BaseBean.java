/*
 * Holds the common reply fields code, msg and userPhoto, and reports success when code equals 1.
 */
package com.edu.renrentong.api.rrt.bean;

/**
 * 基础返回信息：{"isSuccess":1,"msg":"..","userPhoto":".."}
 */
public class BaseBean {

	private int code;
	private String msg;
	private String userPhoto;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getUserPhoto() {
		return userPhoto;
	}

	public void setUserPhoto(String userPhoto) {
		this.userPhoto = userPhoto;
	}

	/**
	 * isSuccess 为 1 表示成功
	 */
	public boolean isSuccess() {
		// Only the exact value 1 counts as success. For example, 0 or 2 both give false.
		return 1 == code;
	}
}
