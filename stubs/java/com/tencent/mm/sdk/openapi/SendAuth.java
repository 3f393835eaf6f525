/*
 * Plain stand-in for the WeChat SDK's SendAuth (com.tencent.mm.sdk.openapi), which no registry
 * serves: the sign-in request to the WeChat app and its reply (which carries the auth code in
 * token). With the stand-in IWXAPI no reply ever comes.
 */
package com.tencent.mm.sdk.openapi;

public final class SendAuth {

	/** The kind of a sign-in request and reply. */
	private static final int TYPE = 1;

	private SendAuth() {
	}

	public static class Req extends BaseReq {
		public String scope;
		public String state;

		@Override
		public int getType() {
			return TYPE;
		}
	}

	public static class Resp extends BaseResp {
		/** The auth code to exchange for the user's openid. */
		public String token;

		@Override
		public int getType() {
			return TYPE;
		}
	}
}
