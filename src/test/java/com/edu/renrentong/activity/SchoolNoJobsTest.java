/*
 * Drives the school-account screens end to end under Robolectric against a stub backend that is
 * started before each test: the followed list, search, detail, message list and the web pages they
 * open. Each test signs in as one teacher, launches a screen, taps views, and then waits up to a
 * deadline for adapters, toasts or stored rows to match. It then checks either the server's store
 * or the local message tables. Small helpers read school names or message rows out of the
 * pull-to-refresh list's adapter, and fetch or post over plain HTTP to check pages and publish
 * messages.
 */
package com.edu.renrentong.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.edu.renrentong.AppRunner;
import com.edu.renrentong.R;
import com.edu.renrentong.SignInSupport;
import com.edu.renrentong.business.message.SchoolMsgBiz;
import com.edu.renrentong.database.DBO;
import com.edu.renrentong.database.SchoolNoMessageDao;
import com.edu.renrentong.entity.SnSchool;
import com.edu.renrentong.entity.SnSendmessagelog;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

import backend.StubServer;

/** Jobs 1-3: school accounts followed, found, followed and unfollowed; their pages and messages; a pushed message. */
@RunWith(RobolectricTestRunner.class)
public class SchoolNoJobsTest {
    /**
     * Name of the one account the signed-in teacher follows; the tests expect it alone in the
     * followed list and first among the search screen's initial rows.
     */
    private static final String SCHOOL = "实验小学学校号";
    /**
     * Reads local unread counts and last-message titles per school id; the tests query it directly
     * to check what the screens and the push fetch stored.
     */
    private final SchoolNoMessageDao dao = new SchoolNoMessageDao();
    private Application app;
    private StubServer server;

    /**
     * Runs before every test, so each one starts signed in, with the application handle and the
     * stub server on its default port ready for the assertions.
     */
    @Before
    public void signIn() {
        SignInSupport.signIn("teacher1");
        app = RuntimeEnvironment.getApplication();
        server = StubServer.start(StubServer.DEFAULT_PORT);
    }

    @Test
    public void followedAccountsAreListedFoundFollowedAndUnfollowed() {
        SchoolNoAttentionListActivity list = AppRunner.launch(SchoolNoAttentionListActivity.class);
        ListView followed = rows(list);
        // The followed list fills asynchronously, so the names are polled for up to 5000 ms
        // instead of being read once.
        assertTrue(AppRunner.waitFor(() -> names(followed).equals(Arrays.asList(SCHOOL)), 5000));
        // The followed accounts are also kept in the local database, and exactly one stored
        // SnSchool row matches the single row shown.
        assertEquals(1, DBO.getInstance(app).queryList(SnSchool.class,
                DBO.getInstance(app).getQueryBuilder(SnSchool.class)).size());

        list.findViewById(R.id.image_btn_right).performClick();
        SchoolNoSearchActivity search = AppRunner.follow();
        ListView found = rows(search);
        assertTrue(AppRunner.waitFor(() -> names(found).equals(Arrays.asList(SCHOOL, "第二中学")), 5000));
        // Before any query the tuijian_tip view is visible. Once a search's results replace the
        // rows, it turns GONE.
        assertEquals(View.VISIBLE, search.findViewById(R.id.tuijian_tip).getVisibility());

        ((EditText) search.findViewById(R.id.editTextSearch)).setText("中学");
        search.findViewById(R.id.btnSearch).performClick();
        // The search for the substring returns both matching accounts in server order. The
        // followed account drops out because its name does not contain the query.
        assertTrue(AppRunner.waitFor(() -> names(found).equals(Arrays.asList("第二中学", "实验中学")), 5000));
        assertEquals(View.GONE, search.findViewById(R.id.tuijian_tip).getVisibility());

        // An account not followed opens its detail; following it opens its messages.
        clickRow(found, "第二中学");
        SchoolNoDetailActivity detail = AppRunner.follow();
        // The search screen finishes itself as soon as it opens the detail.
        assertTrue(search.isFinishing());
        detail.findViewById(R.id.guanzhu_layout).performClick();
        assertTrue(AppRunner.waitFor(detail::isFinishing, 5000));
        assertEquals("关注成功", AppRunner.latestToast());
        // Following finishes the detail and starts the message list, carrying the updated account
        // whose isAttention flag is now 1.
        Intent messages = AppRunner.nextStarted();
        assertEquals(SchoolNoMessageListActivity.class.getName(), messages.getComponent().getClassName());
        SnSchool now = (SnSchool) messages.getSerializableExtra("snschool");
        assertEquals(1, now.getIsAttention());
        // The follow must reach the server, where a school_follows row links school 9002 to user
        // 1001, the signed-in teacher.
        assertTrue(followsOnServer("9002"));

        // Unfollow from the detail's menu.
        SchoolNoDetailActivity again = AppRunner.launch(new Intent(app, SchoolNoDetailActivity.class).putExtra("snschool", now));
        // Launched with a followed account, the detail hides its follow button. Unfollowing is
        // reached through the btn_right2 popup, whose item tagged 1 removes the follow both
        // locally and on the server.
        assertEquals(View.GONE, again.findViewById(R.id.guanzhu_layout).getVisibility());
        again.findViewById(R.id.btn_right2).performClick();
        again.popupWindowUtil.popupWindow.getContentView().findViewWithTag(1).performClick();
        assertTrue(AppRunner.waitFor(again::isFinishing, 5000));
        assertEquals("已取消关注", AppRunner.latestToast());
        assertFalse(followsOnServer("9002"));
    }

