/*
 * Base for screens that host a PBWebView. Subclasses supply the layout id and the web view;
 * onCreate sets the layout, registers this activity as status listener and exposes the
 * UXinJSInterface bridge to page scripts. Each page start shows a progress dialog and arms a
 * one-shot Timer. Its task posts message 1 to mHandler, which on the main thread stops a page
 * still under 100% and shows the timeout dialog. Page finish or an image resource load cancels the
 * timer. mPaused keeps these reactions from running while the activity is paused.
 */
package com.edu.renrentong.activity.base;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.edu.renrentong.R;
import com.edu.renrentong.activity.WangShangZuoYeWebViewForActivity;
import com.edu.renrentong.activity.messages.WangShangZuoYeTab2Activity;
import com.edu.renrentong.business.web.WebBiz;
import com.edu.renrentong.config.Constants;
import com.edu.renrentong.util.DialogUtil;
import com.edu.renrentong.util.LogUtil;
import com.valrivel.common.utils.NetHelper;
import com.valrivel.common.widget.webview.PBWebView;
import com.valrivel.common.widget.webview.WebStatuListener;

import java.util.Timer;
import java.util.TimerTask;

/**
 * WebView基类
 * 
 * @ClassName: BaseWebActivity
 * 
 */
public abstract class BaseWebActivity extends BaseActivity implements WebStatuListener {

	/**
	 * Non-null while a dialog from showProgess is up. The null check there stops repeat calls from
	 * stacking dialogs, and dismissProgress resets it to null.
	 */
	public ProgressDialog progressDialog;
	// Web APP加载错误码
	private static final int ERROR_NO_NET = 1;
	/**
	 * onNetErrorAction maps codes 2, 3 and 4 to the service message and only code 1 to the
	 * no-network text.
	 */
	private static final int ERROR_SERVER_BUSY = 2;
	protected static final int ERROR_TIME_OUT = 3;
	protected static final int ERROR_AUTHOR_INVALID = 4;

	/**
	 * Delay in milliseconds, as passed to Timer.schedule, before a page still loading counts as
	 * timed out.
	 */
	private static final int PAGE_TIMEOUT = Constants.NET_TIME_OUT;

	/**
	 * Set in onPause and cleared in onResume. Page callbacks check it so a backgrounded screen
	 * neither opens dialogs nor re-arms the timer.
	 */
	private boolean mPaused;
	private AlertDialog mErrorAlertDialog;
	/**
	 * Replaced on every page start after the old one is cancelled and purged, so an earlier page's
	 * task cannot fire for a new page.
	 */
	private Timer mLoadingTimer;

	protected PBWebView pbWebView;

	/**
	 * 容器视图
	 * 
	 * @return
	 */
	protected abstract int setViewLayout();

	/**
	 * 创建相应的webview
	 * 
	 * @return
	 */
	protected abstract PBWebView instanceWebView();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		int resId = setViewLayout();
		setContentView(resId);

