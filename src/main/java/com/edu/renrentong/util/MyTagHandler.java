package com.edu.renrentong.util;

import android.content.Context;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;

import org.xml.sax.XMLReader;

import java.util.Locale;

/**
 * Html.fromHtml 不认识的标签：表格按行换行、单元格之间空格，hr 换行，strike/del/s 加删除线
 */
public class MyTagHandler implements Html.TagHandler {

	private int strikeStart = -1;

	/**
	 * @param context 调用方的界面（标签处理不需要资源）
	 */
	public MyTagHandler(Context context) {
	}

	@Override
	public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
		String t = tag.toLowerCase(Locale.ROOT);
		if ("hr".equals(t)) {
			if (opening) {
				appendNewLine(output);
			}
		} else if ("table".equals(t) || "tr".equals(t)) {
			if (!opening) {
				appendNewLine(output);
			}
		} else if ("td".equals(t) || "th".equals(t)) {
			if (!opening) {
				output.append(' ');
			}
		} else if ("strike".equals(t) || "del".equals(t) || "s".equals(t)) {
			if (opening) {
				strikeStart = output.length();
			} else if (strikeStart >= 0 && strikeStart < output.length()) {
				output.setSpan(new StrikethroughSpan(), strikeStart, output.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				strikeStart = -1;
			}
		}
	}

	private static void appendNewLine(Editable output) {
		if (output.length() > 0 && output.charAt(output.length() - 1) != '\n') {
			output.append('\n');
		}
	}
}
