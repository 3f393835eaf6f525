/*
 * Plain stand-in for the newer WeChat SDK's BaseReq (com.tencent.mm.opensdk.modelbase), which no
 * registry serves: a request from or to the WeChat app.
 */
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {
	/** The kind of request. */
	public abstract int getType();
}