    @Test
    public void anAccountsPagesAndMessagesAreShownReadAndCleared() throws Exception {
        // Takes the account object the followed list loaded, so the detail receives the same
        // fields the app holds, including its description.
        SnSchool school = followedSchool();
        SchoolNoDetailActivity detail = AppRunner.launch(new Intent(app, SchoolNoDetailActivity.class).putExtra("snschool", school));
        assertEquals(SCHOOL, ((TextView) detail.findViewById(R.id.school_no_name)).getText().toString());

        detail.findViewById(R.id.school_no_des).performClick();
        CommonWebActivity page = AppRunner.follow();
        String url = page.getIntent().getStringExtra("url");
        // The description page comes from the stub's /schoolNo/detail route. The WebView must load
        // exactly the url it was handed, and the screen is titled with the account name.
        assertTrue(url, url.contains("/schoolNo/detail?userId="));
        assertEquals(url, shadowOf((WebView) page.findViewById(R.id.webview_layout)).getLastLoadedUrl());
        assertEquals(SCHOOL, ((TextView) page.findViewById(R.id.title)).getText().toString());
        // Fetching the same url over HTTP checks that the served page itself contains the
        // account's description.
        assertTrue(fetch(url).contains(school.getSchoolDes()));

        detail.findViewById(R.id.lookhistory_layout).performClick();
        String history = AppRunner.nextStarted().getStringExtra("url");
        String historyPage = fetch(history);
        assertTrue(historyPage, historyPage.contains("开学典礼通知") && historyPage.contains("新学期作息时间"));

        // The messages come in by the push fetch, unread.
        assertTrue(new SchoolMsgBiz(app, new JSONObject().put("type", "117")).feachXueXiaoHaoMessage(app, "17"));
        assertEquals(1, dao.getNoReadMessageNum(app, "9001"));
        assertEquals("开学典礼通知", dao.getLastMessageTip(app, "9001"));

        SchoolNoMessageListActivity list = AppRunner.launch(new Intent(app, SchoolNoMessageListActivity.class)
                .putExtra("snschool", school));
        ListView lv = rows(list);
        // Opening the message list marks the account's messages read, so the unread count drops
        // from 1 to 0 once a message row appears.
        assertTrue(AppRunner.waitFor(() -> messageRow(lv) >= 0, 5000));
        assertEquals(0, dao.getNoReadMessageNum(app, "9001"));

        // Opening the second article of the message.
        View row = lv.getAdapter().getView(messageRow(lv), null, lv);
        row.findViewById(R.id.tuwenll1).performClick();
        Intent article = AppRunner.nextStarted();
        assertEquals(CommonWebActivity.class.getName(), article.getComponent().getClassName());
        String articleUrl = article.getStringExtra("url");
        assertTrue(articleUrl, articleUrl.contains("/schoolNo/showHistoryDetail?") && articleUrl.endsWith("&msgId=80001&item=1"));
        assertTrue(fetch(articleUrl).contains("新学期上午8:00上课"));

        // A long press on the shown row offers the delete; lifting the finger opens nothing.
        View shown = lv.getChildAt(messageRow(lv) - lv.getFirstVisiblePosition()).findViewById(R.id.tuwenll1);
        long down = SystemClock.uptimeMillis();
        shown.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // Idling past the system long-press timeout plus 100 ms lets the long click fire before
        // the finger lifts. The ACTION_UP that follows must not count as a tap, so no activity may
        // start.
        AppRunner.idle(ViewConfiguration.getLongPressTimeout() + 100);
        shown.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        AppRunner.idle(0);
        assertTrue(AppRunner.latestDialog().isShowing());
        assertNull(AppRunner.nextStarted());
        AppRunner.latestDialog().dismiss();

        // Clearing the account's stored messages.
        detail.findViewById(R.id.btn_right2).performClick();
        detail.popupWindowUtil.popupWindow.getContentView().findViewWithTag(0).performClick();
        assertEquals(app.getString(R.string.school_no_cleansuccesstip), AppRunner.latestToast());
        assertEquals("", dao.getLastMessageTip(app, "9001"));
    }

