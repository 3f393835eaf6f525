/*
 * Gets a drawable by resource id through ContextCompat, so callers use one call on every API
 * level.
 */
package com.edu.renrentong.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

/**
 * 读取资源
 */
public class ResourceReader {

	/**
	 * 按 id 取图片资源（按当前主题）
	 */
	public static Drawable readDrawable(Context context, int resId) {
		return ContextCompat.getDrawable(context, resId);
	}
}
