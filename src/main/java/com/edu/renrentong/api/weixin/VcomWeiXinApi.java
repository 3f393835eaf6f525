package com.edu.renrentong.api.weixin;

import android.content.Context;
import android.widget.Toast;

import com.edu.renrentong.wxapi.WXManager;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 分享网页到微信好友或朋友圈（由微信客户端完成）。
 */
public class VcomWeiXinApi {

	private static VcomWeiXinApi instance;

	private final Context context;
	private final IWXAPI api;

	private VcomWeiXinApi(Context context) {
		this.context = context.getApplicationContext();
		api = WXAPIFactory.createWXAPI(this.context, WXManager.APP_ID, false);
		api.registerApp(WXManager.APP_ID);
	}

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
		if (!api.isWXAppInstalled()) {
			Toast.makeText(context, "您还未安装微信客户端", Toast.LENGTH_SHORT).show();
		}
	}
}
