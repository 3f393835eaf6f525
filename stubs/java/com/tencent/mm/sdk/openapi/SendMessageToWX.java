/*
 * Plain stand-in for the WeChat SDK's SendMessageToWX (com.tencent.mm.sdk.openapi), which no
 * registry serves: the share request to the WeChat app, to a chat or to Moments. With the stand-in
 * IWXAPI it is never sent (sendReq is false).
 */
package com.tencent.mm.sdk.openapi;

public final class SendMessageToWX {

	private SendMessageToWX() {
	}

	public static class Req extends BaseReq {
		/** To a friend's chat. */
		public static final int WXSceneSession = 0;
		/** To Moments (朋友圈). */
		public static final int WXSceneTimeline = 1;

		public WXMediaMessage message;
		public int scene;

		@Override
		public int getType() {
			return 2;
		}
	}
}
