/*
 * Starts the push connection for a logged-in user. It registers a network-change receiver for each
 * new application context, then asks the connection singleton to connect, which does nothing when
 * the current connection still matches.
 */
package com.edu.renrentong.service.business;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.edu.renrentong.receiver.NetStateReceiver;
import com.edu.renrentong.util.LogUtil;
import com.edu.renrentong.util.ProcessUtil;

/**
 * 推送服务：登录后由收信页面（每次 onResume）启动，保持一条推送长连接
 * （MsgPushServiceChangLianJieBusiness），并在网络恢复时重连。
 */
public class MsgPushServiceServiceBusiness {

	private static MsgPushServiceServiceBusiness instance;

	/** 已注册网络监听的应用 */
	private Context netReceiverContext;

	private MsgPushServiceServiceBusiness() {
	}

	public static synchronized MsgPushServiceServiceBusiness getInstance() {
		if (instance == null) {
			instance = new MsgPushServiceServiceBusiness();
		}
		return instance;
	}

	/**
	 * 启动（或保持）推送长连接；已连接时不重复连接。没有登录用户时不启动。
	 *
	 * @param from 调用的页面，记入日志
	 */
	public synchronized void startMsgPushService(Context context, String from) {
		LogUtil.d(from + "：启动推送服务");
		if (ProcessUtil.getUser(context) == null) {
			return;
		}
		Context app = context.getApplicationContext();
		// Registers only when the application context differs from the last one, so repeated calls
		// do not stack receivers.
		if (netReceiverContext != app) {
			app.registerReceiver(new NetStateReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
			netReceiverContext = app;
		}
		MsgPushServiceChangLianJieBusiness.getInstance().connect(app);
	}
}
