/*
 * Hosts a web page in the PBWebView supplied by BaseWebActivity and handles navigation, picture
 * uploads and header actions around it. onCreate reads the url, title and flags from the saved
 * state or the intent extras, builds the header, reads the cached SSO cookie and loads the page.
 * initWebViewListener installs a chrome client for full-screen video and file choosing, plus a
 * back-key handler. shouldOverrideUrlLoading checks every navigated url: it closes the screen,
 * hands error pages to CommonWebActivity, passes office and media files to UIHelper, or syncs
 * cookies and loads the url in place. A page's file request is held in mUploadMessage until
 * onActivityResult or a cancel path answers it once with a Uri or null.
 */
package com.edu.renrentong.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.edu.renrentong.R;
import com.edu.renrentong.activity.base.BaseWebActivity;
import com.edu.renrentong.activity.base.UIHelper;
import com.edu.renrentong.activity.rrt.MessageSendActivity;
import com.edu.renrentong.business.web.WebBiz;
import com.edu.renrentong.config.Constants;
import com.edu.renrentong.config.PERMISSIONS;
import com.edu.renrentong.entity.Domain;
import com.edu.renrentong.entity.Message;
import com.edu.renrentong.entity.SSOAuthInfo;
import com.edu.renrentong.entity.User;
import com.edu.renrentong.util.FileUtil;
import com.edu.renrentong.util.LogUtil;
import com.edu.renrentong.util.PictureUtil;
import com.edu.renrentong.util.ProcessUtil;
import com.edu.renrentong.util.StringUtil;
import com.edu.renrentong.widget.PicSwitchDialog;
import com.edu.renrentong.widget.PicSwitchListener;
import com.valrivel.common.permission.RxPermissions;
import com.valrivel.common.widget.webview.PBWebView;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

@SuppressLint("NewApi")
public class ZiYuanWebViewActivity extends BaseWebActivity implements View.OnClickListener {

    private static final int FILECHOOSER_RESULTCODE = 1;
    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult;
     * REQ_CROP_PHOTO (0) marks the result of the crop screen started by onCropPhoto.
     */
    private final static int REQ_CAMERA = 2;

    private static final int REQ_CHOOSE = 3;
    private static final int REQ_CROP_PHOTO = 0;

    //图片最大值：20M
    public static final long IMG_MAX_SIZE = 20971520;

    /**
     * Compared with equals in shouldOverrideUrlLoading, so only this exact string closes the
     * activity; the same host with a path or query string is loaded normally.
     */
    private static final String RETURN_URL = "http://www.portal.example/";
    /**
     * Substrings, not full urls: any navigated url containing either one counts as an error page
     * in isErrorUrl.
     */
    private static final String[] ERROR_ULR = {"common/error_500.jsp", "common/error_404.jsp"};

    /**
     * Kept so that tapping a second media link while the download prompt is still showing does not
     * stack another dialog.
     */
    private AlertDialog mMediaDownloadDialog = null;
    private AlertDialog mReqErrorAlertDialog = null;
    /**
     * Read from the "nolimit" extra; when false, isErrorUrl also runs judgeDomain on each url.
     */
    private boolean mUrlLimit = false;

    private PicSwitchDialog mPicSwitchdialog = null;


    /**
     * File Uri that the camera app writes the photo to; openCarcme sets it and onActivityResult
     * hands it to the page.
     */
    private Uri cameraUri;
    /**
     * Set to a compress.jpg path under the cache directory by selectImage; chosePic deletes any
     * earlier file there before opening the picker.
     */
    private String compressPath;
    protected String domain;
    /**
     * Session cookie string from the cached SSO info; null when none is cached, in which case
     * synCookies sets no session cookie.
     */
    private String cookie;
    /**
     * Last url seen by shouldOverrideUrlLoading; the header button logic and uploadAddMenu parse
     * ids out of it.
     */
    private String curUrl;
    /**
     * The url that loadWeb loads; the tab clicks in onClick replace it with leftUrl or rightUrl.
     */
    protected String mUrl;
    protected String title;
    /**
     * Pending upload callback from the page; while it is non-null, openFileChooser ignores new
     * requests, so every exit path sets it back to null after answering it.
     */
    private ValueCallback<Uri> mUploadMessage;

