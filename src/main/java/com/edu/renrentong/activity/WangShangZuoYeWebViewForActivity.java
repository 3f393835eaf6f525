/*
 * Hosts a web page in the base class's PBWebView and links it to native features through a
 * JavaScript bridge. onCreate reads the address, title, type code and flags from saved state or
 * launch extras, loads the cached SSO cookie and service string, then loadWeb records the first
 * address, derives a root domain, writes cookies and loads the page. Each navigation passes
 * through shouldOverrideUrlLoading, which closes the screen, opens CommonWebActivity for error or
 * off-domain addresses, opens office and media files natively, or syncs cookies and loads in
 * place. File inputs and the bridge's photo request lead through a picker dialog, permission
 * requests and startActivityForResult. onActivityResult hands the result back through the pending
 * upload callback or a usePhoto script call, and the fields mUploadMessage, compressPath,
 * imagePaths and cameraUri carry state between these steps.
 */
package com.edu.renrentong.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.edu.renrentong.R;
import com.edu.renrentong.activity.base.BaseWebActivity;
import com.edu.renrentong.activity.base.UIHelper;
import com.edu.renrentong.activity.messages.WangShangZuoYeTab2Activity;
import com.edu.renrentong.business.homework.OnLineHomeWorkBusiness;
import com.edu.renrentong.business.web.WebBiz;
import com.edu.renrentong.config.Constants;
import com.edu.renrentong.config.PERMISSIONS;
import com.edu.renrentong.entity.Domain;
import com.edu.renrentong.entity.Message;
import com.edu.renrentong.entity.SSOAuthInfo;
import com.edu.renrentong.entity.User;
import com.edu.renrentong.util.DialogUtil;
import com.edu.renrentong.util.FileUtil;
import com.edu.renrentong.util.LogUtil;
import com.edu.renrentong.util.PictureUtil;
import com.edu.renrentong.util.ProcessUtil;
import com.edu.renrentong.util.StringUtil;
import com.edu.renrentong.widget.PicSwitchDialog;
import com.edu.renrentong.widget.PicSwitchListener;
import com.valrivel.common.permission.RxPermissions;
import com.valrivel.common.widget.webview.PBWebView;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

@SuppressLint("NewApi")
public class WangShangZuoYeWebViewForActivity extends BaseWebActivity {

	/**
	 * Byte limit checkImgSize compares a file's length against: 1024 * 1024 * 20 = 20,971,520
	 * bytes.
	 */
	public static final long IMG_MAX_SIZE = 1024 * 1024 * 20;

	private Context mContext;
	private AlertDialog mMediaDownloadDialog = null;
	private AlertDialog mReqErrorAlertDialog = null;

	protected String mUrl;
	protected String title;
	private int mType;
	/**
	 * Filled from the "nolimit" extra; when true, isErrorUrl and the bridge's page openers skip
	 * the judgeDomain check.
	 */
	private boolean mUrlLimit = false;

	/**
	 * isErrorUrl treats any address that contains one of these substrings as an error page.
	 */
	private static final String[] ERROR_URLS = { "common/error_500.jsp",
			"common/error_404.jsp" };
	/**
	 * shouldOverrideUrlLoading finishes the activity when the page navigates to exactly this
	 * string.
	 */
	private static final String RETURN_URL = "http://www.return-home.example/";

	private PicSwitchDialog mPicSwitchdialog = null;
	private LinearLayout frame_web;

	private String imagePaths;
	private String compressPath;
	private String cookie;
	private String buyState;
	private Uri cameraUri;

	// 图片选择回调
	private ValueCallback<Uri> mUploadMessage;

	private static final int FILECHOOSER_RESULTCODE = 1;
	// 裁剪图片
	private static final int REQ_CROP_PHOTO = 0;
	// 选取图片
	private static final int REQ_CHOOSE = 3;
	// 拍照
	private static final int REQ_CAMERA = 2;
	/**
	 * Holds the fullscreen view while one is shown; non-null makes onBackPressed leave fullscreen
	 * instead of navigating back.
	 */
	private View myView = null;
	/**
	 * Set once by loadWeb. It is the fallback root for judgeDomain, the page at which
	 * popTheController finishes, and the page popToRootController reloads.
	 */
	private String firstUrl;
	/**
	 * Last address seen by shouldOverrideUrlLoading, written back into the extras on save so that
	 * a recreated screen reopens that page.
	 */
	private String curUrl;

