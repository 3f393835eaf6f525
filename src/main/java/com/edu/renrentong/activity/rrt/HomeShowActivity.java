/*
 * Shows a web page and gives its scripts this activity as "android". The getters return the user
 * id, a fixed role, the device id and the stored login name, and openZxing starts ZbarActivity for
 * a result. When the scan returns text, onActivityResult passes it to the page by calling its
 * giveMsg function. Page load events drive the progress dialog and the title.
 */
package com.edu.renrentong.activity.rrt;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.TextView;

import com.edu.renrentong.R;
import com.edu.renrentong.activity.base.BaseActivity;
import com.edu.renrentong.activity.qrcode.ZbarActivity;
import com.edu.renrentong.entity.User;
import com.edu.renrentong.util.DeviceUtil;
import com.edu.renrentong.util.PreferencesUtils;
import com.edu.renrentong.util.ProcessUtil;
import com.valrivel.common.widget.webview.PBWebView;
import com.valrivel.common.widget.webview.WebStatuListener;

import org.json.JSONObject;

/**
 * 门户（HomePageActivity）里点开的链接页：加载 "url"，页内链接在本页打开，返回键先后退网页历史。
 * 页面可用的 JS 对象 "android" 与门户页相同：getUserId_2、getType、getPhoneId、getPhoneAcoount、
 * openZxing（扫码结果以 javascript:giveMsg("...") 交回页面）。
 */
public class HomeShowActivity extends BaseActivity implements WebStatuListener {

	/**
	 * Request code that matches the scan result in onActivityResult.
	 */
	private static final int REQ_SCAN = 66;

	private PBWebView mWebView;
	private User user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_common_web);
		// Can be null, in which case getUserId_2 returns an empty string.
		user = ProcessUtil.getUser(this);
		showFanhui();
		mWebView = (PBWebView) findViewById(R.id.webview_layout);
		mWebView.setStatusListener(this);
		// Registered before loadUrl, so the first page's scripts already see it.
		mWebView.addJavascriptInterface(this, "android");
		String url = getIntent().getStringExtra("url");
		if (!TextUtils.isEmpty(url)) {
			mWebView.loadUrl(url);
		}
	}

	@JavascriptInterface
	public String getUserId_2() {
		return user == null ? "" : user.getUserId();
	}

	@JavascriptInterface
	public String getType() {
		// Every page opened here is told the role is teacher.
		return "teacher";
	}

	@JavascriptInterface
	public String getPhoneId() {
		return DeviceUtil.getId(this);
	}

	@JavascriptInterface
	public String getPhoneAcoount() {
		return PreferencesUtils.getString(this, "login_name");
	}

	@JavascriptInterface
	public void openZxing() {
		// Called from the page's script; the scan result comes back through onActivityResult.
		startActivityForResult(new Intent(this, ZbarActivity.class), REQ_SCAN);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled scan returns no Intent, so nothing is sent to the page.
		if (requestCode == REQ_SCAN && data != null && data.getStringExtra("data") != null) {
			// JSONObject.quote escapes quotes and backslashes so the text becomes one JavaScript
			// string literal, e.g. a"b becomes "a\"b".
			mWebView.loadUrl("javascript:giveMsg(" + JSONObject.quote(data.getStringExtra("data")) + ")");
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back walks the page history first, and leaves the screen only when there is no earlier
		// page.
		if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
			mWebView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mWebView.destroy();
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		// Shown only if not already showing, so several page starts in a row open just one dialog.
		if (pd == null || !pd.isShowing()) {
			showPD("加载中");
		}
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		dismissPD();
	}

	@Override
	public void onLoadResource(WebView view, String url) {
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Returning false lets the WebView load every link itself.
		return false;
	}

	@Override
	public void onRecevieError(WebView view, int errorCode, String description, String failingUrl) {
		dismissPD();
		showToast(R.string.net_invalid);
	}

	@Override
	public void onReceivedTitle(String title) {
		((TextView) findViewById(R.id.title)).setText(title);
	}

	@Override
	public void onProgressChanged(int newProgress) {
	}
}