    /**
     * Extra cookie text that synCookies adds only after a non-empty session cookie has been set;
     * only checkBuyState assigns it.
     */
    private String buyState;
    private String imagePaths;
    private Context mContext;
    private WebView webview;
    private WebChromeClient chromeClient;
    private LinearLayout frame_web;
    /**
     * The full-screen custom view currently shown in place of webview, or null; onBackPressed
     * closes it before doing anything else.
     */
    private View myView = null;
    private boolean selectType = false;
    private TextView tvLeftAction;
    private TextView tvRightAction;
    private int mType;
    private User user;
    private boolean userJs;
    private String leftUrl;
    private String rightUrl;
    private String send;
    /**
     * False on the first onResume after onCreate and on the onResume that follows
     * onActivityResult, so only later returns reload the page.
     */
    private boolean reloadOnResume;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // 更新进入webview 时的 url
        if (!TextUtils.isEmpty(curUrl)) {
            Bundle b = getIntent().getExtras();
            if (b != null) {
                b.putString("url", curUrl);
            }
        }
        outState.putAll(getIntent().getExtras());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init(savedInstanceState);
        loadWeb();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onCreate has just loaded the page, and a return from the photo picker or the camera keeps
        // the page with the file it was handed
        if (webview != null && reloadOnResume) {
            webview.reload();
        }
        // Set after the check, so the first resume skips the reload and every later resume
        // reloads, unless onActivityResult clears the flag again.
        reloadOnResume = true;
    }

    /**
     * A saved state takes precedence over the intent extras. Missing keys leave the strings null,
     * the booleans false and mType 0.
     */
    private void init(Bundle savedInstanceState) {
        mContext = this;
        user = ProcessUtil.getUser(mContext);
        frame_web = (LinearLayout) findViewById(R.id.frame_web);
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        Bundle b;
        if (savedInstanceState == null) {
            b = this.getIntent().getExtras();
        } else {
            b = savedInstanceState;
        }
        if (b != null) {
            mUrl = b.getString("url");
            curUrl = b.getString("url");
            leftUrl = b.getString("leftUrl");
            rightUrl = b.getString("rightUrl");
            title = b.getString("title");
            selectType = b.getBoolean("select", false);
            mType = b.getInt("mType");

            //标记是否过滤url
            mUrlLimit = b.getBoolean("nolimit");
            userJs = b.getBoolean("userJs", false);
            send = b.getString("send");
        }
        // Without a non-empty title the header, its back button, the tabs and the right action are
        // not set up at all; the page is still loaded.
        if (title != null && title.length() > 0) {
            ((View) findViewById(R.id.header_layout)).setVisibility(View.VISIBLE);
            TextView textViwe = ((TextView) findViewById(R.id.title));
            textViwe.setText(title);
            ImageButton returnButton = (ImageButton) findViewById(R.id.image_btn_left);
            returnButton.setVisibility(View.VISIBLE);
            returnButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // For the mTypes in needDirectReturn the header back button always closes the
                    // screen. Otherwise it steps back through web history first, and isback makes
                    // onPageFinished reload the page reached.
                    if (needDirectReturn()) {
                        finish();
                    } else if (webview != null && webview.canGoBack()) {
                        webview.goBack();
                        isback = true;
                        hidenSelectFeedbackPopupWindow();
                        reset();
                        initRightAction(mType);
                    } else {
                        finish();
                    }
                }
            });

            if (this.selectType) {
                initSelectHeader();
            }
            initRightAction(mType);
        }
        checkCookie();
    }

    /**
     * Swaps the title for two tabs. A teacher-parent user starts with the right tab selected and
     * other users with the left one; only a later click on the unselected tab loads leftUrl or
     * rightUrl.
     */
    private void initSelectHeader() {
        findViewById(R.id.title).setVisibility(View.GONE);
        findViewById(R.id.ll_favorites_options).setVisibility(View.VISIBLE);
        tvLeftAction = (TextView) findViewById(R.id.tv_local_fav);
        tvLeftAction.setOnClickListener(this);
        tvRightAction = (TextView) findViewById(R.id.tv_online_fav);
        tvRightAction.setOnClickListener(this);
        if (user.isTeacherParent()) {
            tvRightAction.setSelected(true);
        } else {
            tvLeftAction.setSelected(true);
        }
    }

    /**
     * Only shows the button and never hides it. For mType 4224 with send "0", childId is the text
     * between "childId=" and "&inboxPersonId" in curUrl: "...childId=15&inboxPersonId=3" gives
     * "15", which shows the button, while "0" leaves it hidden.
     */
    private void initRightAction(int type) {
        Button b = (Button) findViewById(R.id.tv_right_action);
        ImageButton imageRightBtn = (ImageButton) findViewById(R.id.image_btn_right);
        if (mType == 4224 && "0".equals(send) && curUrl.contains("childId=") && curUrl.contains("&inboxPersonId")) {
            String childId = curUrl.substring(curUrl.indexOf("childId=") + "childId=".length(), curUrl.indexOf("&inboxPersonId"));
            if (!"0".equals(childId)) {
                imageRightBtn.setVisibility(View.VISIBLE);
                imageRightBtn.setImageResource(R.drawable.ico_action);
                imageRightBtn.setOnClickListener(this);
            }
        }
    }

    /**
     * Only reads the cache; the log records whether a cookie was found, not its value.
     */
    private void checkCookie() {
        WebBiz biz = new WebBiz(this);
        SSOAuthInfo authinfo = biz.getCacheAuthorInfo();
        if (authinfo != null) {
            cookie = authinfo.getCookie();
        }
        LogUtil.i("cookies信息:" + (cookie != null ? "已获取" : "null"));
    }

    private void checkBuyState() {
        WebBiz biz = new WebBiz(this);
        buyState = biz.getUtServices();
        LogUtil.i("buyState信息:" + buyState);
    }

    /**
     * Clears the cache so the page is fetched again. History is cleared one second after loadUrl,
     * once the new load has started, so the back handlers, which act only while canGoBack is true,
     * do not step into pages loaded earlier, such as the other tab's page.
     */
    private void loadWeb() {
        webview.clearCache(true);
        webview.loadUrl(mUrl);
        webview.postDelayed(new Runnable() {

            @Override
            public void run() {
                webview.clearHistory();
            }
        }, 1000);
    }

    @Override
    protected boolean userJSIntefrace() {
        return userJs;
    }

    @Override
    protected void initWebViewListener(PBWebView pbWebView) {
        super.initWebViewListener(pbWebView);
        LogUtil.i(mUrl);
        webview = pbWebView;
        chromeClient = new WebChromeClient() {

            //支持视频播放
            private WebChromeClient.CustomViewCallback myCallback = null;

            @Override
            public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
                if (myView != null) {
                    myCallback.onCustomViewHidden();
                } else {
                    frame_web.removeView(webview);
                    frame_web.addView(view);
                    myView = view;
                    myCallback = callback;
                }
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

            // Not an override: older WebView versions call these openFileChooser methods by name.
            // The accept type is ignored, so every request opens the camera/album dialog. A
            // request that arrives while another is pending is dropped.
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
                if (mUploadMessage == null) {
                    mUploadMessage = uploadMsg;
                    selectImage();
                }
            }

            // Overloads for the other signatures, both delegating to the two-argument form.
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {

                openFileChooser(uploadMsg, "");

            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {

                openFileChooser(uploadMsg, acceptType);

            }
        };
        webview.setWebChromeClient(chromeClient);
        webview.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (needDirectReturn()) {
                    return false;
                }

                if (((WebView) v).canGoBack() && event.getKeyCode() == KeyEvent.KEYCODE_BACK
                        && event.getAction() == KeyEvent.ACTION_DOWN
                        && event.getRepeatCount() == 0) {
                    ((WebView) v).goBack();
                    hidenSelectFeedbackPopupWindow();
                    initRightAction(mType);
                    isback = true;
                    reset();
                    return true;
                }
                return false;
            }
        });

        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView weview, String url) {
        // curUrl is updated before any branch, even for urls that close the screen or open another
        // activity.
        this.curUrl = url;
        // Updates the header buttons for mType 4224 on every navigation.
        isHomeWorkDetail(url);
        if (url.equals(RETURN_URL)) {
            finish();
        } else if (isErrorUrl(url)) {
            this.onErrorWebAction(url);
        } else {
            //网络上的office或视频文件由openNetFile处理，其余在当前webview中加载
            synCookies(this.getContext(), url);
            if (!this.openNetFile(this, url)) {
                weview.loadUrl(url);
                return false;
            }
        }
        return true;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (isback) {
            webview.reload();
            isback = false;
        }
    }

    /**
     * Cycles the inherited pbWebView through onPause and onResume after going back.
     */
    private void reset() {
        pbWebView.onPause();
        pbWebView.onResume();
    }

    @Override
    public void onBackPressed() {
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
     * 是否是可直接返回链接
     */
    private boolean needDirectReturn() {
        return mType == 4102
        		|| mType == 4103
                || mType == 4120
                || mType == REQ_CAMERA;
    }

    /**
     * The type comes from StringUtil.patternType(url). Office files go to UIHelper.dealNetFile. A
     * media file already downloaded (checked on the GBK-decoded url) plays from its local path.
     * Otherwise a prompt offers to stream, download or cancel. It returns true for office and
     * media urls, even when an open prompt blocks another, and false for other types or on an
     * exception, which makes the caller load the url itself.
     */
    protected boolean openNetFile(Context ctx, String url) {
        boolean ret = false;
        final String finalPath = url;
        try {
        	String type = StringUtil.patternType(url);
        	if(UIHelper.isOffice(type)){
        		// 网络上office文件
        		UIHelper.dealNetFile(ctx, url);
        		ret = true;
        	} else if(UIHelper.isMedia(type)){
        		// 网络上视频文件
                if (FileUtil.checkFileByUrl(FileUtil.gbkStrDecode(finalPath))) {
                    UIHelper.showVideo(mContext, "file://" + FileUtil.getFilePathByUrl(finalPath));
                } else {
                    if (mMediaDownloadDialog != null && mMediaDownloadDialog.isShowing()) {
                    } else {
                        mMediaDownloadDialog = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT)
                                .setTitle("提示")
                                .setMessage("浏览此资源将会消耗流量，建议在wifi下进行")
                                .setPositiveButton("打开", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        UIHelper.showVideo(mContext, FileUtil.gbkStrDecode(finalPath));
                                    }
                                }).setNeutralButton("下载", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        UIHelper.dealNetFile(mContext, finalPath);
                                    }
                                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).show();

                    }
                }
                ret = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(e);
        }
        return ret;
    }

    protected void synCookies(Context context, String url) {
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        String urlPrefix = getDomain(url);
        LogUtil.i("sync Cookies Domain: " + urlPrefix);
        if (mType == 4104 || mType == 4128) {
            User user = ProcessUtil.getUser(this.getContext());
            if (user == null) return;

            Domain domain = user.getDomain();
            String enCookie = "sso_url=" + domain.getSso_url();
            cookieManager.setCookie(urlPrefix, enCookie);
            CookieSyncManager.getInstance().sync();

            enCookie = "engm_curruserpic=" + domain.getApi_url() + user.getHeader_image_url();
            cookieManager.setCookie(urlPrefix, enCookie);
            CookieSyncManager.getInstance().sync();
        }
        if (cookie != null && cookie.length() != 0) {
            cookieManager.setCookie(urlPrefix, cookie);
            CookieSyncManager.getInstance().sync();
            //控制内容权限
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
     * Shows a non-cancelable dialog whose only button closes the screen; if one is already
     * showing, no second one is created.
     */
    private void onRequestErrorAction() {
        if (mReqErrorAlertDialog == null || !mReqErrorAlertDialog.isShowing()) {
            String errorMsg = getString(R.string.service_invalid);

            mReqErrorAlertDialog = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT)
                    .setTitle(R.string.welcom_tip).setMessage(errorMsg)
                    .setNegativeButton("返回", new DialogInterface.OnClickListener() {
                        @Override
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
     * 是否是错误页地址或非法域名
     */
    private boolean isErrorUrl(String url) {
        boolean ret = false;
        for (int i = 0; i < ERROR_ULR.length; i++) {
            if (url.contains(ERROR_ULR[i])) {
                ret = true;
                break;
            }
        }
        if (!this.mUrlLimit) {
            if (!this.judgeDomain(url)) {
                ret = true;
                LogUtil.e("域名非法");
            }
        }
        return ret;
    }

    /**
     * 提取域名,http https  xx.xx.xx/
     */
    private String getDomain(String url) {
        String ret = "";
        int index = url.indexOf("://");
        if (index != -1) {
            ret = url.substring(index + 3);
        }
        int index2 = ret.indexOf("/");
        if (index2 != -1) {
            ret = ret.substring(0, index2);
        }
        return ret;
    }

    private String getRootDomain(String url) {
        String host = getDomain(url);
        Pattern pattern;
        Matcher matcher;
        if (!isIPAddr(host)) {
            pattern = Pattern.compile("[^\\.]+(\\.com\\.cn|\\.net\\.cn|\\.org\\.cn|\\.gov\\.cn|\\.com|\\.net|\\.cn|\\.org|\\.cc|\\.me|\\.tel|\\.mobi|\\.asia|\\.biz|\\.info|\\.name|\\.tv|\\.hk|\\.公司|\\.中国|\\.网络)");
            matcher = pattern.matcher(host);
            if (matcher.find()) {
                host = matcher.group();
            } else {
                host = null;
            }
        }
        return host;
    }

    private boolean isIPAddr(String url) {
        if (!url.contains(":")) {
            if (url.lastIndexOf(".") != 0) {
                String ext = url.substring(url.lastIndexOf(".") + 1);
                Pattern pattern = Pattern.compile("[0-9]*");
                Matcher match = pattern.matcher(ext);
                return match.matches();
            }
            return false;
        }
        return true;
    }

    /**
     * 判断是否为正确的域名，目前全部放行
     */
    private boolean judgeDomain(String url) {
        boolean ret;
        ret = true;
        return ret;
    }


    /**
     * 网页访问异常处理
     */
    private void onErrorWebAction(String url) {
        Intent resultIntent = new Intent(this, CommonWebActivity.class);
        resultIntent.putExtra("url", url);
        startActivity(resultIntent);
        this.finish();
    }

    @SuppressWarnings("deprecation")
    private void processCamera() {
        RxPermissions.getInstance(getContext()).request(PERMISSIONS.CAMERA).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean granted) {
                if (granted) {
                    com.edu.renrentong.util.LogUtil.d("所有权限允许");
                    openCarcme();
                } else {
                    com.edu.renrentong.util.LogUtil.e("部分权限拒绝");
                    showToast(R.string.permission_camara_refuse_for_pick);
                    if (mUploadMessage != null) {
                        mUploadMessage.onReceiveValue(null);
                        mUploadMessage = null;
                    }
                }
            }
        });
    }

    @SuppressWarnings("deprecation")
    private void processPhotos() {
        RxPermissions.getInstance(getContext()).request(PERMISSIONS.PHOTOS).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean granted) {
                if (granted) {
                    com.edu.renrentong.util.LogUtil.d("所有权限允许");
                    chosePic();
                } else {
                    com.edu.renrentong.util.LogUtil.e("部分权限拒绝");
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
     * 选择图片上传
     */
    protected final void selectImage() {
        if (checkSDcard()) {
            mPicSwitchdialog = new PicSwitchDialog(this, new PicSwitchListener() {

                @Override
                public void onPhotoClick() {
                    processCamera();
                }

                @Override
                public void onOpenAlbums() {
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

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                        if (mUploadMessage != null) {
                            mUploadMessage.onReceiveValue(null);
                            mUploadMessage = null;
                        }
                    }

                    // Returning false leaves the dialog's normal back handling in place after the
                    // callback has been answered.
                    return false;
                }

            });
            compressPath = Environment.getExternalStorageDirectory().getPath() + Constants.CACHE_PATH;
            new File(compressPath).mkdirs();
            compressPath += File.separator + "compress.jpg";
            mPicSwitchdialog.show();
        }
    }

    /**
     * 检查SD是否插入
     */
    public final boolean checkSDcard() {
        // Compares the external storage state with MEDIA_MOUNTED and shows a toast when storage is
        // unavailable.
        final boolean flag = android.os.Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED);
        if (!flag) {
            Toast.makeText(ZiYuanWebViewActivity.this, "请插入手机存储卡再使用本功能", Toast.LENGTH_SHORT).show();
        }
        return flag;
    }

    /**
     * 打开相机
     */
    @SuppressLint("SdCardPath")
    private void openCarcme() {
        // The file is named by the current time in milliseconds under CACHE_DIR. Missing parent
        // directories are created, and an existing file of the same name is deleted so the camera
        // writes a fresh one.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); // 拍照
        imagePaths = Environment.getExternalStorageDirectory().getPath() + Constants.CACHE_DIR + System.currentTimeMillis() + ".jpg";
        File vFile = new File(imagePaths);
        if (!vFile.exists()) {
            File vDirPath = vFile.getParentFile();
            vDirPath.mkdirs();
        } else {
            if (vFile.exists()) {
                vFile.delete();
            }
        }
        // Because the output goes to a file, the camera result may arrive with a null intent;
        // onActivityResult's upload branch does not require one.
        cameraUri = Uri.fromFile(vFile);
        //将拍照结果保存至cameraUri
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        startActivityForResult(intent, REQ_CAMERA);
    }

    /**
     * 拍照后将图片加入相册
     */
    private void afterOpenCamera() {
        // Inserts the photo's path and MIME type into MediaStore so it shows up in the gallery.
        File f = new File(imagePaths);
        addImageGallery(f);
    }

    private void addImageGallery(File file) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    private void chosePic() {
        // Opens the system image picker over external MediaStore images; its result comes back
        // under REQ_CHOOSE.
        FileUtil.deleteFile(compressPath);
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, REQ_CHOOSE);
    }


    @SuppressWarnings("deprecation")
    private Uri afterChosePic(Intent data) {
        if (data == null) return null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            Uri selectedImage = PictureUtil.getIntentUri(data);
            if (selectedImage == null) {
                showToast(R.string.toast_error_take_photo);
                return null;
            }
            Cursor cursor = managedQuery(selectedImage, proj, null, null,
                    null);
            int column_index = cursor
                    .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            // moveToNext on a fresh cursor lands on the first row; moveToFirst keeps it there, so
            // the first row's path is read.
            if (cursor.moveToNext()) {
                cursor.moveToFirst();
                String path = cursor.getString(column_index);
                if (path != null && (path.endsWith(".png") || path.endsWith(".PNG") || path.endsWith(".jpg") || path.endsWith(".JPG"))) {
                    File newFile = new File(path);
                    return Uri.fromFile(newFile);
                } else {
                    showToast(R.string.tips_invalid_photo);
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
        // True only for an existing file of at most IMG_MAX_SIZE bytes; a file of exactly 20971520
        // bytes passes.
        boolean falg = false;
        if (attach_file != null && attach_file.exists()) {
            if (attach_file.length() <= IMG_MAX_SIZE) {
                falg = true;
            }
        }
        return falg;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Stops the onResume that follows from reloading the page while it receives the chosen
        // file.
        reloadOnResume = false;
        // Only a successful crop result with data goes to processCropImg. Every other result,
        // including a cancel, answers a pending upload once, with the camera Uri, the picked file
        // or null, and then clears it.
        if (resultCode == Activity.RESULT_OK && intent != null && requestCode == REQ_CROP_PHOTO) {
            processCropImg(intent);
        } else if (mUploadMessage != null) {
            Uri uri = null;
            if (Activity.RESULT_OK == resultCode) {
                if (requestCode == REQ_CAMERA) {
                    afterOpenCamera();
                    uri = cameraUri;
                } else if (requestCode == REQ_CHOOSE) {
                    uri = afterChosePic(intent);
                }
                if (uri != null) {
                    LogUtil.i("path: " + uri.getPath());
                } else {
                    showToast(R.string.tips_upload_photo_failure);
                }
            }
            mUploadMessage.onReceiveValue(uri);
            mUploadMessage = null;
        }
    }

    private void processCropImg(final Intent intent) {
        // Runs on an io thread and requires three things: a non-empty inherited area, a non-empty
        // "filename" extra and a non-empty string from PictureUtil.getCropImgStr. Each failure,
        // and any exception thrown in a step, ends in onError with a toast. Success calls the
        // page's usePhoto(area, imgStr) on the main thread.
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
                    return !TextUtils.isEmpty(filename) ? Observable.just(filename) : Observable.<String>error(new Exception("照片不存在!"));
                }
                return Observable.<String>error(new Exception("区域信息为空!"));
            }
        }).flatMap(new Func1<String, Observable<String>>() {
            @Override
            public Observable<String> call(String s) {
                String cropImgStr = PictureUtil.getCropImgStr(s);
                return !TextUtils.isEmpty(cropImgStr) ? Observable.just(cropImgStr) : Observable.<String>error(new Exception("照片重采样失败!"));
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

    @Override
    protected void onCropPhoto(String area) {
        super.onCropPhoto(area);
        Intent intent = new Intent(this, ExitFromSettings.class);
        intent.putExtra("extra_crop_size", true);
        startActivityForResult(intent, REQ_CROP_PHOTO);
    }

    @Override
    protected void onShowPhoto(String imgPath) {
        Message message = new Message();
        startActivity(new Intent(this, BigImageActivity.class).putExtra("msg", message).putExtra("absolute_path", imgPath));
    }

    @Override
    protected void onNewWebPage(String title, String url) {
        super.onNewWebPage(title, url);
        startActivity(new Intent(this, CommonWebActivity.class).putExtra("url", url).putExtra("title", title));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_local_fav:
                if (!v.isSelected()) {
                    findViewById(R.id.tv_right_action).setVisibility(View.VISIBLE);
                    findViewById(R.id.image_btn_right).setVisibility(View.GONE);
                    this.tvLeftAction.setSelected(true);
                    this.tvRightAction.setSelected(false);
                    mUrl = leftUrl;
                    loadWeb();
                }
                break;
            case R.id.tv_online_fav:
                if (!v.isSelected()) {
                    findViewById(R.id.tv_right_action).setVisibility(View.VISIBLE);
                    findViewById(R.id.image_btn_right).setVisibility(View.GONE);
                    this.tvRightAction.setSelected(true);
                    this.tvLeftAction.setSelected(false);
                    mUrl = rightUrl;
                    loadWeb();
                }
                break;
            case R.id.tv_right_action:
                if (mType == 4225) {
                    mContext.startActivity(new Intent(mContext, MessageSendActivity.class).putExtra("message_type", 6).putExtra("title", "发通知"));
                } else if (mType == 4224) {
                    mContext.startActivity(new Intent(mContext, MessageSendActivity.class).putExtra("message_type", 7).putExtra("title", "发作业"));
                }
                break;
            case R.id.image_btn_right:
                uploadAddMenu(this);
                break;
        }
    }

    /**
     * Replaced by a new popup each time uploadAddMenu runs.
     */
    SelectFeedbackPopupWindow addMenuWindow;

    /**
     * Each id is the text between its key and the next marker in curUrl:
     * "outbox.messageId=88&type=1…inboxPersonId=5&isSend…" gives task "88" and inbox person "5",
     * and childId is cut the same way as in initRightAction.
     */
    public void uploadAddMenu(Activity context) {
        addMenuWindow = new SelectFeedbackPopupWindow(context, null);
        addMenuWindow.setPositonDownTitle(frame_web.findViewById(R.id.header_layout));
        String taskId = curUrl.substring(curUrl.indexOf("outbox.messageId=") + "outbox.messageId=".length(), curUrl.indexOf("&type"));
        String inboxPersionId = curUrl.substring(curUrl.indexOf("inboxPersonId=") + "inboxPersonId=".length(), curUrl.indexOf("&isSend"));
        String childId = curUrl.substring(curUrl.indexOf("childId=") + "childId=".length(), curUrl.indexOf("&inboxPersonId"));
        addMenuWindow.setTaskId(taskId, inboxPersionId, childId);
    }

    /**
     * Applies only to mType 4224. Urls with both "outbox.messageId" and "outIn=inMessage" show the
     * image button; all others hide both buttons.
     */
    private void isHomeWorkDetail(String url) {
        if (mType == 4224) {
            if (url.contains("outbox.messageId") && url.contains("outIn=inMessage")) {
                findViewById(R.id.image_btn_right).setVisibility(View.VISIBLE);
                findViewById(R.id.tv_right_action).setVisibility(View.GONE);
            } else {
                findViewById(R.id.image_btn_right).setVisibility(View.GONE);
                findViewById(R.id.tv_right_action).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Hides both header buttons for mType 4224 during back navigation; the back handlers call
     * initRightAction afterwards, which can show the image button again.
     */
    private void hidenSelectFeedbackPopupWindow() {
        if (mType == 4224) {
            findViewById(R.id.image_btn_right).setVisibility(View.GONE);
            findViewById(R.id.tv_right_action).setVisibility(View.GONE);
        }
    }


}
