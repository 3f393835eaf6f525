/*
 * Handler holding only a weak reference to its activity, so queued messages don't keep a finished
 * activity reachable.
 */
package com.edu.renrentong.activity.base;

import android.app.Activity;
import android.os.Handler;

import java.lang.ref.WeakReference;

public class UIHandler extends Handler {
	private WeakReference<Activity> mact;

	public UIHandler(Activity act) {
		mact = new WeakReference<Activity>(act);
	}
}
