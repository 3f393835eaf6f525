/*
 * Plain stand-in for the WeChat SDK's WXMediaMessage (com.tencent.mm.sdk.openapi), which no
 * registry serves: what is shared (a media object such as a web page), with its title and
 * thumbnail. With the stand-in IWXAPI it is never sent.
 */
package com.tencent.mm.sdk.openapi;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class WXMediaMessage {

	/** The shared thing itself (WXWebpageObject, …). */
	public interface IMediaObject {
	}

	public String title;
	public byte[] thumbData;
	public IMediaObject mediaObject;

	public WXMediaMessage(IMediaObject object) {
		mediaObject = object;
	}

	/** Keeps the picture as JPEG bytes in thumbData. */
	public final void setThumbImage(Bitmap image) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.JPEG, 85, out);
		thumbData = out.toByteArray();
	}
}
