/*
 * Turns codes such as [name] in text into ImageSpans of the drawable with that resource name,
 * scaled to the TextView's text size. Codes with no matching drawable stay as plain text.
 */
package com.edu.renrentong.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 带表情的文字
 */
public class StringUtils {

	/** 表情代码：方括号中的图片资源名，如 [smile] */
	private static final Pattern EMOTION = Pattern.compile("\\[([a-z0-9_]+)\\]");

	/**
	 * 把内容中的表情代码换成同名图片资源（drawable），图片高度与文字行高一致；
	 * 没有对应图片的代码保留原文字。
	 */
	public static CharSequence getEmotionContent(Context context, TextView tv, String content) {
		if (content == null) {
			return "";
		}
		SpannableString ss = new SpannableString(content);
		Matcher m = EMOTION.matcher(content);
		// The image height is 1.3 times the text size, so 20px text gives 26. Without a TextView,
		// the size is 0 and the drawable keeps its own height.
		int size = tv != null ? Math.round(tv.getTextSize() * 1.3f) : 0;
		while (m.find()) {
			// getIdentifier returns 0 when the package has no drawable of that name, and the loop
			// then leaves the code as text.
			int resId = context.getResources().getIdentifier(m.group(1), "drawable",
					context.getPackageName());
			if (resId == 0) {
				continue;
			}
			Drawable d = ContextCompat.getDrawable(context, resId);
			if (d == null) {
				continue;
			}
			int h = size > 0 ? size : d.getIntrinsicHeight();
			// The width keeps the drawable's aspect ratio: at height 26, a 60×40 image gets
			// 26*60/40 = 39. With no intrinsic height it is drawn as a square.
			int w = d.getIntrinsicHeight() > 0 ? h * d.getIntrinsicWidth() / d.getIntrinsicHeight() : h;
			d.setBounds(0, 0, w, h);
			ss.setSpan(new ImageSpan(d, ImageSpan.ALIGN_BOTTOM), m.start(), m.end(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return ss;
	}
}