	private WebChromeClient chromeClient;

	@Override
	protected void onSaveInstanceState(Bundle outState) {

		// The "url" key in the intent extras is overwritten, so init reads the current page rather
		// than the launch address when it restores from this bundle.
		if (!TextUtils.isEmpty(curUrl)) {
			Bundle bundle = this.getIntent().getExtras();
			if (bundle != null) {
				bundle.putString("url", curUrl);
			}
		}

		// Copies every extra key (url, title, mType, nolimit, userJs, showtopbar) into outState,
		// which is where init looks first after recreation.
		outState.putAll(this.getIntent().getExtras());
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// init must run before loadWeb because loadWeb reads mUrl, and synCookies reads cookie and
		// buyState, all of which init fills.
		init(savedInstanceState);

		loadWeb();
	}

	private void init(Bundle savedInstanceState) {
		this.mContext = this;
		frame_web = (LinearLayout) findViewById(R.id.frame_web);

		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		Bundle bundle;

		// A saved bundle takes precedence over the extras because onSaveInstanceState stored the
		// extras plus the current address in it.
		if (savedInstanceState == null) {

			bundle = this.getIntent().getExtras();
		} else {
			bundle = savedInstanceState;
		}

		if (bundle != null) {
			mUrl = bundle.getString("url");
			title = bundle.getString("title");
			mType = bundle.getInt("mType");
			mUrlLimit = bundle.getBoolean("nolimit");
			// Returned to the base class by userJSIntefrace; defaults to false when the key is
			// absent.
			this.userJs = bundle.getBoolean("userJs", false);

			boolean showtopbar = bundle.getBoolean("showtopbar", false);
			// openNewWebPage sets this flag to true; launches without it default to false and hide
			// the header.
			if (showtopbar) {
				// 标题
				TextView textView = (TextView) findViewById(R.id.title);
				textView.setText(title);

				// 返回按钮显示
				findViewById(R.id.header_layout).setVisibility(View.VISIBLE);
				ImageButton returnButton = (ImageButton) findViewById(R.id.image_btn_left);
				returnButton.setVisibility(View.VISIBLE);
				returnButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
			} else {
				findViewById(R.id.header_layout).setVisibility(View.GONE);
			}
		}

		// Both values must be loaded before loadWeb calls synCookies, which writes them as
		// cookies.
		checkCookie();

		checkBuyState();
	}

	/**
	 * Leaves cookie null when no auth info is cached, and synCookies then writes neither the SSO
	 * cookie nor buyState.
	 */
	private void checkCookie() {
		WebBiz webBiz = new WebBiz(this);
		SSOAuthInfo authInfo = webBiz.getCacheAuthorInfo();

		if (authInfo != null) {
			cookie = authInfo.getCookie();
		}

		LogUtil.i("cookies信息:" + (TextUtils.isEmpty(cookie) ? "empty" : "set"));
	}

	private void checkBuyState() {
		WebBiz webBiz = new WebBiz(this);

		buyState = webBiz.getUtServices();

		LogUtil.i("buyState信息:" + buyState);
	}

	@Override
	protected boolean userJSIntefrace() {
		return userJs;
	}

	protected WebView webview;

	private boolean userJs;

