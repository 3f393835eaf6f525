/*
 * Plain stand-in for the WeChat SDK's WXWebpageObject (com.tencent.mm.sdk.openapi), which no
 * registry serves: a web page to share, by its address. With the stand-in IWXAPI it is never sent.
 */
package com.tencent.mm.sdk.openapi;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {
	public String webpageUrl;
}
