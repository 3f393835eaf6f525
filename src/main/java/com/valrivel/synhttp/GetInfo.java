/*
 * Plain result holder for a synchronous request. The setters do not tie requestSuccess to code, so
 * a code of 1 and a true flag must each be set by the caller.
 */
package com.valrivel.synhttp;

/**
 * GetPostUtil.sendPost 的结果：code 为结果码（1 成功，2 超时，3 读写出错，4 没有网络，5 其他错误），
 * info 在成功时是返回的内容，否则是给用户看的出错信息。
 */
public class GetInfo {

	private int code;
	private String info;
	private boolean requestSuccess;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public boolean isRequestSuccess() {
		return requestSuccess;
	}

	public void setRequestSuccess(boolean requestSuccess) {
		this.requestSuccess = requestSuccess;
	}
}
