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
import android.app.Fragment;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.edu.renrentong.AppRunner;
import com.edu.renrentong.R;
import com.edu.renrentong.SignInSupport;
import com.edu.renrentong.activity.base.BaseWebActivity;
import com.edu.renrentong.activity.fragment.FragmentFactory;
import com.edu.renrentong.activity.fragment.MessageActivity;
import com.edu.renrentong.activity.homework.HWHistoryActivity;
import com.edu.renrentong.activity.homework.HomeworkSupport;
import com.edu.renrentong.activity.messages.CircleJobsTest;
import com.edu.renrentong.business.web.WebBiz;
import com.edu.renrentong.config.PERMISSIONS;
import com.edu.renrentong.database.HWContentDBO;
import com.edu.renrentong.entity.User;
import com.edu.renrentong.util.ProcessUtil;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import backend.StubServer;

/**
 * Jobs 4 and 5: a web page (spinner, linked files, time-out), a resource page (links, error pages,
 * a lapsed sign-in) and online homework, each opened where a user opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class WebJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void aWebPageShowsItsSpinnerHandsOnLinkedFilesAndTimesOut() throws Exception {
        MainActivity main = SignInSupport.signIn("teacher1");
        SignInSupport.openTab(main, R.id.main_tab_setting).findViewById(R.id.settings_layout).performClick();
        AppRunner.follow().findViewById(R.id.about_layout).performClick();
        AppRunner.follow().findViewById(R.id.gongnengjianshao_layout).performClick();
        CommonWebActivity page = AppRunner.follow();
        WebView web = (WebView) page.findViewById(R.id.webview_layout);
        String url = "file:///android_asset/web/about.html";
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        assertEquals("功能介绍", ((TextView) page.findViewById(R.id.title)).getText().toString());

        // The spinner shows while the page loads and goes when it is in.
        shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
        assertTrue(page.progressDialog.isShowing());
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        assertNull(page.progressDialog);

        // A linked video asks before using mobile data.
        StubServer server = StubServer.start(StubServer.DEFAULT_PORT);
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

        // Still loading at the time-out: the error shows, and its button closes the page.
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
    }

    @Test
    public void aResourcePageKeepsLinksSendsErrorPagesOnAndDropsALapsedSignIn() throws Exception {
        MainActivity main = SignInSupport.signIn("teacher1");
        User user = ProcessUtil.getUser(app);
        MessageActivity chat = SignInSupport.openTab(main, R.id.main_tab_chat);
        // The class-circle row signs in to the web apps first (SSO); its ticket is kept.
        ListView rows = (ListView) chat.findViewById(R.id.lv_message);
        assertTrue(AppRunner.waitFor(() -> CircleJobsTest.circleRow(rows) >= 0, 8000));
        rows.performItemClick(null, CircleJobsTest.circleRow(rows), 0);
        assertTrue(AppRunner.waitFor(() -> new WebBiz(app).getCacheAuthorInfo() != null, 8000));

        chat.findViewById(R.id.news).performClick();
        AppRunner.idle(0);
        ListView news = ((PullToRefreshListView) FragmentFactory.fragmentMap.get(3).getView()
                .findViewById(R.id.plv_content)).getRefreshableView();
        assertTrue(AppRunner.waitFor(() -> news.getAdapter() != null && news.getAdapter().getCount() > 2, 8000));
        news.performItemClick(null, 1, 1); // 公告: the pull label, then 国庆放假通知
        ActivityController<ZiYuanWebViewActivity> screen = Robolectric.buildActivity(ZiYuanWebViewActivity.class,
                HomeworkSupport.started(ZiYuanWebViewActivity.class)).setup();
        ZiYuanWebViewActivity page = screen.get();
        WebView web = (WebView) page.findViewById(R.id.webview_layout);
        assertEquals(0, shadowOf(web).getReloadInvocations()); // loaded once

        // A link of the page opens in place, with the kept sign-in.
        String detail = user.getDomain().getCms_url() + "/ucenterv1/mobile/getAnnouncementDetail.action?Id=A1&type=G";
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, detail));
        assertEquals(detail, shadowOf(web).getLastLoadedUrl());
        assertTrue(SchoolNoJobsTest.fetch(detail).contains("10月1日至7日放假"));
        assertTrue(String.valueOf(CookieManager.getInstance().getCookie(detail))
                .contains(new WebBiz(app).getCacheAuthorInfo().getCookie()));

        // The page's file input: refused, then a photo; the page is kept over the camera's return.
        List<Uri> given = new ArrayList<>();
        ShadowActivity.IntentForResult camera = refuseThenTakeAPhoto(page, given);
        screen.pause();
        shadowOf(page).receiveResult(camera.intent, Activity.RESULT_OK, null);
        screen.resume();
        assertEquals(2, given.size());
        assertEquals(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT), given.get(1));
        assertEquals(0, shadowOf(web).getReloadInvocations());

        // The page's own spinner shows and goes.
        call(bridge(page), "showProgress");
        assertTrue(page.progressDialog.isShowing());
        call(bridge(page), "hideProgress");
        assertNull(page.progressDialog);

        // A page that reports its sign-in has lapsed drops the kept ticket.
        call(bridge(page), "AuthenticTimeout");
        assertNull(new WebBiz(app).getCacheAuthorInfo());
        assertTrue(((AlertDialog) AppRunner.latestDialog()).isShowing());

        // An error page goes to the general web screen, which has its own title.
        String broken = user.getDomain().getCms_url() + "/common/error_404.jsp";
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, broken));
        Intent shown = AppRunner.nextStarted();
        assertEquals(broken, shown.getStringExtra("url"));
        assertTrue(page.isFinishing());
        CommonWebActivity general = AppRunner.launch(shown);
        assertEquals(app.getString(R.string.webview_common_title),
                ((TextView) general.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void onlineHomeworkFromItsNotificationAnsweredByPhotoAndMarkedDone() throws Exception {
        HomeworkSupport.signInParent("parent1");
        StubServer server = StubServer.start(StubServer.DEFAULT_PORT);
        // The homework system tells the parent of batch B3001 (type 18); the app fetches it and notifies.
        HomeworkSupport.as("teacher1", "/api/message/send", "receiver_id", "1002", "receiver_type", "1",
                "message_type", "18", "text", "B3001");
        ShadowNotificationManager nm = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        assertTrue(AppRunner.waitFor(() -> nm.getNotification(18) != null, 15000));
        HWHistoryActivity list = AppRunner.launch(shadowOf(nm.getNotification(18).contentIntent).getSavedIntent());
        // Opening the list fetches the homework again; its reload can clear the first page, so the
        // user pulls the list once that fetch is in.
        assertTrue(AppRunner.waitFor(() -> new HWContentDBO().findHWContentByBatchId("B3001").is_submit == 1, 10000));
        AppRunner.idle(0);
        list.onRefresh(null);
        ListView rows = ((PullToRefreshListView) list.findViewById(R.id.msg_list)).getRefreshableView();
        assertTrue(AppRunner.waitFor(() -> rows.getAdapter().getCount() > rows.getHeaderViewsCount() + rows.getFooterViewsCount(), 10000));
        View row = rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows);
        assertTrue(AppRunner.texts(row).toString(), AppRunner.texts(row).contains("第一单元练习"));
        row.findViewById(R.id.btn_reply).performClick();
        WangShangZuoYeWebViewForActivity detail = AppRunner.follow();
        WebView detailWeb = (WebView) detail.findViewById(R.id.webview_layout);
        String detailUrl = server.baseUrl() + "/tqms/tqms/mobile/homework/detail.action?batchId=B3001";
        assertEquals(detailUrl, shadowOf(detailWeb).getLastLoadedUrl());
        assertTrue(SchoolNoJobsTest.fetch(detailUrl).contains("selectPhoto('answer')"));

        // A page of the homework site opens in a new screen; one of another site does not.
        call(bridge(detail), "openProgressController", detailUrl + "&step=2");
        assertEquals(detailUrl + "&step=2", AppRunner.nextStarted().getStringExtra("url"));
        call(bridge(detail), "openProgressController", "http://elsewhere.example/step2");
        assertNull(AppRunner.nextStarted());

        // The page's file input: refused, then a photo.
        List<Uri> given = new ArrayList<>();
        ShadowActivity.IntentForResult camera = refuseThenTakeAPhoto(detail, given);
        shadowOf(detail).receiveResult(camera.intent, Activity.RESULT_OK, null);
        assertEquals(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT), given.get(1));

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
        long fetched = fetches(server);
        call(bridge(detail), "setOnlinWorkHaveFinished", "B3001");
        assertTrue(AppRunner.waitFor(() -> fetches(server) > fetched, 10000));
    }

    /** The app's fetches of batch B3001 for parent1 from the homework system. */
    private static long fetches(StubServer server) {
        return server.requests("/tqms/online/mobile/interface/studentHomeWorkInfo.action").stream()
                .filter(r -> "B3001".equals(r.param("batchIds")) && "parent1".equals(r.param("username"))).count();
    }

    /**
     * Opens the page's file input twice, as a page's upload field does: first the albums with the
     * storage permission refused (the input is answered with nothing, in given), then the camera,
     * allowed. The camera request it makes.
     */
    @SuppressWarnings("unchecked")
    private ShadowActivity.IntentForResult refuseThenTakeAPhoto(Activity page, List<Uri> given) throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        WebChromeClient chrome = shadowOf((WebView) page.findViewById(R.id.webview_layout)).getWebChromeClient();
        Method open = chrome.getClass().getMethod("openFileChooser", ValueCallback.class, String.class);
        open.setAccessible(true);
        open.invoke(chrome, (ValueCallback<Uri>) given::add, "image/*");
        AppRunner.latestDialog().findViewById(R.id.bt_pics).performClick();
        AppRunner.idle(0);
        Fragment asking = page.getFragmentManager().findFragmentByTag("RxPermissionsFragment");
        int[] refused = new int[PERMISSIONS.PHOTOS.length];
        Arrays.fill(refused, PackageManager.PERMISSION_DENIED);
        asking.onRequestPermissionsResult(1, PERMISSIONS.PHOTOS, refused);
        AppRunner.idle(0);
        assertEquals(Collections.singletonList(null), given);

        shadowOf(app).grantPermissions(PERMISSIONS.CAMERA);
        open.invoke(chrome, (ValueCallback<Uri>) given::add, "image/*");
        AppRunner.latestDialog().findViewById(R.id.bt_photo).performClick();
        AppRunner.idle(0);
        ShadowActivity.IntentForResult camera = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        return camera;
    }

    /** The JS object a page reaches as UXinJSInterface. */
    private static Object bridge(Activity screen) {
        Object b = shadowOf((WebView) screen.findViewById(R.id.webview_layout)).getJavascriptInterface("UXinJSInterface");
        assertNotNull(b);
        return b;
    }

    /** Calls a bridge method as the page's script does: on the web view's own thread, not the main one. */
    private static void call(Object bridge, String name, Object... args) throws Exception {
        for (Method m : bridge.getClass().getDeclaredMethods()) {
            if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                m.setAccessible(true);
                Throwable[] failed = new Throwable[1];
                Thread script = new Thread(() -> {
                    try {
                        m.invoke(bridge, args);
                    } catch (Throwable t) {
                        failed[0] = t;
                    }
                });
                script.start();
                script.join();
                if (failed[0] != null) {
                    throw new AssertionError(name, failed[0]);
                }
                AppRunner.idle(0);
                return;
            }
        }
        throw new AssertionError("no bridge call " + name);
    }
}
