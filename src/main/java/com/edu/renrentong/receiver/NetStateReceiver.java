/*
 * Reacts only to the connectivity-change action. When the active network is available, it asks the
 * push connection singleton to reconnect, and that singleton ignores the call if it is already
 * open or connected recently.
 */
package com.edu.renrentong.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.edu.renrentong.service.business.MsgPushServiceChangLianJieBusiness;

/**
 * 网络状态监听：网络可用时让推送长连接重连（已连接时不处理）
 */
public class NetStateReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
			return;
		}
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing system service is treated the same as having no network.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info != null && info.isAvailable()) {
			MsgPushServiceChangLianJieBusiness.getInstance().onNetworkAvailable(context);
		}
	}
}
