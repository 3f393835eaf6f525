/*
 * Callback contract a web view uses to report page start and finish, resource loads, load errors,
 * the page title and load progress, and to ask whether a URL navigation should be handled by the
 * listener instead, through the boolean result.
 */
package com.valrivel.common.widget.webview;

import android.graphics.Bitmap;
import android.webkit.WebView;

/**
 * 网页加载状态监听: what a PBWebView reports while it loads a page.
 */
public interface WebStatuListener {

    void onPageStarted(WebView view, String url, Bitmap favicon);

    void onPageFinished(WebView view, String url);

    void onLoadResource(WebView view, String url);

    boolean shouldOverrideUrlLoading(WebView view, String url);

    void onRecevieError(WebView view, int errorCode, String description, String failingUrl);

    void onReceivedTitle(String title);

    void onProgressChanged(int newProgress);
}
