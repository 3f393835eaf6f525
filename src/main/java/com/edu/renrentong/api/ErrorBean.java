/*
 * Holds only the error message of an API error response.
 */
package com.edu.renrentong.api;

/**
 * 接口错误响应：{"error_code":..,"error_msg":".."}
 */
public class ErrorBean {

	private String error_msg;

	public String getError_msg() {
		return error_msg;
	}
}
