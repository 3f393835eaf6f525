/*
 * Hosts a WebView that loads the user's home page from their domain and hands every link the page
 * follows to HomeShowActivity. It exposes its @JavascriptInterface methods to the page so the page
 * can read user and device data, start the code scanner and launch another app. A scan result
 * comes back through onActivityResult and is passed to the page's giveMsg function. The back key
 * needs two presses within two seconds to end the process.
 */
package com.edu.renrentong.activity.rrt;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.edu.renrentong.R;
import com.edu.renrentong.activity.base.BaseActivity;
import com.edu.renrentong.activity.qrcode.ZbarActivity;
import com.edu.renrentong.entity.User;
import com.edu.renrentong.util.DeviceUtil;
import com.edu.renrentong.util.NetState;
import com.edu.renrentong.util.PreferencesUtils;
import com.edu.renrentong.util.ProcessUtil;
import com.edu.renrentong.util.ToastUtils;

import java.util.List;

import org.json.JSONObject;

public class HomePageActivity extends BaseActivity {
	private WebView mWebviewLayout;
	private TextView mTitle;
	private Context mContext;
	/**
	 * openApp looks for this package name; if it is not installed, the page in appurl is opened
	 * with ACTION_VIEW instead.
	 */
	private static final String appName = "com.yunke.yzj";
	private static final String appurl = "http://a.app.qq.com/o/simple.jsp?pkgname=com.yunke.yzj";
	private long exitTime;
	/**
	 * Appended directly to the domain's pls_url, so that URL must not end with a slash or the path
	 * gets a double slash.
	 */
	private String murl = "/php/zhijiaoyun/index.php/Home/Zhijiaoyun/index";
	private User user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_page);
		mContext = this;
		user = ProcessUtil.getUser(this);
		initView();
	}

	private void initView() {
		mWebviewLayout = (WebView) findViewById(R.id.webview_layout);
		WebSettings webSettings = mWebviewLayout.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setSupportZoom(true);
		// When online, use normal caching; when offline, serve cached content even if it is stale.
		if (NetState.getInstance().existCanUseNet(mContext)) {
			mWebviewLayout.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		} else {
			mWebviewLayout.getSettings().setCacheMode(
					WebSettings.LOAD_CACHE_ELSE_NETWORK);
		}
		mWebviewLayout.loadUrl(user.getDomain().getPls_url() + murl);

		mWebviewLayout.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                startAct(new Intent(HomePageActivity.this, HomeShowActivity.class)
                        .putExtra("url", url));
                return true;
            }
        });
		// Makes every @JavascriptInterface method below callable from the page as window.android.
		mWebviewLayout.addJavascriptInterface(this, "android");
		mWebviewLayout.setWebChromeClient(new WebChromeClient(){
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// showPD runs on each progress event below 75, and the dialog closes from 75 up;
				// for example, 50 shows it and 80 hides it.
				if (newProgress < 75) {
					showPD("加载中");
				} else {
					dismissPD();
				}
			}
		});
	}
	@JavascriptInterface
	public String getUserId_2() {
		return user.getUserId();
	}
	@JavascriptInterface
	public String getType() {
		// Always returns "teacher", whatever the user object holds.
		return "teacher";
	}
	@JavascriptInterface
	public String getPhoneId() {
		return DeviceUtil.getId(this);
	}

	@JavascriptInterface
	public void openZxing() {
		// The result comes back to onActivityResult, which does not check this request code.
		startActivityForResult(new Intent(this,
				ZbarActivity.class), 66);

	}
	@JavascriptInterface
	public void wxPay(String data) {
		
	}
	@JavascriptInterface
	public String getPhoneAcoount() {
		return PreferencesUtils.getString(this, "login_name");
	}
	@JavascriptInterface
	public void openApp(String data) {

		if (isPkgInstalled(appName)) {
				doStartApplicationWithPackageName(appName, data);
		} else {
			Uri uri = Uri.parse(appurl);
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(it);
		}

	}

	private boolean isPkgInstalled(String pkgName) {
		// Scans every installed package for an exact name match; a null list counts as not
		// installed.
		PackageManager packageManager = getPackageManager();
		List<PackageInfo> packages = packageManager
				.getInstalledPackages(0);
		if (packages != null) {
			for (int i = 0; i < packages.size(); i++) {
				PackageInfo packageInfo = packages.get(i);
				String pn = packageInfo.packageName;
				if (pkgName.equals(pn)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Finds the package's launcher activity and starts it explicitly, passing the token and a
	 * fixed "sid" of 1001.
	 */
	private void doStartApplicationWithPackageName(String packagename,
			String dates) {

		// 通过包名获取此APP详细信息，包括Activities、services、versioncode、name等等
		PackageInfo packageinfo = null;
		try {
			packageinfo = getPackageManager().getPackageInfo(packagename, 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// A NameNotFoundException leaves packageinfo null, so the method returns without launching
		// anything.
		if (packageinfo == null) {
			return;
		}

		Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);

		resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);

		resolveIntent.setPackage(packageinfo.packageName);

		List<ResolveInfo> resolveinfoList = getPackageManager()
				.queryIntentActivities(resolveIntent, 0);

		// Uses the first launcher activity the query returns.
		ResolveInfo resolveinfo = resolveinfoList.iterator().next();
		if (resolveinfo != null) {
			String packageName = resolveinfo.activityInfo.packageName;
			String className = resolveinfo.activityInfo.name;
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			ComponentName cn = new ComponentName(packageName, className);
			intent.setComponent(cn);
			intent.putExtra("token", dates);

		intent.putExtra("sid", 1001);
			startActivity(intent);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// destroy() comes last because the WebView cannot be used after it.
		mWebviewLayout.clearCache(true);
		mWebviewLayout.clearHistory();
		mWebviewLayout.removeAllViews();
		mWebviewLayout.destroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result carrying an Intent is forwarded, from any request. JSONObject.quote turns the
		// extra into a valid JS string literal, and a missing extra becomes the text "null"
		// through String.valueOf.
		if(data != null){
			String datas = data.getStringExtra("data");
			mWebviewLayout.loadUrl("javascript:giveMsg(" + JSONObject.quote(String.valueOf(datas)) + ")");
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The first press records the time and shows a toast; a second press within 2000 ms
		// finishes and kills the process. super is not called for back, so the default finish
		// never runs here.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			if ((System.currentTimeMillis() - exitTime) > 2000) // System.currentTimeMillis()无论何时调用，肯定大于2000
			{
				ToastUtils.show(getApplicationContext(),
						"再按一次退出程序");
				exitTime = System.currentTimeMillis();
			} else {
				finish();
				System.exit(0);
			}
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
}
