/*
 * Plain stand-in for the QQ SDK's UserInfo (com.tencent.connect), which no registry serves. The QQ
 * service is not rebuilt: as on a device without QQ, getUserInfo reports at once through
 * IUiListener.onError that QQ is not installed, and never hands out a profile.
 */
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class UserInfo {

	public UserInfo(Context context, QQToken token) {
	}

	public void getUserInfo(IUiListener listener) {
		if (listener != null) {
			listener.onError(new UiError(-1, "QQ未安装", "getUserInfo: QQ is not installed on this device"));
		}
	}
}
