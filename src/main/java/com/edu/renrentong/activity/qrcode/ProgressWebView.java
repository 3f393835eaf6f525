/*
 * Adds nothing of its own: both constructors only pass their arguments through, so layouts can
 * name it as its own view type.
 */
package com.edu.renrentong.activity.qrcode;

import android.content.Context;
import android.util.AttributeSet;

import com.valrivel.common.widget.webview.PBWebView;

/**
 * 扫描结果页的 WebView：顶部带加载进度条，JavaScript 与 DOM 存储已打开，链接在本视图内打开
 * （见 PBWebView）。
 */
public class ProgressWebView extends PBWebView {

	public ProgressWebView(Context context) {
		super(context);
	}

	public ProgressWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
