/*
 * Holds a publish result; isSuccess() is true only when the numeric isSuccess field equals 1.
 */
package com.edu.renrentong.entity;

public class BJQCodeMsg {

	/**
	 * 1 发布成功 0 未发布
	 */
	public int isSuccess;
	public String msg;

	public boolean  isSuccess() {
		return 1 == isSuccess;
	}



}
