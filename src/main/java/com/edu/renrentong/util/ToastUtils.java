/*
 * Shows a short toast, and returns without showing anything when either the context or the text is
 * null.
 */
package com.edu.renrentong.util;

import android.content.Context;
import android.widget.Toast;

/**
 * 短时提示
 */
public class ToastUtils {

	/**
	 * 显示一条短提示；context 为 null 时不显示
	 */
	public static void show(Context context, CharSequence text) {
		if (context == null || text == null) {
			return;
		}
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}
