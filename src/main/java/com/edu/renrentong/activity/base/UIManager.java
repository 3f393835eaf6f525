/*
 * Process-wide singleton list of open activities. BaseActivity adds each instance on create and
 * removes it on destroy, and the synchronized methods guard the list across threads. clearProcess
 * finishes every listed activity except the caller and closes the user's database; exit then also
 * finishes the caller and kills the process.
 */
package com.edu.renrentong.activity.base;

import android.app.Activity;
import android.content.Context;

import com.edu.renrentong.database.DBO;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录打开的界面，用于注销、切换账号时一次关闭，或退出程序。
 */
public class UIManager {

	private static final UIManager instance = new UIManager();

	private final List<Activity> activities = new ArrayList<Activity>();

	private UIManager() {
	}

	public static UIManager getInstance() {
		return instance;
	}

	public synchronized void addActivity(Activity activity) {
		// Adding the same activity twice leaves one entry.
		if (!activities.contains(activity)) {
			activities.add(activity);
		}
	}

	public synchronized void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	/**
	 * 关闭所有记录的界面（调用者自己除外），并关闭当前用户的数据库，下次使用时打开新用户的
	 */
	public synchronized void clearProcess(Context context) {
		// The loop works on a copy, so nothing that changes the real list can disturb the
		// iteration.
		for (Activity activity : new ArrayList<Activity>(activities)) {
			// Identity comparison skips the caller when it is the Activity passed as context;
			// activities already finishing are left alone.
			if (activity != context && !activity.isFinishing()) {
				activity.finish();
			}
		}
		// The caller is dropped from the list as well, even though it stays open; its later
		// removeActivity then finds nothing to remove.
		activities.clear();
		DBO.getInstance(context).closeDb(context);
	}

	/**
	 * 关闭所有界面并结束进程
	 */
	public void exit(Context context) {
		clearProcess(context);
		if (context instanceof Activity) {
			((Activity) context).finish();
		}
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
