/*
 * Plain stand-in for the QQ SDK's QQToken (com.tencent.connect.auth), which no registry serves.
 * What Tencent.getQQToken returns and UserInfo takes; it holds the app id and never a sign-in.
 */
package com.tencent.connect.auth;

public class QQToken {
	final String appId;

	public QQToken(String appId) {
		this.appId = appId;
	}
}
