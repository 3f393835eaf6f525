/*
 * Adds a horizontal ProgressBar as a child view of the WebView and installs its own WebViewClient
 * and WebChromeClient. Both are inner classes that move that bar and then pass each event on to
 * the optional listener. The chrome client shows and advances the bar from progress updates; the
 * page client hides it when the page finishes or fails. The listener is read at each callback, so
 * it can be set or changed at any time.
 */
package com.valrivel.common.widget.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

/**
 * 带进度条的WebView: a thin horizontal progress bar along the top edge shows the loading progress
 * and hides when the page is loaded. Page events are reported to the WebStatuListener set with
 * {@link #setStatusListener}.
 */
public class PBWebView extends WebView {

    private static final int PROGRESS_HEIGHT_DP = 3;

    private ProgressBar progressBar;

    private WebStatuListener statusListener;

    public PBWebView(Context context) {
        super(context);
        init(context);
    }

    public PBWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PBWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @SuppressWarnings("deprecation")
    private void init(Context context) {
        // The horizontal style makes a determinate bar instead of the default spinner.
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // The height in pixels follows the screen density and is truncated: at density 1.5, 3 dp
        // gives 4.5 and so 4 px.
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, PROGRESS_HEIGHT_DP,
                context.getResources().getDisplayMetrics());
        // WebView lays out its children with AbsoluteLayout parameters; x and y of 0 pin the bar
        // to the top-left, spanning the full width.
        progressBar.setLayoutParams(new AbsoluteLayout.LayoutParams(LayoutParams.MATCH_PARENT, height, 0, 0));
        // Matches the 0 to 100 range of WebChromeClient progress.
        progressBar.setMax(100);
        progressBar.setVisibility(View.GONE);
        addView(progressBar);

        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Together these lay the page out at the width its viewport asks for and zoom it out so
        // the whole width fits.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);

        // Setting another client from outside replaces these, and then the bar and the listener
        // stop getting those events.
        setWebViewClient(new StatusWebViewClient());
        setWebChromeClient(new ProgressChromeClient());
    }

    public void setStatusListener(WebStatuListener listener) {
        this.statusListener = listener;
    }

    private void showProgress(int newProgress) {
        // At 100 or above the bar hides; below that the bar is made visible only if it is not
        // already, and then its progress is set.
        if (newProgress >= 100) {
            progressBar.setVisibility(View.GONE);
        } else {
            if (progressBar.getVisibility() != View.VISIBLE) {
                progressBar.setVisibility(View.VISIBLE);
            }
            progressBar.setProgress(newProgress);
        }
    }

    private class StatusWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            if (statusListener != null) {
                statusListener.onPageStarted(view, url, favicon);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            progressBar.setVisibility(View.GONE);
            if (statusListener != null) {
                statusListener.onPageFinished(view, url);
            }
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
            if (statusListener != null) {
                statusListener.onLoadResource(view, url);
            }
        }

        @Override
        @SuppressWarnings("deprecation")
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (statusListener != null) {
                // With a listener set, its answer alone decides: true keeps the WebView from
                // loading the URL.
                return statusListener.shouldOverrideUrlLoading(view, url);
            }
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // A failed load also hides the bar, so it is not left on screen.
            progressBar.setVisibility(View.GONE);
            if (statusListener != null) {
                statusListener.onRecevieError(view, errorCode, description, failingUrl);
            }
        }
    }

    /**
     * Shows the progress and reports progress and title. A screen that sets a WebChromeClient of
     * its own replaces this one.
     */
    private class ProgressChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            showProgress(newProgress);
            if (statusListener != null) {
                statusListener.onProgressChanged(newProgress);
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            if (statusListener != null) {
                statusListener.onReceivedTitle(title);
            }
        }
    }
}
