/*
 * Owns the single push WebSocket client and the state that decides whether it should exist.
 * connect, disconnect, onNetworkAvailable, the close callback and the reconnect task all lock the
 * singleton, so socketClient, connectedUrl, context and keepConnected change together. Each client
 * checks that it is still the current one before dispatching frames or scheduling a reconnect, so
 * callbacks from a replaced client do nothing. Frames go to one daemon worker thread, and
 * reconnects are timed on a second daemon thread.
 */
package com.edu.renrentong.service.business;

import android.content.Context;
import android.text.TextUtils;

import com.edu.renrentong.business.message.MessageDispather;
import com.edu.renrentong.entity.User;
import com.edu.renrentong.util.DeviceUtil;
import com.edu.renrentong.util.Init;
import com.edu.renrentong.util.LogUtil;
import com.edu.renrentong.util.ProcessUtil;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.exceptions.WebsocketNotConnectedException;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONObject;

import java.net.URI;
import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * 推送长连接：与 Init.SERVICE_CHANGELIANJIE_IP（ws:// 地址，来自 Domain.lp_url）之间的 WebSocket 连接，
 * 地址中以 user_id 标明当前用户。
 * <p>
 * 收到的每个文本帧按顺序在工作线程中交给 MessageDispather（各消息处理中有同步网络请求）；
 * 处理后的 ack 经 getSocketClient().send 发回。连接每 Init.changLianJiePingShiJian 发一次 ping，
 * 无回应即断开；连接断开后隔 Init.changLianJieFuWuQiYingDaShiJian 重连，直到用户退出
 * （下一次 connect 时没有登录用户）。
 */
public class MsgPushServiceChangLianJieBusiness {

	private static MsgPushServiceChangLianJieBusiness instance;

	/** 处理收到的推送：一个线程，按到达顺序 */
	private final ExecutorService dispatchExecutor = Executors.newSingleThreadExecutor(daemon("push-dispatch"));

	/** 重连计时 */
	private final ScheduledExecutorService reconnectTimer = Executors.newSingleThreadScheduledExecutor(daemon("push-reconnect"));

	private Context context;
	private PushSocketClient socketClient;
	private String connectedUrl;
	/** 是否要保持连接（断开后重连） */
	private boolean keepConnected;
	/** 最近一次发起连接的时间 */
	private long lastConnectTime;

	private MsgPushServiceChangLianJieBusiness() {
	}

	public static synchronized MsgPushServiceChangLianJieBusiness getInstance() {
		if (instance == null) {
			instance = new MsgPushServiceChangLianJieBusiness();
		}
		return instance;
	}

	/**
	 * 建立（或保持）当前用户的连接。已有同一地址、同一用户的连接（或正在连接）时什么也不做；
	 * 用户或地址变了则关闭旧连接重新连接；没有登录用户时关闭连接。
	 */
	public synchronized void connect(Context ctx) {
		Context app = ctx.getApplicationContext();
		String url = buildUrl(app);
		if (url == null) {
			disconnect();
			return;
		}
		keepConnected = true;
		// Reuse requires the same application context, the same URL and a client that is neither
		// closing nor closed. A client that is still connecting passes, so repeated calls during
		// the handshake do not open a second socket.
		if (socketClient != null && app == context && url.equals(connectedUrl) && !socketClient.isClosing()
				&& !socketClient.isClosed()) {
			return;
		}
		closeClient();
		context = app;
		connectedUrl = url;
		try {
			socketClient = new PushSocketClient(new URI(url));
			lastConnectTime = System.currentTimeMillis();
			LogUtil.d("推送长连接：连接 " + url);
			socketClient.connect();
		} catch (Exception e) {
			LogUtil.e("推送长连接地址错误：" + url);
			socketClient = null;
		}
	}

	/**
	 * 关闭连接，不再重连
	 */
	public synchronized void disconnect() {
		keepConnected = false;
		closeClient();
		connectedUrl = null;
	}

	/**
	 * 网络恢复：连接已断开时立即重连；刚发起过连接（Init.changLianJieNetBroadCoastNoProcessTime 之内）时不处理
	 */
	public synchronized void onNetworkAvailable(Context ctx) {
		if (!keepConnected || (socketClient != null && socketClient.isOpen())) {
			return;
		}
		// Debounces broadcasts. If the window were 5000 ms, a broadcast 2000 ms after the last
		// attempt would return here and let that attempt finish.
		if (System.currentTimeMillis() - lastConnectTime < Init.changLianJieNetBroadCoastNoProcessTime) {
			return;
		}
		// Detaching the stale client first stops its late close callback from scheduling a second
		// reconnect. It also defeats connect's reuse check, which would otherwise keep a client
		// that is still connecting.
		closeClient();
		connect(ctx);
	}

