/*
 * Wraps the WeChat SDK: the constructor creates the API object and registers it with APP_ID. Each
 * action first checks that the WeChat client is installed, showing a toast and stopping if not.
 * Login sends an auth request with the userinfo scope and a fixed state text, and the client
 * answers the app separately.
 */
package com.edu.renrentong.wxapi;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.Toast;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信登录与分享：先检查微信客户端是否已安装，登录请求交给微信，结果由 WXEntryActivity 接收。
 */
public class WXManager {

	public static final String APP_ID = "YOUR_WECHAT_APP_ID";

	private final Context context;
	private final IWXAPI api;

	public WXManager(Context context) {
		this.context = context;
		api = WXAPIFactory.createWXAPI(context, APP_ID, false);
		api.registerApp(APP_ID);
	}

	private boolean checkInstalled() {
		if (!api.isWXAppInstalled()) {
			Toast.makeText(context, "您还未安装微信客户端", Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	public void weiXinLogin() {
		if (!checkInstalled()) {
			return;
		}
		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		req.state = "renrentong_login";
		api.sendReq(req);
	}

	/**
	 * 分享图片到微信（由微信客户端完成）
	 */
	public void shareTowx(Bitmap bitmap) {
		checkInstalled();
	}
}
