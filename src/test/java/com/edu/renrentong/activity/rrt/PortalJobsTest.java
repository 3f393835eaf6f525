/*
 * Signs in as teacher1 before each test and opens the apps tab, whose WebView shows the portal
 * under the domain's pls_url. The tests check three things: the page exposes the activity itself
 * as the "android" JavaScript bridge, the page's openZxing starts ZbarActivity for a result, and
 * the scanned text returns to the page as a javascript:giveMsg call. Portal /show links are
 * intercepted and open HomeShowActivity, which offers the same bridge and scan round trip. fetch
 * reads the portal pages over HTTP to check their markup.
 */
package com.edu.renrentong.activity.rrt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.edu.renrentong.AppRunner;
import com.edu.renrentong.R;
import com.edu.renrentong.SignInSupport;
import com.edu.renrentong.activity.MainActivity;
import com.edu.renrentong.activity.qrcode.ZbarActivity;
import com.edu.renrentong.util.ProcessUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

/** The portal (the hub's apps tab), its pages, scanning a code with the camera back into a page. */
@RunWith(RobolectricTestRunner.class)
public class PortalJobsTest {
    private HomePageActivity home;
    private WebView web;
    private String portalBase;

    @Before
    public void openPortal() {
        MainActivity main = SignInSupport.signIn("teacher1");
        home = SignInSupport.openTab(main, R.id.main_tab_edu_app);
        web = (WebView) home.findViewById(R.id.webview_layout);
        // portalBase is the portal path under the signed-in user's domain, and every URL in the
        // tests is built from it.
        portalBase = ProcessUtil.getUser(home).getDomain().getPls_url() + "/php/zhijiaoyun/index.php/Home/Zhijiaoyun";
    }

    @Test
    public void portalLoadsAndACameraScanGoesBackToThePage() throws Exception {
        assertEquals(portalBase + "/index", shadowOf(web).getLastLoadedUrl());
        String page = fetch(portalBase + "/index");
        assertTrue(page, page.contains("android.openZxing()") && page.contains("function giveMsg"));
        assertSame(home, shadowOf(web).getJavascriptInterface("android"));
        // getUserId_2 must match the signed-in user's id.
        assertEquals(ProcessUtil.getUser(home).getUserId(), home.getUserId_2());

        home.openZxing(); // the page's 扫一扫 button
        ShadowActivity.IntentForResult scan = shadowOf(home).getNextStartedActivityForResult();
        // Scanning is started for a result with request code 66.
        assertEquals(66, scan.requestCode);
        ZbarActivity zbar = startedForResult(scan.intent, home);
        zbar.findViewById(R.id.btn_right).performClick();
        // Pressing the right button before any code is read gives the empty-input toast.
        assertEquals(home.getString(R.string.zbar_input_empty), AppRunner.latestToast());
        AppRunner.showQrCode(zbar, "class \"6001\"");
        assertTrue(AppRunner.waitFor(zbar::isFinishing, 10000));
        assertEquals(Activity.RESULT_OK, shadowOf(zbar).getResultCode());

        shadowOf(home).receiveResult(scan.intent, Activity.RESULT_OK, shadowOf(zbar).getResultIntent());
        // The scanned text class "6001" is escaped for a JavaScript string literal, each quote
        // becoming \", and passed to giveMsg.
        assertEquals("javascript:giveMsg(\"class \\\"6001\\\"\")", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void aCancelledScanGivesThePageNothing() {
        home.openZxing();
        ShadowActivity.IntentForResult scan = shadowOf(home).getNextStartedActivityForResult();
        ZbarActivity zbar = startedForResult(scan.intent, home);
        // Back with no scan finishes with RESULT_CANCELED and no result intent.
        zbar.onBackPressed();
        assertTrue(zbar.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(zbar).getResultCode());
        assertNull(shadowOf(zbar).getResultIntent());
    }

    @Test
    public void portalLinksOpenTheShowPageWithTheSameBridge() throws Exception {
        String link = portalBase + "/show?id=1";
        // A true return means the portal's web client takes /show links itself, starting
        // HomeShowActivity for a result instead of loading them.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
        ShadowActivity.IntentForResult opened = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(HomeShowActivity.class.getName(), opened.intent.getComponent().getClassName());
        HomeShowActivity show = AppRunner.launch(opened.intent);
        WebView showWeb = (WebView) show.findViewById(R.id.webview_layout);
        assertEquals(link, shadowOf(showWeb).getLastLoadedUrl());
        assertTrue(fetch(link).contains("校园资讯"));
        assertSame(show, shadowOf(showWeb).getJavascriptInterface("android"));

        show.openZxing();
        ShadowActivity.IntentForResult scan = shadowOf(show).getNextStartedActivityForResult();
        assertEquals(ZbarActivity.class.getName(), scan.intent.getComponent().getClassName());
        // The result intent's "data" extra, S2001, is the value that reaches giveMsg.
        shadowOf(show).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("data", "S2001"));
        assertEquals("javascript:giveMsg(\"S2001\")", shadowOf(showWeb).getLastLoadedUrl());
    }

    /** Holds a QR code of the text before the screen's camera: one preview frame, as the camera gives it. */
    private static ZbarActivity startedForResult(Intent intent, Activity caller) {
        // Builds ZbarActivity from the scan intent and sets the caller as its calling activity
        // before setup, so its result can be read back through the shadow.
        ActivityController<ZbarActivity> c = Robolectric.buildActivity(ZbarActivity.class, intent);
        shadowOf(c.get()).setCallingActivity(caller.getComponentName());
        return c.setup().get();
    }

    private static String fetch(String url) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // Any status other than 200 fails, with the URL as the message.
        assertEquals(url, 200, conn.getResponseCode());
        try (InputStream in = conn.getInputStream(); Scanner s = new Scanner(in, StandardCharsets.UTF_8.name())) {
            // The \A delimiter makes the whole body one token, and an empty body yields an empty
            // string.
            return s.useDelimiter("\\A").hasNext() ? s.next() : "";
        }
    }
}
