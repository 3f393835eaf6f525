/*
 * Wraps a cause as a Volley error so it travels through Volley's error callbacks, with a mutable
 * isUp flag that defaults to true.
 */
package com.edu.renrentong.exception;

import com.android.volley.VolleyError;

/**
 * 班级圈加载失败；isUp 为 false 表示上拉加载更多时出错
 */
public class BJQException extends VolleyError {

	private static final long serialVersionUID = 1L;

	public boolean isUp = true;

	public BJQException(Throwable cause) {
		super(cause);
	}
}
