/*
 * Plain stand-in for the newer WeChat SDK's BaseResp (com.tencent.mm.opensdk.modelbase), which no
 * registry serves: a reply of the WeChat app, with its kind and result code (0 success, -1 failure,
 * -2 cancelled, as the app reads it). No WeChat reply ever arrives in this build.
 */
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseResp {
	public int errCode;

	/** The kind of request this replies to (e.g. ConstantsAPI.COMMAND_PAY_BY_WX). */
	public abstract int getType();
}
