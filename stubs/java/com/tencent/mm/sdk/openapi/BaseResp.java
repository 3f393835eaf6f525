/*
 * Plain stand-in for the WeChat SDK's BaseResp (com.tencent.mm.sdk.openapi), which no registry
 * serves: a reply of the WeChat app, with its kind and result code. The stand-in IWXAPI never
 * receives one, since no WeChat app is there.
 */
package com.tencent.mm.sdk.openapi;

public abstract class BaseResp {

	/** Result codes of a reply. */
	public interface ErrCode {
		int ERR_OK = 0;
		int ERR_USER_CANCEL = -2;
		int ERR_AUTH_DENIED = -4;
	}

	public int errCode;

	/** The kind of request this replies to (1 sign-in, 2 share). */
	public abstract int getType();
}
