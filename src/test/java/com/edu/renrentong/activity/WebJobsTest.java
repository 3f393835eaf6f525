package com.edu.renrentong.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.edu.renrentong.AppRunner;
import com.edu.renrentong.R;
import com.edu.renrentong.SignInSupport;
import com.edu.renrentong.activity.base.BaseWebActivity;
import com.edu.renrentong.activity.messages.WangShangZuoYeTab2Activity;
import com.edu.renrentong.business.web.WebBiz;
import com.edu.renrentong.entity.SSOAuthInfo;
import com.edu.renrentong.entity.User;
import com.edu.renrentong.util.CacheManager;
import com.edu.renrentong.util.ProcessUtil;
import com.edu.renrentong.util.TeachingManagerUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import backend.StubServer;

/** Jobs 4 and 5: the general web page and its linked files, spinner and time-out; resources, favourites and online homework. */
@RunWith(RobolectricTestRunner.class)
public class WebJobsTest {
    private Application app;
    private MainActivity main;
    private StubServer server;
    private User user;

    @Before
    public void signIn() {
        main = SignInSupport.signIn("teacher1");
        app = RuntimeEnvironment.getApplication();
        server = StubServer.start(StubServer.DEFAULT_PORT);
        user = ProcessUtil.getUser(app);
    }

