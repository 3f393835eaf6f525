/*
 * Runs the pushed daily-recommendation flow end to end under Robolectric against a stub server. A
 * message with two recommendation details is stored on the server, and its push frame is handed to
 * the app's dispatcher on a background thread. The single resulting notification's intent is then
 * launched, and the test checks the pager tabs, the newest list, the detail page's menu actions, a
 * category tab and deletion. The `@Before` method signs in and starts the server, the `@After`
 * method holds the test open briefly, and the private helpers build the JSON that the test pushes.
 */
package com.edu.renrentong.activity.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.edu.renrentong.AppRunner;
import com.edu.renrentong.R;
import com.edu.renrentong.SignInSupport;
import com.edu.renrentong.activity.GroupTreeActivity;
import com.edu.renrentong.activity.MainActivity;
import com.edu.renrentong.activity.RecommendDetail;
import com.edu.renrentong.adapter.RecommendPageAdapter;
import com.edu.renrentong.business.message.MessageDispather;
import com.edu.renrentong.database.FavoritesDao;
import com.edu.renrentong.database.MessageDao;
import com.edu.renrentong.view.NewestFragment;
import com.edu.renrentong.view.TypeFragment;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import backend.PushServer;
import backend.Store;
import backend.StubServer;

/**
 * Daily recommendations, signed in as teacher1 (1001).
 */
@RunWith(RobolectricTestRunner.class)
public class RecommendJobsTest {
    private StubServer server;
    private Context app;
    private MainActivity main;

    /** Lets this test's last requests and layouts finish while its user is still signed in. */
    @After
    public void settle() {
        // The condition never becomes true, so this call only returns once its 1000 ms limit has
        // run out.
        AppRunner.waitFor(() -> false, 1000);
    }

    @Before
    public void signIn() {
        // Signs in before starting the stub server and fetching the application context, so every
        // request the test triggers afterwards goes out as this user.
        main = SignInSupport.signIn("teacher1");
        server = StubServer.start(StubServer.DEFAULT_PORT);
        app = RuntimeEnvironment.getApplication();
    }

    /** Pushed recommendations by category: read, load more, open, forward, copy, favorite, WeChat; delete. */
    @Test
    public void dailyRecommendations() throws Exception {
        // Kept in a variable because the clipboard check later compares against this exact link.
        String url = server.baseUrl() + "/cms/recommend/r1.html";
        JsonArray details = new JsonArray();
        // The item type "1" is what puts this title in the category tab at index 1, which the test
        // checks later.
        details.add(detail("如何培养孩子的阅读习惯", url, "1"));
        details.add(detail("考前如何放松", server.baseUrl() + "/cms/recommend/r2.html", "6"));
        // Message type "5" is the same type that the deletion check queries at the end.
        push("105", message("5", "1003", "1001", details.toString()));

        // The notification helper fails unless exactly one notification was posted, so this intent
        // is the only one the push produced.
        Intent open = shadowOf(notification().contentIntent).getSavedIntent();
        assertEquals(ExpertRecommend.class.getName(), open.getComponent().getClassName());
        ExpertRecommend page = AppRunner.launch(open);
        final ViewPager pager = (ViewPager) page.findViewById(R.id.view_pager);
        // The tabs load asynchronously, so this waits up to 5 s for an adapter that reports seven
        // pages.
        assertTrue(AppRunner.waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 7, 5000));
        RecommendPageAdapter tabs = (RecommendPageAdapter) pager.getAdapter();
        assertTrue(tabs.getItem(1) instanceof TypeFragment);
        assertTrue(tabs.getItem(6) instanceof TypeFragment);

        // the newest tab: both items of the message; no more to load
        NewestFragment newest = (NewestFragment) tabs.getItem(0);
        // Lets pending work run so the fragment's view exists before it is read.
        AppRunner.idle(0);
        ListView list = ((PullToRefreshListView) newest.getView().findViewById(R.id.lv_ptr)).getRefreshableView();
        // Position 1 is treated as the message's row here, and the long-press call below uses the
        // same position.
        View row = list.getAdapter().getView(1, null, list);
        ViewGroup items = (ViewGroup) row.findViewById(R.id.ll_details);
        assertEquals(2, items.getChildCount());
        // Only one message exists, so asking for more should end in the "没有了" toast.
        newest.onRefresh(null);
        assertTrue(AppRunner.waitFor(() -> "没有了".equals(AppRunner.latestToast()), 5000));