	/**
	 * Keeps a reference to the base class's web view as webview, then installs the fullscreen and
	 * file-chooser client and the back-key listener, and clears cookies.
	 */
	@Override
	protected void initWebViewListener(PBWebView pbWebView) {
		super.initWebViewListener(pbWebView);

		LogUtil.i(mUrl);
		webview = pbWebView;

		// 设置支持全屏播放
		chromeClient = new WebChromeClient() {
			private CustomViewCallback myCallback = null;

			@Override
			public void onShowCustomView(View view, CustomViewCallback callback) {
				// A second fullscreen request while one is shown is refused: the stored callback
				// is told the view is hidden and the new view is not added.
				if (myView != null) {
					myCallback.onCustomViewHidden();
					return;
				}
				// Swaps the web view out of frame_web for the video view; onHideCustomView
				// reverses the swap and clears myView.
				frame_web.removeView(webview);
				frame_web.addView(view);
				myView = view;
				myCallback = callback;
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
			}

			@Override
			public void onHideCustomView() {
				if (myView != null) {
					frame_web.removeView(myView);
					myView = null;
					frame_web.addView(webview);
					myCallback.onCustomViewHidden();
				}
			}

			@Override
			public View getVideoLoadingProgressView() {
				return super.getVideoLoadingProgressView();
			}

			// WebView calls these overloads for an HTML file input. Only one request is pending at
			// a time: a new one is ignored while mUploadMessage is set, so every exit path must
			// answer it and null it.
			@SuppressWarnings("unused")
			public void openFileChooser(ValueCallback<Uri> uploadMsg,
					String acceptType) {
				if (mUploadMessage == null) {
					mUploadMessage = uploadMsg;
					selectImage();
				}
			}

			@SuppressWarnings("unused")
			public void openFileChooser(ValueCallback<Uri> uploadMsg) {
				// The one- and three-argument forms both fall through to the two-argument form,
				// and the accept type and capture hint are not used.
				openFileChooser(uploadMsg, "");
			}

			@SuppressWarnings("unused")
			public void openFileChooser(ValueCallback<Uri> uploadMsg,
					String acceptType, String capture) {
				openFileChooser(uploadMsg, acceptType);
			}
		};

		webview.setWebChromeClient(chromeClient);

		webview.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// For the listed type codes the key is not consumed here, so the back press
				// reaches the activity instead of moving back in the web history.
				if (needDirectReturn()) {
					return false;
				} else if (((WebView) v).canGoBack()
						&& event.getKeyCode() == KeyEvent.KEYCODE_BACK
						&& event.getAction() == KeyEvent.ACTION_DOWN
						&& event.getRepeatCount() == 0) {
					((WebView) v).goBack();
					// Pausing and resuming the view after going back is the whole of reset.
					reset();
					return true;
				}
				return false;
			}
		});

		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeAllCookie();

	}

	/**
	 * Returns true when the address was handled here (closed, redirected to the error screen or
	 * opened as a file), and false after loading it into the view directly.
	 */
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {

		boolean result = true;

		// Recorded before any branch, so error and file addresses also become the page that is
		// saved.
		curUrl = url;

		if (url.equals(RETURN_URL)) {
			finish();

		} else if (isErrorUrl(url)) {
			onErrorWebAction(url);
		} else {
			synCookies(getContext(), url);

            // For example, an address that StringUtil.patternType classes as an office document
            // makes openNetFile return true, so the view never loads it and result stays true.
            if (!openNetFile(WangShangZuoYeWebViewForActivity.this, url)) {
                view.loadUrl(url);
                result = false;
            }
        }

		return result;
	}

	private void reset() {
		pbWebView.onPause();
		pbWebView.onResume();
	}

	@Override
	public void onBackPressed() {

		// Fullscreen is handled first: back closes the video before touching the web history.
		if (myView == null) {

			if (needDirectReturn()) {
				super.onBackPressed();
			}

			if (webview != null && webview.canGoBack()) {
				webview.goBack();
				reset();
			} else {
				super.onBackPressed();
			}

		} else {
			chromeClient.onHideCustomView();
		}
	}

	/**
	 * True only for the four listed type codes, which bypass back-in-history handling in the key
	 * listener and in onBackPressed.
	 */
	private boolean needDirectReturn() {
		return mType == 4102
				|| mType == 4103
				|| mType == 4120
				|| mType == 2;
	}

	/**
	 * Classifies the address with StringUtil.patternType and returns true only when it is an
	 * office or media type. An exception, or any other type, returns false so the caller loads the
	 * address itself.
	 */
	protected boolean openNetFile(final Context ctx, final String url) {
		boolean result = true;

		boolean ret = false;

		final String finalPath = url;

		try {
			String type = StringUtil.patternType(url);

			if (UIHelper.isOffice(type)) {
				UIHelper.dealNetFile(ctx, url);
				ret = true;
			} else if (UIHelper.isMedia(type)) {

				// A media file already saved locally is played from its file path instead of being
				// streamed.
				if (FileUtil.checkFileByUrl(FileUtil.gbkStrDecode(finalPath))) {
					UIHelper.showVideo(mContext, "file://"
							+ FileUtil.getFilePathByUrl(finalPath));
					ret = true;
				}

				else {

					// The check keeps repeated navigations from stacking several traffic-warning
					// dialogs.
					if (mMediaDownloadDialog == null
							|| !mMediaDownloadDialog.isShowing()) {

						// The dialog offers streaming the decoded address, downloading it with
						// dealNetFile, or cancelling.
						mMediaDownloadDialog = new AlertDialog.Builder(this, 3)
								.setTitle("提示")
								.setMessage("浏览此资源将会消耗流量，建议在wifi下进行")
								.setPositiveButton("打开",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
												UIHelper.showVideo(mContext,
														FileUtil.gbkStrDecode(finalPath));
											}
										})
								.setNeutralButton("下载",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
												UIHelper.dealNetFile(mContext,
														finalPath);
											}
										})
								.setNegativeButton("取消",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
											}
										}).show();
					}

					// True even when the dialog was already showing, so the view does not also
					// load the media address.
					ret = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.e(e);
		}
		result = ret;
		return result;
	}

	/**
	 * Writes the session cookies for the host of url, and calls sync after each setCookie.
	 */
	protected void synCookies(Context context, String url) {
		CookieSyncManager.createInstance(context);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);

		String urlPrefix = getDomain(url);

		LogUtil.i("sync Cookies Domain: " + urlPrefix);

		String enCookie = "";

		// Only these two type codes also receive the SSO address and user picture cookies. Without
		// a logged-in user the method returns here and writes no cookies at all.
		if (mType == 4104
				|| mType == 4128) {
			User user = ProcessUtil.getUser(this.getContext());

			if (user == null) {
				return;
			}
			Domain domain = user.getDomain();

			enCookie = "sso_url=" + domain.getSso_url();

			cookieManager.setCookie(urlPrefix, enCookie);

			CookieSyncManager.getInstance().sync();

			enCookie = "engm_curruserpic=" + domain.getApi_url()
					+ user.getHeader_image_url();

			cookieManager.setCookie(urlPrefix, enCookie);

			CookieSyncManager.getInstance().sync();
		}

		// buyState is written only together with a non-empty SSO cookie.
		if (cookie != null && cookie.length() != 0) {
			cookieManager.setCookie(urlPrefix, cookie);

			CookieSyncManager.getInstance().sync();

			if (buyState != null && buyState.length() != 0) {
				cookieManager.setCookie(urlPrefix, buyState);

				CookieSyncManager.getInstance().sync();
			}
		}
	}

	@Override
	protected int setViewLayout() {
		return R.layout.act_youjiaotongziyuan;
	}

	@Override
	protected PBWebView instanceWebView() {
		return (PBWebView) findViewById(R.id.webview_layout);
	}

	/**
	 * Shows a dialog that cannot be dismissed by touch or back; its only button closes the screen.
	 */
	private void onRequestErrorAction() {
		if (mReqErrorAlertDialog == null || !mReqErrorAlertDialog.isShowing()) {
			String errorMsg = getString(R.string.service_invalid);

			mReqErrorAlertDialog = new AlertDialog.Builder(this, 3)
					.setTitle(R.string.welcom_tip).setMessage(errorMsg)
					.setNegativeButton("返回", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							finish();
						}
					}).show();
			mReqErrorAlertDialog.setCanceledOnTouchOutside(false);
			mReqErrorAlertDialog.setCancelable(false);
		}
	}

	/**
	 * An address is an error if it contains an error page path, or if domain checks are on and
	 * judgeDomain rejects its host.
	 */
	private boolean isErrorUrl(String url) {
		boolean ret = false;

		for (int i = 0; i < ERROR_URLS.length; i++) {
			if (url.contains(ERROR_URLS[i])) {
				ret = true;
				break;
			}
		}

		if (!mUrlLimit && !judgeDomain(url)) {
			ret = true;
			LogUtil.e("域名非法");
		}

		return ret;
	}

	private String getDomain(String url) {
		String ret = "";

		int index = url.indexOf("://");
		if (index != -1) {
			ret = url.substring(index + "://".length());
		}

		index = ret.indexOf("/");
		if (index != -1) {
			ret = ret.substring(0, index);
		}

		return ret;
	}

	/**
	 * For a named host, returns the first label plus a listed suffix: "m.school.com.cn" yields
	 * "school.com.cn". It returns null when no suffix matches. Hosts that isIPAddr accepts,
	 * including any containing ":", come back unchanged with their port.
	 */
	protected String getRootDomain(String url) {

		String host = getDomain(url);

		if (!isIPAddr(host)) {
			Pattern pattern = Pattern
					.compile("[^\\.]+(\\.com\\.cn|\\.net\\.cn|\\.org\\.cn|\\.gov\\.cn|\\.com|\\.net|\\.cn|\\.org|\\.cc|\\.me|\\.tel|\\.mobi|\\.asia|\\.biz|\\.info|\\.name|\\.tv|\\.hk|\\.公司|\\.中国|\\.网络)");

			Matcher matcher = pattern.matcher(host);

			if (matcher.find()) {

				host = matcher.group();

			} else {
				host = null;
			}
		}

		return host;
	}

	private boolean isIPAddr(String url) {
		boolean result = true;
		String s = url;
		if (!s.contains(":")) {
			int index = s.lastIndexOf(".");
			if (index != 0) {
				String lastPart = s.substring(index + 1);
				Pattern pattern;
				Matcher match;
				pattern = Pattern.compile("[0-9]*");
				match = pattern.matcher(lastPart);
				if (!match.matches()) {
					result = false;// domainAddress
				}
			} else {
				result = false;// domainAddress
			}
		}
		return result;
	}

	/**
	 * Compares the address host with the root from loadWeb, or with firstUrl's host when that root
	 * is null. A missing host or root rejects the address.
	 */
	private boolean judgeDomain(String url) {
		String host = Uri.parse(url).getHost();
		String root = domain;
		if (root == null && firstUrl != null) {
			root = Uri.parse(firstUrl).getHost();
		}
		if (TextUtils.isEmpty(host) || TextUtils.isEmpty(root)) {
			return false;
		}
		// Drops a trailing port but leaves a bracketed IPv6 root intact, because the colon must
		// come after the last ']'.
		int colon = root.lastIndexOf(':');
		if (colon > root.lastIndexOf(']')) {
			root = root.substring(0, colon);
		}
		host = host.toLowerCase(Locale.US);
		root = root.toLowerCase(Locale.US);
		// Requiring the dot means, for a root of "school.com.cn", that "m.school.com.cn" passes
		// and "otherschool.com.cn" does not.
		return host.equals(root) || host.endsWith("." + root);
	}

	/**
	 * Hands the address to CommonWebActivity and closes this screen.
	 */
	private void onErrorWebAction(String url) {
		Intent resultIntent = new Intent(this, CommonWebActivity.class);
		resultIntent.putExtra("url", url);
		startActivity(resultIntent);
		finish();
	}

	/**
	 * 处理相机
	 */
	private void processCamera() {
		// On denial the pending file input is answered with null, so the page can request a file
		// again.
		RxPermissions.getInstance(getContext()).request(PERMISSIONS.CAMERA)
				.subscribe(new Action1<Boolean>() {
					@Override
					public void call(Boolean granted) {
						if (granted) {
							com.edu.renrentong.util.LogUtil.d("所有权限允许");

							openCarcme();
						} else {
							com.edu.renrentong.util.LogUtil.e("部分权限拒绝");
							// 拒绝后的提示
							showToast(R.string.permission_camara_refuse_for_pick);
							if (mUploadMessage != null) {
								mUploadMessage.onReceiveValue(null);
								mUploadMessage = null;
							}
						}
					}
				});
	}

	/**
	 * 处理相片
	 */
	private void processPhotos() {
		RxPermissions.getInstance(getContext()).request(PERMISSIONS.PHOTOS)
				.subscribe(new Action1<Boolean>() {
					@Override
					public void call(Boolean granted) {
						if (granted) {
							com.edu.renrentong.util.LogUtil.d("所有权限允许");

							chosePic();
						} else {
							com.edu.renrentong.util.LogUtil.e("部分权限拒绝");
							// 拒绝后的提示
							showToast(R.string.permission_store_refuse_for_pick);
							if (mUploadMessage != null) {
								mUploadMessage.onReceiveValue(null);
								mUploadMessage = null;
							}
						}
					}
				});
	}

	/**
	 * The dialog sends the user to the camera or the album; cancel and back answer the pending
	 * input with null.
	 */
	protected final void selectImage() {
		if (!checkSDcard()) {
			return;
		}

		// 显示Dialog
		mPicSwitchdialog = new PicSwitchDialog(this, new PicSwitchListener() {
			@Override
			public void onPhotoClick() {
				// 打开照相机
				processCamera();
			}

			@Override
			public void onOpenAlbums() {
				// 打开相册
				processPhotos();
			}

			@Override
			public void onCancel() {
				if (mUploadMessage != null) {
					mUploadMessage.onReceiveValue(null);
					mUploadMessage = null;
				}
			}
		});

		mPicSwitchdialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {

				if ((keyCode == KeyEvent.KEYCODE_BACK)
						&& (event.getRepeatCount() == 0)) {
					if (mUploadMessage != null) {
						mUploadMessage.onReceiveValue(null);
						mUploadMessage = null;
					}
				}

				// Returning false lets the dialog still handle the back key itself.
				return false;
			}
		});

		// Creates the cache directory and points compressPath at compress.jpg, which chosePic
		// deletes before each pick.
		compressPath = Environment.getExternalStorageDirectory().getPath()
				+ Constants.CACHE_PATH;

		File path = new File(compressPath);

		path.mkdirs();

		compressPath += File.separator + "compress.jpg";

		mPicSwitchdialog.show();

	}

	public final boolean checkSDcard() {
		boolean flag = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
		if (!flag) {
			Toast.makeText(this, "请插入手机存储卡再使用本功能", Toast.LENGTH_SHORT).show();
		}
		return flag;
	}

	/**
	 * Builds a fresh "<millis>.jpg" path in the cache directory and deletes any file already
	 * there. EXTRA_OUTPUT makes the camera write to it, and cameraUri keeps the path for
	 * onActivityResult.
	 */
	private void openCarcme() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		String imageName = System.currentTimeMillis() + ".jpg";

		imagePaths = Environment.getExternalStorageDirectory().getPath()
				+ Constants.CACHE_DIR + imageName;

		File vFile = new File(imagePaths);

		if (!vFile.exists()) {

			File vDirPath = vFile.getParentFile();
			vDirPath.mkdirs();
		} else {
			if (vFile.exists()) {
				vFile.delete();
			}
		}
		cameraUri = Uri.fromFile(vFile);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
		startActivityForResult(intent, REQ_CAMERA);
	}

	/**
	 * 使用照相机后的处理
	 */
	private void afterOpenCamera() {
		// imagePaths comes from openCarcme, so this runs only after a successful capture.
		File file = new File(imagePaths);
		addImageGallery(file);
	}

	/**
	 * 调用系统的媒体刷新，刷新后的图片才能在相册中显示刚拍摄的照片
	 */
	private void addImageGallery(File file) {
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
	}

	/**
	 * 调用相册
	 */
	private void chosePic() {
		FileUtil.deleteFile(compressPath);
		Intent intent = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(intent, REQ_CHOOSE);
	}

	/**
	 * 调用系统图片选择处理
	 */
	@SuppressWarnings("deprecation")
	private Uri afterChosePic(Intent data) {
		if (data == null) {
			return null;
		}
		try {
			String[] proj = { MediaStore.Images.Media.DATA };
			// 获取选中图片的路径
			Uri intentUri = PictureUtil.getIntentUri(data);
			if (intentUri == null) {
				showToast(R.string.toast_error_take_photo);
				return null;
			}
			Cursor cursor = managedQuery(intentUri, proj, null, null, null);
			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			// moveToNext only checks that there is at least one row; moveToFirst then reads that
			// first row.
			if (cursor.moveToNext()) {
				cursor.moveToFirst();

				String path = cursor.getString(column_index);
				if (path != null
						&& (path.endsWith(".png") || path.endsWith(".PNG")
								|| path.endsWith(".jpg") || path
									.endsWith(".JPG"))) {
					File newFile = new File(path);

					return Uri.fromFile(newFile);
				} else {
					showToast(R.string.tips_invalid_photo);
					return null;
				}

			} else {
				showToast(R.string.tips_upload_photo_failure);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	private boolean checkImgSize(File attach_file) {
		return attach_file != null && attach_file.exists()
				&& attach_file.length() <= IMG_MAX_SIZE;
	}

	/**
	 * A crop result is handled on its own path. Any other result goes to the pending file input,
	 * and a cancelled result delivers null.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		if (resultCode == RESULT_OK && intent != null
				&& requestCode == REQ_CROP_PHOTO) {
			processCropImg(intent);
		} else {
			if (mUploadMessage != null) {
				Uri fileUri = null;
				if (RESULT_OK == resultCode) {
					if (requestCode == REQ_CAMERA) {
						afterOpenCamera();
						fileUri = cameraUri;
					} else if (requestCode == REQ_CHOOSE) {
						fileUri = afterChosePic(intent);
					}
					if (fileUri != null) {
						LogUtil.i("path: " + fileUri.getPath());
					} else {
						showToast(R.string.tips_upload_photo_failure);
					}
				}
				// The input is always answered and cleared, so the next openFileChooser call is
				// accepted.
				mUploadMessage.onReceiveValue(fileUri);
				mUploadMessage = null;
			}
		}
	}

	/**
	 * Runs on an io thread: it checks that area is non-empty, reads the "filename" extra and
	 * resamples it with PictureUtil.getCropImgStr. On the main thread it then calls the page's
	 * usePhoto(area, imgStr). An empty value at any step becomes an error that closes the progress
	 * dialog and shows a toast.
	 */
	private void processCropImg(final Intent intent) {

		showPD(R.string.waiting);

		Observable.just(area).subscribeOn(Schedulers.io()).map(new Func1<String, Boolean>() {

			@Override
			public Boolean call(String s) {
				return !TextUtils.isEmpty(area);
			}
		}).flatMap(new Func1<Boolean, Observable<String>>() {

			@Override
			public Observable<String> call(Boolean aBoolean) {
				if (aBoolean) {
					String filename = (String) intent.getExtras().get("filename");

					LogUtil.i(filename);
					return TextUtils.isEmpty(filename) ? Observable.<String>error(new Exception("照片不存在!")) : Observable.just(filename);
				} else {
					return Observable.error(new Exception("区域信息为空!"));
				}
			}
		}).flatMap(new Func1<String, Observable<String>>() {
			@Override
			public Observable<String> call(String filename) {
				// 重采样图片
				String imgStr = PictureUtil.getCropImgStr(filename);

				return TextUtils.isEmpty(imgStr) ? Observable.<String>error(new Exception("照片重采样失败!")) : Observable.just(imgStr);
			}
		}).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<String>() {
			@Override
			public void onCompleted() {

			}

			@Override
			public void onError(Throwable e) {
				dismissPD();
				e.printStackTrace();

				showToast("照片保存失败");
			}

			@Override
			public void onNext(String imgStr) {

				dismissPD();

				webview.loadUrl("javascript:usePhoto('" + area + "','" + imgStr + "')");
			}
		});
	}

	/**
	 * Opens ExitFromSettings with extra_crop_size for REQ_CROP_PHOTO; its result comes back to
	 * processCropImg.
	 */
	@Override
	protected void onCropPhoto(final String area) {
		super.onCropPhoto(area);

		Intent intent = new Intent(this, ExitFromSettings.class);
		intent.putExtra("extra_crop_size", true);
		startActivityForResult(intent, REQ_CROP_PHOTO);
	}

	@Override
	protected void onShowPhoto(String imgPath) {
		// The big-image screen gets an empty Message together with the absolute path of the image.
		Message message = new Message();

		startActivity(new Intent(this, BigImageActivity.class)
				.putExtra("msg", message).putExtra("absolute_path", imgPath));
	}

	@Override
	protected void onNewWebPage(String title, String url) {
		super.onNewWebPage(title, url);

		startActivity(new Intent(this, CommonWebActivity.class)
				.putExtra("url", url).putExtra("title", title));
	}

	/**
	 * firstUrl keeps its first value across calls. domain is derived before cookies are written
	 * and the page is loaded, so judgeDomain has a root for every later navigation.
	 */
	public void loadWeb() {

		if (firstUrl == null) {
			firstUrl = mUrl;
		}

		domain = getRootDomain(mUrl);

		synCookies(this, mUrl);

		webview.clearCache(true);
		webview.addJavascriptInterface(new JavaScriptInterface(),
				"UXinJSInterface");
		webview.loadUrl(mUrl);

	}

	/**
	 * Root domain from getRootDomain; null when the host has none of the listed suffixes.
	 */
	protected String domain;

	/**
	 * WebView invokes these methods on its own thread, not the UI thread, which is why the methods
	 * that touch views post to runOnUiThread.
	 */
	final class JavaScriptInterface {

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

		/**
		 * 隐藏进度指示条
		 */
		@JavascriptInterface
		public void hideProgress() {

			com.edu.renrentong.util.LogUtil.d("JS调用hideProgress'");

			dismissProgress();
		}

		/**
		 * 无网路提示view
		 */
		@JavascriptInterface
		public void alterViewShow() {

			com.edu.renrentong.util.LogUtil.d("JS调用alterViewShow'");

			onNetErrorAction(3);
		}

		/**
		 * 认证超时
		 */
		@JavascriptInterface
		public void AuthenticTimeout() {

			com.edu.renrentong.util.LogUtil.d("JS调用AuthenticTimeout'");

			// Clearing the cached auth info means the next checkCookie finds no SSO cookie to
			// write.
			WebBiz webBiz = new WebBiz(getContext());
			webBiz.clearCacheAuthorInfo();

			onNetErrorAction(4);

		}

		/**
		 * 截取图片
		 */
		@JavascriptInterface
		public void selectPhoto(String area) {
			com.edu.renrentong.util.LogUtil.d("JS调用selectPhoto'");

			onCropPhoto(area);
		}

		/**
		 * 显示大图
		 */
		@JavascriptInterface
		public void showPicFromHtml(String imgPath) {
			com.edu.renrentong.util.LogUtil.d("JS调用showPicFromHtml");

			onShowPhoto(imgPath);
		}

		/**
		 * 显示提示框
		 */
		@JavascriptInterface
		public void showAlert(final String title) {
			// Shows a progress dialog that uses the given text as its title.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					DialogUtil.getInstance().showProgressDialog(
							WangShangZuoYeWebViewForActivity.this, title);
				}
			});
		}

		/**
		 * 在新页面中打开链接（显示标题栏）
		 */
		@JavascriptInterface
		public void openNewWebPage(String title, String url) {
			// The new screen trusts the domain of the address it is given, so only this page's
			// own domain is handed on.
			if (!mUrlLimit && !judgeDomain(url)) {
				return;
			}
			try {
				Intent intent = new Intent(
						WangShangZuoYeWebViewForActivity.this,
						WangShangZuoYeWebViewForActivity.class);
				intent.putExtra("title", title);
				intent.putExtra("url", url);
				intent.putExtra("showtopbar", true);
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * 返回上一页，已在首页时关闭界面
		 */
		@JavascriptInterface
		public void popTheController() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {

						// The match is exact string equality with the first address; any other
						// page goes one step back in history.
						if (firstUrl.equals(webview.getUrl())) {
							finish();
						} else {
							webview.goBack();
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}

		/**
		 * 发送索引事件并关闭界面
		 */
		@JavascriptInterface
		public void popToIndexController(String index) {
			// Posts the index string to EventBus subscribers, then closes this screen.
			EventBus.getDefault().post(index);

			finish();
		}

		/**
		 * 在新页面中打开链接
		 */
		@JavascriptInterface
		public void openProgressController(String url) {
			// Uses the same domain rule as openNewWebPage. The new screen gets no showtopbar flag,
			// so its header stays hidden.
			if (!mUrlLimit && !judgeDomain(url)) {
				return;
			}
			try {
				Intent intent = new Intent(
						WangShangZuoYeWebViewForActivity.this,
						WangShangZuoYeWebViewForActivity.class);
				intent.putExtra("url", url);
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * 回到首页
		 */
		@JavascriptInterface
		public void popToRootController() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Loads the first address in place without clearing the back history.
					webview.loadUrl(firstUrl);
				}
			});
		}

		/**
		 * js调用 作业和消息跳转
		 */
		@JavascriptInterface
		public void openNewWebPageList(String[] pageTitles, String tabArray,
				String rightItemJson, String title) {
			// Passes the titles, tab addresses and right-button JSON to the tab screen unchanged.
			try {
				Intent intent = new Intent(
						WangShangZuoYeWebViewForActivity.this,
						WangShangZuoYeTab2Activity.class);
				intent.putExtra("pageTitles", pageTitles);// 标题
				intent.putExtra("tabArray", tabArray);// 链接地址
				intent.putExtra("rightItemJson", rightItemJson);// 右边按钮
				intent.putExtra("title", title);
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		//js调用批次作业完成
		@JavascriptInterface
		public void setOnlinWorkHaveFinished(String batchedId) {
			// Forwards the batch id to OnLineHomeWorkBusiness, and any failure is only printed.
			try {
				new OnLineHomeWorkBusiness().updateHomeWorkOnLineMessage(batchedId);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