    @Test
    public void aWebPageLoadsWithItsTitleSpinnerAndLinkedFiles() throws Exception {
        String url = user.getDomain().getCms_url() + "/uxin/help.html";
        CommonWebActivity page = AppRunner.launch(new Intent(app, CommonWebActivity.class)
                .putExtra("url", url).putExtra("title", "常见问题"));
        WebView web = (WebView) page.findViewById(R.id.webview_layout);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        assertEquals("常见问题", ((TextView) page.findViewById(R.id.title)).getText().toString());
        assertTrue(SchoolNoJobsTest.fetch(url).contains("常见问题"));

        // The spinner shows while the page loads and goes when it is in.
        shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
        assertTrue(page.progressDialog.isShowing());
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        assertNull(page.progressDialog);

        // A linked video asks before using mobile data.
        String video = server.baseUrl() + "/pls/files/R3.mp4";
        shadowOf(web).getDownloadListener().onDownloadStart(video, "", "", "video/mp4", 0);
        AlertDialog ask = (AlertDialog) AppRunner.latestDialog();
        assertTrue(ask.isShowing());
        assertEquals("浏览此资源将会消耗流量，建议在wifi下进行", shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        // A linked document is fetched to the storage card and handed to a viewer.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String doc = server.baseUrl() + "/pls/files/R2.doc";
        shadowOf(web).getDownloadListener().onDownloadStart(doc, "", "", "application/msword", 0);
        assertTrue(AppRunner.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null, 10000));
        Intent view = AppRunner.nextStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertTrue(view.getData().toString(), view.getData().getPath().endsWith(".doc"));

        CommonWebActivity untitled = AppRunner.launch(new Intent(app, CommonWebActivity.class).putExtra("url", url));
        assertEquals(app.getString(R.string.webview_common_title),
                ((TextView) untitled.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void aPageStillLoadingAtTheTimeOutShowsTheErrorAndBackCloses() throws Exception {
        String url = user.getDomain().getCms_url() + "/uxin/help.html";
        CommonWebActivity page = AppRunner.launch(new Intent(app, CommonWebActivity.class).putExtra("url", url));
        WebView web = (WebView) page.findViewById(R.id.webview_layout);
        shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
        // The page timer's tick, as it comes after Constants.NET_TIME_OUT with the page below 100 %.
        Field handler = BaseWebActivity.class.getDeclaredField("mHandler");
        handler.setAccessible(true);
        Message tick = Message.obtain();
        tick.what = 1;
        ((Handler) handler.get(page)).sendMessage(tick);
        AppRunner.idle(0);
        AlertDialog error = (AlertDialog) AppRunner.latestDialog();
        assertEquals(app.getString(R.string.service_invalid), shadowOf(error).getMessage().toString());
        assertFalse(page.progressDialog != null && page.progressDialog.isShowing());
        error.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppRunner.idle(0);
        assertTrue(page.isFinishing());

        // A page that reports its sign-in has lapsed drops the cached SSO ticket.
        CommonWebActivity other = AppRunner.launch(new Intent(app, CommonWebActivity.class).putExtra("url", url));
        SSOAuthInfo ticket = new SSOAuthInfo();
        ticket.setCookie("t1");
        CacheManager.setAuthorInfo(ticket);
        assertNotNull(new WebBiz(app).getCacheAuthorInfo());
        call(bridge(other), "AuthenticTimeout");
        assertNull(new WebBiz(app).getCacheAuthorInfo());
        assertTrue(((AlertDialog) AppRunner.latestDialog()).isShowing());
    }

    @Test
    public void resourceAndFavouritePagesSwitchInTheResourceScreen() throws Exception {
        String cms = user.getDomain().getCms_url() + "/ucenterv1/mobile/getAnnouncementList.action?userId=" + user.getUserId();
        new WebBiz(main).openSelectHTML(cms + "&type=G", cms + "&type=Z", 4227, "资讯");
        ZiYuanWebViewActivity page = AppRunner.follow();
        WebView web = (WebView) page.findViewById(R.id.webview_layout);
        assertEquals(cms + "&type=Z", shadowOf(web).getLastLoadedUrl());
        assertTrue(SchoolNoJobsTest.fetch(cms + "&type=Z").contains("秋季运动会报道"));

        page.findViewById(R.id.tv_online_fav).performClick();
        assertTrue(page.findViewById(R.id.tv_online_fav).isSelected());
        assertFalse(page.findViewById(R.id.tv_local_fav).isSelected());
        assertEquals(cms + "&type=Z", shadowOf(web).getLastLoadedUrl());
        page.findViewById(R.id.tv_local_fav).performClick();
        assertTrue(page.findViewById(R.id.tv_local_fav).isSelected());
        assertFalse(page.findViewById(R.id.tv_online_fav).isSelected());
        assertEquals(cms + "&type=G", shadowOf(web).getLastLoadedUrl());
        String list = SchoolNoJobsTest.fetch(cms + "&type=G");
        assertTrue(list.contains("国庆放假通知"));

        // A link of the page opens in place; an error page goes to the general web screen.
        String detail = user.getDomain().getCms_url() + "/ucenterv1/mobile/getAnnouncementDetail.action?Id=A1&type=G";
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, detail));
        assertEquals(detail, shadowOf(web).getLastLoadedUrl());
        assertTrue(SchoolNoJobsTest.fetch(detail).contains("10月1日至7日放假"));
        String broken = user.getDomain().getCms_url() + "/common/error_404.jsp";
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, broken));
        Intent shown = AppRunner.nextStarted();
        assertEquals(CommonWebActivity.class.getName(), shown.getComponent().getClassName());
        assertEquals(broken, shown.getStringExtra("url"));
        assertTrue(page.isFinishing());
    }

    @Test
    public void onlineHomeworkBridgeOpensPagesUploadsAPhotoAndMarksDone() throws Exception {
        String index = TeachingManagerUtil.requestUrl(app, 5, null);
        WangShangZuoYeWebViewForActivity list = AppRunner.launch(new Intent(app, WangShangZuoYeWebViewForActivity.class)
                .putExtra("url", index).putExtra("title", "网上作业").putExtra("showtopbar", true));
        WebView web = (WebView) list.findViewById(R.id.webview_layout);
        assertEquals(index, shadowOf(web).getLastLoadedUrl());
        assertEquals("网上作业", ((TextView) list.findViewById(R.id.title)).getText().toString());
        assertTrue(SchoolNoJobsTest.fetch(index).contains("第一单元练习"));

        // openNewWebPage: the homework in a new page with its title bar.
        String detailUrl = server.baseUrl() + "/tqms/tqms/mobile/homework/detail.action?batchId=B3001";
        call(bridge(list), "openNewWebPage", "第一单元练习", detailUrl);
        Intent opened = AppRunner.nextStarted();
        assertTrue(opened.getBooleanExtra("showtopbar", false));
        WangShangZuoYeWebViewForActivity detail = AppRunner.launch(opened);
        WebView detailWeb = (WebView) detail.findViewById(R.id.webview_layout);
        assertEquals(detailUrl, shadowOf(detailWeb).getLastLoadedUrl());
        assertTrue(SchoolNoJobsTest.fetch(detailUrl).contains("selectPhoto('answer')"));

        // selectPhoto: pick and crop a photo; the page gets it for its upload.
        call(bridge(detail), "selectPhoto", "answer");
        ShadowActivity.IntentForResult pick = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(ExitFromSettings.class.getName(), pick.intent.getComponent().getClassName());
        assertTrue(pick.intent.getBooleanExtra("extra_crop_size", false));
        File photo = new File(app.getCacheDir(), "answer.jpg");
        Bitmap bm = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(detail).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("filename", photo.getPath()));
        assertTrue(AppRunner.waitFor(() -> String.valueOf(shadowOf(detailWeb).getLastLoadedUrl())
                .startsWith("javascript:usePhoto('answer','"), 10000));

        // setOnlinWorkHaveFinished: the homework record is fetched again from the server.
        call(bridge(detail), "setOnlinWorkHaveFinished", "B3001");
        assertTrue(AppRunner.waitFor(() -> server.requests("/tqms/online/mobile/interface/studentHomeWorkInfo.action")
                .stream().anyMatch(r -> "B3001".equals(r.param("batchIds")) && "teacher1".equals(r.param("username"))), 10000));

        // openNewWebPageList: the tabbed homework page; a tab loads in place, an "isOpen" tab opens a page.
        String tabs = "[{\"title\":\"作业\",\"url\":\"" + index + "\"},{\"title\":\"作答\",\"url\":\"" + detailUrl
                + "\",\"isOpen\":\"true\"}]";
        call(bridge(list), "openNewWebPageList", new String[] {"语文"}, tabs,
                "{\"title\":\"公告\",\"url\":\"" + user.getDomain().getCms_url() + "/uxin/help.html\"}", "网上作业");
        WangShangZuoYeTab2Activity tabbed = AppRunner.follow();
        WebView tabWeb = (WebView) tabbed.findViewById(R.id.webview_layout);
        assertTrue(AppRunner.waitFor(() -> index.equals(shadowOf(tabWeb).getLastLoadedUrl()), 5000));
        LinearLayout bar = (LinearLayout) tabbed.findViewById(R.id.bar);
        assertEquals(2, bar.getChildCount());
        bar.getChildAt(1).performClick();
        Intent answer = AppRunner.nextStarted();
        assertEquals(detailUrl, answer.getStringExtra("url"));
        assertFalse(answer.getBooleanExtra("showtopbar", true));
        assertEquals("公告", ((Button) tabbed.findViewById(R.id.btn_right)).getText().toString());
    }

    /** The JS object a page reaches as UXinJSInterface. */
    private static Object bridge(Activity screen) {
        Object b = shadowOf((WebView) screen.findViewById(R.id.webview_layout)).getJavascriptInterface("UXinJSInterface");
        assertNotNull(b);
        return b;
    }

    /** Calls a bridge method as the page's script does. */
    private static void call(Object bridge, String name, Object... args) throws Exception {
        for (Method m : bridge.getClass().getDeclaredMethods()) {
            if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                m.setAccessible(true);
                m.invoke(bridge, args);
                AppRunner.idle(0);
                return;
            }
        }
        throw new AssertionError("no bridge call " + name);
    }
}
