/*
 * A checked exception that carries only a message string; ParseException extends it and the HTTP
 * helper throws it.
 */
package com.edu.renrentong.exception;

/**
 * 业务请求失败（接口返回 error、响应无法解析、下载取消……）
 */
public class BaseException extends Exception {

	private static final long serialVersionUID = 1L;

	public BaseException(String message) {
		super(message);
	}
}