		pbWebView = instanceWebView();
		initWebViewListener(pbWebView);
	}

	@Override
	@TargetApi(11)
	protected void onPause() {
		dismissPD();
		super.onPause();
		if (pbWebView != null) {
			pbWebView.onPause();
		}
		mPaused = true;
	}

	@Override
	@TargetApi(11)
	protected void onResume() {
		super.onResume();
		if (pbWebView != null) {
			pbWebView.onResume();
		}
		mPaused = false;
	}

	@TargetApi(11)
	protected void onNetErrorAction(final int errorCOde) {
		// Pages call this through the script bridge, off the main thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dismissPD();
				// Only one error dialog shows at a time. While one is still visible, later errors,
				// such as a timeout after a load error, are dropped.
				if (mErrorAlertDialog == null || !mErrorAlertDialog.isShowing()) {
					// An unknown code leaves errorMsg empty, so the dialog shows only its title.
					String errorMsg = "";
					switch (errorCOde) {
					case ERROR_NO_NET:
						errorMsg = getString(R.string.net_invalid);
						break;
					case ERROR_SERVER_BUSY:
					case ERROR_TIME_OUT:
					case ERROR_AUTHOR_INVALID:
						errorMsg = getString(R.string.service_invalid);
						break;
					}
					// The only button finishes the activity. setCanceledOnTouchOutside(false)
					// stops a tap outside from closing the dialog without leaving.
					mErrorAlertDialog = new AlertDialog.Builder(BaseWebActivity.this, AlertDialog.THEME_HOLO_LIGHT)
							.setTitle(R.string.welcom_tip).setMessage(errorMsg)
							.setNegativeButton("返回", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int arg1) {
									dialog.dismiss();
									finish();
								}
							}).show();
					mErrorAlertDialog.setCanceledOnTouchOutside(false);
				}
			}
		});
	}

	protected void initWebViewListener(PBWebView pbWebView) {
		if (pbWebView != null) {
			// Subclasses overriding initWebViewListener must still register both, or the page
			// loses the bridge and the timeout handling.
			pbWebView.setStatusListener(this);
			pbWebView.addJavascriptInterface(new UXinJSInterface(), "UXinJSInterface");
		}
	}

	/**
	 * When true, onPageStarted still arms the timeout but skips the progress dialog; it stays set
	 * until setIsback(false).
	 */
	public boolean isback = false;

	public void setIsback(boolean isback) {
		this.isback = isback;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		LogUtil.i("onPageStarted->url: " + url);
		if (!mPaused) {
			// 是否后退
			if (!isback)
				showProgess();
			// 开启超时检测
			if (mLoadingTimer != null) {
				mLoadingTimer.cancel();
				mLoadingTimer.purge();
			}
			// The task runs on the Timer's own thread, which must not touch views, so it only
			// posts message 1 to mHandler.
			mLoadingTimer = new Timer();
			TimerTask ttask = new TimerTask() {

				@Override
				public void run() {
					Message msg = new Message();
					msg.what = 1;
					mHandler.sendMessage(msg);
				}
			};
			mLoadingTimer.schedule(ttask, PAGE_TIMEOUT);
		}
	}

	// The three below are also called through the script bridge, off the main thread.
	protected void showProgess() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Checking and assigning progressDialog inside the posted runnable keeps both on
				// the main thread, so two script calls cannot each create a dialog.
				if (progressDialog == null)
					progressDialog = showPD(R.string.waiting);
			}
		});
	}

	protected void showProgess(final String info) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (progressDialog == null)
					progressDialog = showPD(null, info, null);
			}
		});
	}

	protected void dismissProgress() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
			}
		});
	}

	/**
	 * Built with the no-argument constructor while the activity is created on the main thread, so
	 * handleMessage runs where WebView and dialog calls are allowed.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// 页面超时
				int progress = pbWebView.getProgress();
				LogUtil.d("定时器检测,当前ｗｅｂＶｉｅｗ加载进度:" + progress + "%");
				// If progress already reached 100 when the delay expires, nothing happens. Below
				// 100, loading is stopped and the timeout dialog shown.
				if (pbWebView.getProgress() < 100) {
					LogUtil.e("page loading timeout!");
					mLoadingTimer.cancel();
					mLoadingTimer.purge();
					// isFinishing avoids stopping loading and raising a dialog on an activity that
					// is already closing.
					if (!isFinishing()) {
						pbWebView.stopLoading();
						onNetErrorAction(ERROR_TIME_OUT);
					}
				}
				break;
			}
			super.handleMessage(msg);
		};
	};

	@Override
	public void onReceivedTitle(String title) {
	}

	@Override
	public void onProgressChanged(int newProgress) {
	}

	@Override
	public void onRecevieError(WebView paramAnonymousWebView, int errorCode, String description, String failingUrl) {
		LogUtil.e("error code: " + Integer.toString(errorCode) + "| Info: " + description);
		if (!mPaused) {
			dismissPD();
			String msg = getString(R.string.net_invalid);
			// The WebView error code does not choose the message; network availability does.
			// Connected maps to ERROR_SERVER_BUSY, offline to ERROR_NO_NET.
			if (NetHelper.isNetworkAvailable(BaseWebActivity.this.getContext())) {
				onNetErrorAction(ERROR_SERVER_BUSY);
			} else {
				onNetErrorAction(ERROR_NO_NET);
			}
		}
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		// 页面加载完成消除超时检测
		if (!mPaused) {
			// When a subclass returns true from userJSIntefrace, the page script owns the dialog
			// and must hide it through hideProgress.
			if (!userJSIntefrace()) {
				dismissProgress();
			}
			if (mLoadingTimer != null) {
				mLoadingTimer.cancel();
				mLoadingTimer.purge();
			}
			LogUtil.i("onPageFinished");
		}
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView weview, String url) {
		return false;
	}

	@Override
	public void onLoadResource(WebView view, String url) {
		// 开始加载图片时消除超时检测
		if (url.indexOf(".jpg") > 0 || url.indexOf(".png") > 0) {
			LogUtil.i("onLoadResource->start load pictrues...");
			if (!userJSIntefrace())
				dismissProgress();
			if (mLoadingTimer != null) {
				mLoadingTimer.cancel();
				mLoadingTimer.purge();
			}
		}
	}

	/**
	 * 如果想使用JS接口,并且不隐藏Progress,请重载该方法
	 * 
	 * @return
	 */
	protected boolean userJSIntefrace() {
		return false;
	}

	/**
	 * Bridge methods run on a WebView background thread. UI work goes through runOnUiThread,
	 * directly or via showProgess, dismissProgress and onNetErrorAction, while finish and
	 * startActivity are called directly.
	 */
	final class UXinJSInterface {

		@JavascriptInterface
		public void showProgress() {
			com.edu.renrentong.util.LogUtil.d("JS调用showProgress'");
			showProgess();
		}

		@JavascriptInterface
		public void showProgress(String info) {
			com.edu.renrentong.util.LogUtil.d("JS调用showProgress canshu'");
			showProgess(info);
		}

		@JavascriptInterface
		public void hideProgress() {
			com.edu.renrentong.util.LogUtil.d("JS调用hideProgress'");
			dismissProgress();
		}

		@JavascriptInterface
		public void alterViewShow() {
			com.edu.renrentong.util.LogUtil.d("JS调用alterViewShow'");
			onNetErrorAction(ERROR_TIME_OUT);
		}

		@JavascriptInterface
		public void AuthenticTimeout() {
			com.edu.renrentong.util.LogUtil.d("JS调用AuthenticTimeout'");
			// js接口返回错误状态时清除缓存的认证信息
			WebBiz weBiz = new WebBiz(getContext());
			weBiz.clearCacheAuthorInfo();
			onNetErrorAction(ERROR_AUTHOR_INVALID);
		}

		@JavascriptInterface
		public void selectPhoto(String area) {
			// 选择图片
			com.edu.renrentong.util.LogUtil.d("JS调用selectPhoto'");
			// The base onCropPhoto only stores area in the area field; subclasses override it to
			// act.
			onCropPhoto(area);
		}

		@JavascriptInterface
		public void showPicFromHtml(String imgPath) {
			// 显示图片
			com.edu.renrentong.util.LogUtil.d("JS调用showPicFromHtml");
			onShowPhoto(imgPath);
		}

		@JavascriptInterface
		public void showAlert(final String title) {
			// 显示对话框
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Opens a progress dialog through DialogUtil using title as text. It is not
					// stored in progressDialog, so dismissProgress does not close it.
					DialogUtil.getInstance().showProgressDialog(BaseWebActivity.this, title);
				}
			});
		}

		/*
		 * 以指定标题打开新页面
		 */
		@JavascriptInterface
		public void openNewWebPage(String title, String url) {
			try {
				// Each call starts a new WangShangZuoYeWebViewForActivity with title and url
				// extras. Exceptions from startActivity are only printed.
				Intent intent = new Intent(BaseWebActivity.this, WangShangZuoYeWebViewForActivity.class);
				intent.putExtra("title", title);
				intent.putExtra("url", url);
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@JavascriptInterface
		public void popTheController() {
			BaseWebActivity.this.finish();
		}

		@JavascriptInterface
		public void popToIndexController(String index) {
			// index is ignored; like popTheController, this just finishes the current activity.
			BaseWebActivity.this.finish();
		}

		@JavascriptInterface
		public void openProgressController(String url) {
			try {
				// Same as openNewWebPage but without a title extra.
				Intent intent = new Intent(BaseWebActivity.this, WangShangZuoYeWebViewForActivity.class);
				intent.putExtra("url", url);
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@JavascriptInterface
		public void openNewWebPageList(String[] pageTitles, String tabArray, String rightItemJson, String title) {
			try {
				// The titles array and the three strings are passed unparsed as extras to
				// WangShangZuoYeTab2Activity.
				Intent intent = new Intent(BaseWebActivity.this, WangShangZuoYeTab2Activity.class);
				intent.putExtra("pageTitles", pageTitles);
				intent.putExtra("tabArray", tabArray);
				intent.putExtra("rightItemJson", rightItemJson);
				intent.putExtra("title", title);
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * 打开新页面
	 * 
	 * @param title
	 * @param url
	 */
	protected void onNewWebPage(String title, String url) {
	}

	/**
	 * 显示相关照片
	 * 
	 * @param imgPath
	 */
	protected void onShowPhoto(String imgPath) {
	}

	/**
	 * html选取图片
	 * 
	 * @param area
	 */
	protected void onCropPhoto(String area) {
		// Stored in area for later reads by subclasses.
		this.area = area;
	}

	protected String area;

}
