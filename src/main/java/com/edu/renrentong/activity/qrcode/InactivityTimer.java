/*
 * Closes the activity after INACTIVITY_DELAY_MS pass without a call to onActivity. The constructor
 * starts the countdown and onActivity restarts it; onPause stops it, and onResume restarts it only
 * if it was stopped. After shutdown, no call posts the finish task again.
 */
package com.edu.renrentong.activity.qrcode;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.edu.renrentong.util.LogUtil;

/**
 * 扫码页面长时间没有识别到内容时关闭页面（省电）：页面在前台时计时，每次识别到内容重新计时，
 * 离开前台时暂停。
 */
public final class InactivityTimer {

	/** 无操作多久后关闭页面 */
	public static final long INACTIVITY_DELAY_MS = 5 * 60 * 1000L;

	private final Activity activity;
	/**
	 * Bound to the main Looper, so the finish runs on the UI thread whichever thread calls in.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean running;
	private boolean shutdown;

	private final Runnable finishTask = new Runnable() {
		@Override
		public void run() {
			LogUtil.i("扫码页面长时间无操作，关闭");
			activity.finish();
		}
	};

	public InactivityTimer(Activity activity) {
		this.activity = activity;
		onActivity();
	}

	/**
	 * 有了一次操作（识别到内容），重新计时
	 */
	public synchronized void onActivity() {
		handler.removeCallbacks(finishTask);
		if (!shutdown) {
			running = true;
			handler.postDelayed(finishTask, INACTIVITY_DELAY_MS);
		}
	}

	public synchronized void onPause() {
		running = false;
		handler.removeCallbacks(finishTask);
	}

	public synchronized void onResume() {
		if (!running) {
			onActivity();
		}
	}

	/**
	 * 页面销毁时调用，之后不再计时
	 */
	public synchronized void shutdown() {
		shutdown = true;
		running = false;
		handler.removeCallbacks(finishTask);
	}
}
