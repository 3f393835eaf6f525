/*
 * Data holder for one notification's icons, text, target activity and intent; the constructor
 * stamps when with the current epoch milliseconds.
 */
package com.edu.renrentong.entity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

public class NotifyItem {
	public int smailIcon;
	public String title;
	public String content;
	public long when;
	public Class<? extends Activity> targetClazz;
	public String sessionId;
	public Bitmap largeIcon;
	public Intent localIntent;
	public int checkedId;

	public NotifyItem() {
		when = System.currentTimeMillis();
	}
}
