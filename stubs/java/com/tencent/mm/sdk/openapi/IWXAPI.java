/*
 * Plain stand-in for the WeChat SDK's IWXAPI (com.tencent.mm.sdk.openapi), which no registry serves.
 * The link to the WeChat app. The stand-in made by WXAPIFactory behaves as on a device without
 * WeChat (see there).
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

public interface IWXAPI {
	/** Registers the app id with the WeChat app; true when that worked. */
	boolean registerApp(String appId);

	/** Whether the WeChat app is installed. */
	boolean isWXAppInstalled();

	/** Sends a request (sign-in, share) to the WeChat app; true when it was sent. */
	boolean sendReq(BaseReq req);

	/** Hands a WeChat request or reply carried by intent to handler; false when it carries none. */
	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
