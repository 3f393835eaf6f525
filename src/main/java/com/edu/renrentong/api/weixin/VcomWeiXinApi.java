/*
 * Shares a web page through the WeChat client, either to one chat or to the timeline, using a
 * process-wide instance registered once with WXManager.APP_ID. Sending first checks that the
 * client is installed, then builds a webpage message with an optional square thumbnail from a
 * local file, and hands the request to the client.
 */
package com.edu.renrentong.api.weixin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.Toast;

import com.edu.renrentong.wxapi.WXManager;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

/**
 * 分享网页到微信好友或朋友圈（由微信客户端完成）。
 */
public class VcomWeiXinApi {

	/**
	 * Edge length in pixels of the square thumbnail attached to a share.
	 */
	private static final int THUMB_SIZE = 100;

	private static VcomWeiXinApi instance;

	private final Context context;
	private final IWXAPI api;

	private VcomWeiXinApi(Context context) {
		// Only the application context is kept, so the long-lived singleton does not hold the
		// caller's Activity.
		this.context = context.getApplicationContext();
		api = WXAPIFactory.createWXAPI(this.context, WXManager.APP_ID, false);
		// Registration happens once, when the single instance is created.
		api.registerApp(WXManager.APP_ID);
	}

	/**
	 * Synchronized so that concurrent first calls create only one instance. Later calls ignore
	 * their context argument.
	 */
	public static synchronized VcomWeiXinApi getInstance(Context context) {
		if (instance == null) {
			instance = new VcomWeiXinApi(context);
		}
		return instance;
	}

	/**
	 * @param isTimeline true 分享到朋友圈，false 分享给好友
	 */
	public void sendUrl(String title, String url, String thumbPath, boolean isTimeline) {
		// Without the client installed, the user sees a toast and nothing is sent.
		if (!api.isWXAppInstalled()) {
			Toast.makeText(context, "您还未安装微信客户端", Toast.LENGTH_SHORT).show();
			return;
		}
		WXWebpageObject page = new WXWebpageObject();
		page.webpageUrl = url;
		WXMediaMessage msg = new WXMediaMessage(page);
		msg.title = title;
		// thumbPath is the cover picture in the image cache, or "" when it is not there
		Bitmap cover = BitmapFactory.decodeFile(thumbPath);
		if (cover != null) {
			// The cover is stretched to 100×100 whatever its aspect ratio.
			msg.setThumbImage(Bitmap.createScaledBitmap(cover, THUMB_SIZE, THUMB_SIZE, true));
		}
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.message = msg;
		// isTimeline picks the scene: true posts to the timeline, false sends to a single chat.
		req.scene = isTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
		api.sendReq(req);
	}
}
