/*
 * A subtype of BaseException, so any catch of BaseException also catches parse failures.
 */
package com.edu.renrentong.exception;

/**
 * 接口数据解析失败（错误码 1011）
 */
public class ParseException extends BaseException {

	private static final long serialVersionUID = 1L;

	public ParseException(String message) {
		super(message);
	}
}
