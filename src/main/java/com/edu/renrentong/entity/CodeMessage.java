/*
 * Holds the code and message of an API status object, with isSuccess as the single check callers
 * need.
 */
package com.edu.renrentong.entity;

/**
 * 接口返回的状态：{"status":{"code":"1","message":"..."}}
 */
public class CodeMessage implements ApplicationEntity {

	private String code;
	private String message;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * 状态码为 "1" 表示成功
	 */
	public boolean isSuccess() {
		// Comparing from the literal side makes a null code return false instead of throwing.
		return "1".equals(code);
	}
}