        // open the first item, then its menu: copy the link, WeChat, favorite, forward
        items.getChildAt(0).performClick();
        Intent read = AppRunner.nextStarted();
        assertEquals(RecommendDetail.class.getName(), read.getComponent().getClassName());
        RecommendDetail detail = AppRunner.launch(read);
        menu(detail, "复制链接");
        assertEquals("复制成功", AppRunner.latestToast());
        assertEquals(url, ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip()
                .getItemAt(0).getText().toString());
        menu(detail, "分享到微信");
        assertEquals("您还未安装微信客户端", AppRunner.latestToast());
        menu(detail, "添加到收藏");
        assertEquals("收藏成功", AppRunner.latestToast());
        // Exactly one favorite row should exist after a single add.
        assertEquals(1, new FavoritesDao(app).queryAllFavorites().size());
        menu(detail, "转发");
        Intent forward = AppRunner.nextStarted();
        assertEquals(GroupTreeActivity.class.getName(), forward.getComponent().getClassName());
        // The forward screen receives the type through the "message_type" extra, and it has to be
        // 9 here.
        assertEquals(9, forward.getIntExtra("message_type", 0));

        // a category tab lists its item
        TypeFragment learning = (TypeFragment) tabs.getItem(1);
        ListView typeList = ((PullToRefreshListView) learning.getView().findViewById(R.id.lv_ptr)).getRefreshableView();
        assertEquals("如何培养孩子的阅读习惯", ((TextView) typeList.getAdapter().getView(1, null, typeList)
                .findViewById(R.id.subject)).getText().toString());

        // delete the message: the first long press arms the list, the second asks
        items.getChildAt(0).performLongClick();
        AdapterView.OnItemLongClickListener longClick = list.getOnItemLongClickListener();
        assertNotNull(longClick);
        longClick.onItemLongClick(list, row, 1, 1);
        AppRunner.confirm();
        // After the confirmation, reading type-5 messages back must return nothing.
        assertTrue(new MessageDao().readByMessageType(5, 0, 6).isEmpty());
    }

    // ---- helpers ----

    private static JsonObject detail(String title, String url, String itemType) {
        // Builds one recommendation detail. `item_id` comes from the title's hash, so different
        // titles get different ids, and the value can be negative. Every detail shares batch "B1"
        // and has an empty image URL.
        JsonObject d = new JsonObject();
        d.addProperty("title", title);
        d.addProperty("image_url", "");
        d.addProperty("content_url", url);
        d.addProperty("item_type", itemType);
        d.addProperty("item_id", title.hashCode() + "");
        d.addProperty("batch_id", "B1");
        return d;
    }

    /**
     * Inserts the message into the stub store's "messages" table and returns the stored row, whose
     * "id" `push` then reads.
     */
    private JsonObject message(String type, String from, String to, String text) {
        JsonObject m = new JsonObject();
        m.addProperty("sender_id", from);
        m.addProperty("receiver_id", to);
        m.addProperty("receiver_type", "1");
        m.addProperty("group_id", "");
        m.addProperty("message_type", type);
        m.addProperty("text", text);
        m.addProperty("created_at", Store.now());
        m.addProperty("message_source", "");
        return server.store().insert("messages", m);
    }

    /** Hands the push frame for a stored message to the app's dispatcher, as the push connection does. */
    private void push(String code, JsonObject msg) throws Exception {
        // The frame carries only the message's id and sender, so the dispatcher has to fetch the
        // full message from the server.
        JsonObject v = new JsonObject();
        v.addProperty("id", Store.str(msg, "id"));
        v.addProperty("sender_id", Store.str(msg, "sender_id"));
        v.addProperty("group_id", "");
        JsonArray values = new JsonArray();
        values.add(v);
        // Converted from Gson to org.json because `MessageDispather` takes an org.json
        // `JSONObject`.
        final JSONObject frame = new JSONObject(PushServer.notification(code, values, "1").toString());
        Thread t = new Thread(() -> new MessageDispather(app, frame).dispath());
        t.start();
        // Dispatching runs on its own thread, and the test fails if that thread is still alive
        // after 10 s.
        assertTrue(AppRunner.waitFor(() -> !t.isAlive(), 10000));
    }

    private Notification notification() {
        List<Notification> all = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
        // Requiring exactly one notification keeps a duplicate push or a missing push from
        // passing.
        assertEquals(1, all.size());
        return all.get(0);
    }

    /** Opens RecommendDetail's "more" menu and taps an entry. */
    private static void menu(RecommendDetail detail, String entry) {
        detail.findViewById(R.id.btn_right2).performClick();
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        List<View> found = new ArrayList<View>();
        // The list is built as an `ArrayList`, which makes the cast hold. Requiring a single match
        // means an entry label that matches nothing or matches several views fails the test.
        pop.getContentView().findViewsWithText((ArrayList<View>) found, entry, View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, found.size());
        found.get(0).performClick();
    }
}
