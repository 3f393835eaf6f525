/*
 * Plain stand-in for the WeChat SDK's BaseReq (com.tencent.mm.sdk.openapi), which no registry
 * serves: a request to the WeChat app (sign-in, share, …).
 */
package com.tencent.mm.sdk.openapi;

public abstract class BaseReq {
	/** The kind of request (1 sign-in, 2 share). */
	public abstract int getType();
}
