/*
 * Web page screen built on BaseWebActivity. It reads "url" and "title" from the launching intent,
 * sets up the back button and title, and loads the URL into the PBWebView that initWebViewListener
 * stores. loadWeb does nothing unless that view was stored before onCreate reaches it. Downloads
 * the page starts go to openNetFile, which opens office files through UIHelper, plays media
 * already saved locally, or asks whether to stream, download or cancel.
 */
package com.edu.renrentong.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.DownloadListener;
import android.widget.ImageButton;
import android.widget.TextView;

import com.edu.renrentong.R;
import com.edu.renrentong.activity.base.BaseWebActivity;
import com.edu.renrentong.activity.base.UIHelper;
import com.edu.renrentong.util.FileUtil;
import com.edu.renrentong.util.LogUtil;
import com.edu.renrentong.util.StringUtil;
import com.valrivel.common.widget.webview.PBWebView;

/**
 * 通用webview功能。
 * 包含打开外部资源文件（doc，txt等）功能，由下载监听中的 openNetFile 实现。
 * 
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class CommonWebActivity extends BaseWebActivity {

	/**
	 * Assigned in initWebViewListener, not directly from instanceWebView.
	 */
	protected PBWebView mWebview;

	private Context mContext;
	private String mTitle;
	/** 打开url地址 */
	private String mUrl;
	
	// 视频下载公用商对话框
	private AlertDialog mMediaDownloadDialog = null;

	/**
	 * 通用WEB打开
	 * BUNDLE 
	 * url 链接地址
	 * title 链接名称，如果无值会显示通用名称
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		// The intent is read before initView so the title is known. The page loads last.
		loadIntent();
		initView();
		loadWeb();
	}

	/***
	 * 获取值
	 */
	private void loadIntent() {
		// Without extras, the URL and title stay null: loadWeb skips loading and the title falls
		// back to the generic string.
		if (getIntent().getExtras() != null) {
			mUrl = getIntent().getExtras().getString("url");
			mTitle = getIntent().getExtras().getString("title");
		}
	}

	/**
	 * 加载链接
	 */
	private void loadWeb() {
		if(mWebview != null && !TextUtils.isEmpty(mUrl))
			mWebview.loadUrl(mUrl);
	}

	@Override
	protected int setViewLayout() {
		return R.layout.act_common_web;
	}

	@Override
	protected PBWebView instanceWebView() {
		return (PBWebView) findViewById(R.id.webview_layout);
	}

	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initView() {
		
		ImageButton returnButton = (ImageButton) findViewById(R.id.image_btn_left);
		if (returnButton != null) {
			returnButton.setVisibility(View.VISIBLE);
			returnButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					CommonWebActivity.this.finish();
				}
			});
		}
		
		// A non-empty title is shown, limited to 10 ems in width. Otherwise the generic webview
		// title is used.
		if(mTitle != null && mTitle.length() != 0)
		{
			((TextView) findViewById(R.id.title)).setMaxEms(10);
			( (TextView)findViewById(R.id.title) ).setText(mTitle);
		}else {
			((TextView) findViewById(R.id.title)).setText(R.string.webview_common_title);
		}
	}
	
	private void setTitle(String name) {
		( (TextView)findViewById(R.id.title) ).setText(name);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void initWebViewListener(PBWebView pbWebView) {
		super.initWebViewListener(pbWebView);

		mWebview = pbWebView;
		mWebview.setDownloadListener(new DownloadListener(){
			@Override
			public void onDownloadStart(String url, String userAgent,
										String contentDisposition, String mimetype, long contentLength) {
				// Only http and https URLs are handled. Other schemes are ignored.
				if(url!=null && (url.startsWith("http://") || url.startsWith("https://"))){
					openNetFile(CommonWebActivity.this, url);
				}
			}
		});
	}

	/**
	 * 打开外部链接文件
	 */
	protected boolean openNetFile(Context ctx,String url) {
		// Returns true for office files, for media that is found locally, and when the media
		// prompt is shown or already showing. Returns false for other types, or when an exception
		// is caught.
		boolean ret = false;
		String finalPath = url;
		try {
			String type = StringUtil.patternType(url);
			if (UIHelper.isOffice(type)) {
				UIHelper.dealNetFile(ctx, url);
				ret = true;
			} else if (UIHelper.isMedia(type)) {
				// 媒体文件 查找本地文件是否存在,兼容IOS部分 保存文件中文编码为UTF-8
				boolean isExit = FileUtil.checkFileByUrl(FileUtil.gbkStrDecode(finalPath));
				if (isExit) {
					UIHelper.showVideo(mContext, "file://" + FileUtil.getFilePathByUrl(finalPath));
					return true;
				} else {
					// 判断是否显示提示框
					if (mMediaDownloadDialog != null && mMediaDownloadDialog.isShowing()) {
						return true;
					}
					// 显示下载提示对话框
					mMediaDownloadDialog = new AlertDialog.Builder(CommonWebActivity.this)
							.setTitle("提示")
							.setMessage("浏览此资源将会消耗流量，建议在wifi下进行")
							.setPositiveButton("打开", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									// 兼容IOS部分 播放gbk编码地址
									UIHelper.showVideo(mContext, FileUtil.gbkStrDecode(finalPath));
								}
							})
							.setNeutralButton("下载", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									UIHelper.dealNetFile(mContext, finalPath);
								}
							})
							.setNegativeButton("取消",new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							}).show();
					ret = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.e(e);
		}

		return ret;
	}

}