    @Test
    public void aPushedAccountMessageArrivesAndShows() throws Exception {
        // Waits up to 10 s for user 1001's push connection to register with the stub, so the
        // publishes below have a connected follower to reach.
        assertTrue(server.push().awaitOnline("1001", 10000));
        SchoolNoAttentionListActivity list = AppRunner.launch(SchoolNoAttentionListActivity.class);
        ListView followed = rows(list);
        assertTrue(AppRunner.waitFor(() -> names(followed).contains(SCHOOL), 5000));

        // The school publishes; its followers get the push, fetch the message and acknowledge it.
        // A second message published straight after, mostly within the same second, comes in too.
        String first = publish("运动会", "下周举行");
        // Each wait polls the local message table for the id the publish returned, allowing 15 s
        // for push delivery plus the fetch.
        assertTrue(AppRunner.waitFor(() -> unread().contains(first), 15000));
        String second = publish("期末考试", "下周三开始");
        assertTrue(AppRunner.waitFor(() -> unread().containsAll(Arrays.asList(first, second)), 15000));
        // Three are unread: the two published here plus the one the plain fetch already brings in,
        // as the previous test's count of 1 shows.
        assertEquals(3, dao.getNoReadMessageNum(app, "9001"));
        // The acknowledgment the app sends back to the stub's push service names message type 117.
        assertTrue(AppRunner.waitFor(() -> server.push().acks().toString().contains("\"117\""), 5000));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(AppRunner.waitFor(() -> !shadowOf(nm).getAllNotifications().isEmpty(), 5000));
        // The list reloads on the app's broadcast and shows the newest title.
        String newest = dao.getLastMessageTip(app, "9001");
        assertTrue(newest, Arrays.asList("运动会", "期末考试").contains(newest));
        assertTrue(AppRunner.waitFor(() -> AppRunner.texts(list).contains(newest), 5000));
    }

    /** School 9001 publishes a text message; returns its id. */
    private String publish(String title, String body) throws Exception {
        // Posts form fields to the stub's publish route, with title and body URL-encoded as UTF-8,
        // and reads message_id from the JSON reply. post has already asserted status 200.
        return new JSONObject(post(server.baseUrl() + "/api:8080/publish/schoolNo/sendMessage", "schoolId=9001&title="
                + URLEncoder.encode(title, "UTF-8") + "&body=" + URLEncoder.encode(body, "UTF-8"))).getString("message_id");
    }

