/*
 * Plain stand-in for the QQ SDK's Tencent entry point (com.tencent.tauth), which no registry
 * serves. The QQ service is not rebuilt: this stand-in behaves as on a device without QQ. There is
 * never a session, login and shareToQQ report at once through IUiListener.onError that QQ is not
 * installed, and no QQ reply ever arrives for onActivityResultData. Nobody is ever signed in.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.connect.auth.QQToken;

public class Tencent {

	/** Error code given with the "QQ is not installed" error. */
	private static final int ERROR_QQ_NOT_INSTALLED = -1;
	private static final String QQ_NOT_INSTALLED = "QQ未安装";

	private final QQToken token;

	private Tencent(String appId) {
		token = new QQToken(appId);
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	/** Always false: no one is signed in with QQ. */
	public boolean isSessionValid() {
		return false;
	}

	/** Reports at once through listener.onError that QQ is not installed. */
	public void login(Activity activity, String scope, IUiListener listener) {
		notInstalled(listener, "login");
	}

	/** Reports at once through listener.onError that QQ is not installed; nothing is shared. */
	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		notInstalled(listener, "shareToQQ");
	}

	/** The token of this instance; it never holds a sign-in. */
	public QQToken getQQToken() {
		return token;
	}

	/**
	 * Hands a QQ activity result to listener. No QQ screen is ever started here, so there is never
	 * a QQ reply to hand on: returns false and calls nothing.
	 */
	public static boolean onActivityResultData(int requestCode, int resultCode, Intent data,
			IUiListener listener) {
		return false;
	}

	private static void notInstalled(IUiListener listener, String call) {
		if (listener != null) {
			listener.onError(new UiError(ERROR_QQ_NOT_INSTALLED, QQ_NOT_INSTALLED,
					call + ": QQ is not installed on this device"));
		}
	}
}