	/**
	 * 当前连接（用于发送 ack）；未连接时 send 只记日志
	 */
	public synchronized WebSocketClient getSocketClient() {
		if (socketClient == null) {
			// 尚未连接：返回一个未连接的客户端，发送的内容被丢弃（服务器会重发未确认的推送）
			try {
				return new PushSocketClient(new URI("ws://localhost"));
			} catch (Exception e) {
				return null;
			}
		}
		return socketClient;
	}

	/**
	 * 连接地址：长连接地址加 user_id（及设备号、客户端类型）；没有登录用户或地址时为 null
	 */
	private String buildUrl(Context app) {
		User user = ProcessUtil.getUser(app);
		if (user == null || TextUtils.isEmpty(user.getUserId())) {
			return null;
		}
		// A base URL set in Init takes precedence, and the user's Domain lp_url is the fallback.
		String base = Init.getInstance().getCHANGLIANGJIE_BASE_URL();
		if (TextUtils.isEmpty(base) && user.getDomain() != null) {
			base = user.getDomain().getLp_url();
		}
		if (TextUtils.isEmpty(base)) {
			return null;
		}
		try {
			// A base without '?' gets "?user_id=…", while one already containing '?' gets
			// "&user_id=…". An encoding failure yields null, and connect then disconnects.
			return base + (base.contains("?") ? "&" : "?") + "user_id=" + URLEncoder.encode(user.getUserId(), "UTF-8")
					+ "&device_identifier=" + URLEncoder.encode(DeviceUtil.getId(app), "UTF-8")
					+ "&client_type=" + Init.clientType;
		} catch (Exception e) {
			return null;
		}
	}

	private void closeClient() {
		if (socketClient != null) {
			PushSocketClient old = socketClient;
			// Clearing the field before close means the old client's onClose sees it is no longer
			// current and schedules no reconnect.
			socketClient = null;
			try {
				old.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 连接断开：仍需保持连接且断开的是当前连接时，稍后重连
	 */
	private synchronized void onClientClosed(final PushSocketClient client) {
		// Ignores closes after disconnect and closes of replaced clients, so only the current
		// client can schedule a reconnect.
		if (!keepConnected || client != socketClient) {
			return;
		}
		reconnectTimer.schedule(new Runnable() {
			@Override
			public void run() {
				synchronized (MsgPushServiceChangLianJieBusiness.this) {
					// The state is rechecked under the lock when the timer fires. Any connect,
					// disconnect or network reconnect in the meantime changes socketClient or
					// keepConnected and cancels this attempt. Nulling the field first keeps
					// connect from closing the dead client again.
					if (keepConnected && client == socketClient && context != null) {
						socketClient = null;
						connect(context);
					}
				}
			}
		}, Init.changLianJieFuWuQiYingDaShiJian, TimeUnit.MILLISECONDS);
	}

	private void dispatch(final Context ctx, final String frame) {
		dispatchExecutor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					// Parse and dispatch failures are caught and logged per frame, so the single
					// worker goes straight on to the next frame.
					new MessageDispather(ctx, new JSONObject(frame)).dispath();
				} catch (Exception e) {
					LogUtil.e("推送消息无法处理：" + frame);
				}
			}
		});
	}

	private static ThreadFactory daemon(final String name) {
		return new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, name);
				t.setDaemon(true);
				return t;
			}
		};
	}

	/**
	 * 一条 WebSocket 连接
	 */
	private class PushSocketClient extends WebSocketClient {

		PushSocketClient(URI uri) {
			// The connect timeout comes from Init. The ping interval is divided by 1000 because
			// setConnectionLostTimeout takes seconds; for example, 30000 becomes 30.
			super(uri, new Draft_6455(), null, Init.changLianJieCreateConnectThreadTimeOut);
			setConnectionLostTimeout(Init.changLianJiePingShiJian / 1000);
		}

		@Override
		public void onOpen(ServerHandshake handshake) {
			LogUtil.d("推送长连接已建立");
		}

		@Override
		public void onMessage(String frame) {
			Context ctx;
			synchronized (MsgPushServiceChangLianJieBusiness.this) {
				// Frames from a replaced client are dropped. The context is read under the lock,
				// and the dispatch is queued outside it.
				if (this != socketClient) {
					return;
				}
				ctx = context;
			}
			dispatch(ctx, frame);
		}

		@Override
		public void onClose(int code, String reason, boolean remote) {
			LogUtil.d("推送长连接已断开：" + code + " " + reason);
			onClientClosed(this);
		}

		@Override
		public void onError(Exception ex) {
			LogUtil.e("推送长连接出错：" + ex);
		}

		@Override
		public void send(String text) {
			// Sending on an unconnected socket is logged rather than thrown, so callers can send
			// acks without checking the state first.
			try {
				super.send(text);
			} catch (WebsocketNotConnectedException e) {
				LogUtil.e("推送长连接未连接，未发送：" + text);
			}
		}
	}
}