    /** The ids of the stored school-account messages not yet read. */
    private List<String> unread() {
        // Scans every stored SnSendmessagelog row and keeps those with isRead 0. The ids are
        // turned into strings so they compare with those that publish returns.
        List<String> ids = new ArrayList<String>();
        DBO db = DBO.getInstance(app);
        for (SnSendmessagelog m : db.<SnSendmessagelog>queryList(SnSendmessagelog.class,
                db.getQueryBuilder(SnSendmessagelog.class))) {
            if (m.getIsRead() == 0) {
                ids.add(String.valueOf(m.getMessageId()));
            }
        }
        return ids;
    }

    /**
     * Waits for the followed list to load and returns its first SnSchool item, skipping other item
     * types. A list without one fails the test.
     */
    private SnSchool followedSchool() {
        SchoolNoAttentionListActivity list = AppRunner.launch(SchoolNoAttentionListActivity.class);
        ListView followed = rows(list);
        assertTrue(AppRunner.waitFor(() -> names(followed).contains(SCHOOL), 5000));
        for (int i = 0; i < followed.getAdapter().getCount(); i++) {
            if (followed.getAdapter().getItem(i) instanceof SnSchool) {
                return (SnSchool) followed.getAdapter().getItem(i);
            }
        }
        throw new AssertionError("no followed account");
    }

    /**
     * True when any school_follows row for that school belongs to user 1001; no rows gives false.
     */
    private boolean followsOnServer(String schoolId) {
        return server.store().findAll("school_follows", "school_id", schoolId).stream()
                .anyMatch(f -> "1001".equals(f.get("user_id").getAsString()));
    }

    /**
     * The screens passed here put their rows in a pull-to-refresh widget with id msg_list, and the
     * adapter sits on its inner ListView.
     */
    private static ListView rows(android.app.Activity screen) {
        return ((PullToRefreshListView) screen.findViewById(R.id.msg_list)).getRefreshableView();
    }

    /**
     * Collects school names in adapter order, ignoring non-SnSchool items. A null adapter, as
     * before the first load, gives an empty list, so waitFor keeps polling instead of failing.
     */
    private static List<String> names(ListView lv) {
        List<String> out = new ArrayList<String>();
        for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
            Object item = lv.getAdapter().getItem(i);
            if (item instanceof SnSchool) {
                out.add(((SnSchool) item).getSchoolName());
            }
        }
        return out;
    }

    /**
     * performItemClick with a null view, and the index as both position and id, runs the list's
     * item listener as a tap would.
     */
    private static void clickRow(ListView lv, String name) {
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            Object item = lv.getAdapter().getItem(i);
            if (item instanceof SnSchool && name.equals(((SnSchool) item).getSchoolName())) {
                lv.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no row " + name);
    }

    /**
     * Position of the first SnSendmessagelog item, or -1 while the adapter is null or holds none.
     */
    private static int messageRow(ListView lv) {
        for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
            if (lv.getAdapter().getItem(i) instanceof SnSendmessagelog) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Issues a GET and asserts status 200, with the url as the failure message. The \A delimiter
     * makes the first token the whole stream, read as UTF-8, and an empty body yields "" rather
     * than an exception.
     */
    static String fetch(String url) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(url, 200, conn.getResponseCode());
        try (InputStream in = conn.getInputStream(); Scanner s = new Scanner(in, StandardCharsets.UTF_8.name())) {
            return s.useDelimiter("\\A").hasNext() ? s.next() : "";
        }
    }

    /**
     * Works like fetch but first writes the form as the request body. setDoOutput turns the
     * request into a POST, and closing the output stream before asking for the status sends the
     * body.
     */
    static String post(String url, String form) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = conn.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(url, 200, conn.getResponseCode());
        try (InputStream in = conn.getInputStream(); Scanner s = new Scanner(in, StandardCharsets.UTF_8.name())) {
            return s.useDelimiter("\\A").hasNext() ? s.next() : "";
        }
    }
}
