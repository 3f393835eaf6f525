/*
 * Drives the app through Robolectric from its real entry points (tabs, the "+" popup, list rows, a
 * notification) and checks the screens' toasts and results as well as the records the stub server
 * stores. Each test signs in, directly or through openReceivedHomework. It clicks views, then
 * reaches the next activity with AppRunner.follow, nextStarted or launch, and reads or seeds
 * server data through StubServer.start().store(). The helpers at the end cover the shared steps:
 * opening tparent1's received homework H1, taking the newest popup menu, picking every receiver in
 * the group tree and clicking list rows through their adapter views. Asynchronous outcomes are
 * polled with AppRunner.waitFor instead of asserted at once.
 */
package com.edu.renrentong.activity.rrt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.edu.renrentong.AppRunner;
import com.edu.renrentong.R;
import com.edu.renrentong.SignInSupport;
import com.edu.renrentong.activity.FavoritesActivity;
import com.edu.renrentong.activity.GroupTreeActivity;
import com.edu.renrentong.activity.MainActivity;
import com.edu.renrentong.activity.ZiYuanWebViewActivity;
import com.edu.renrentong.activity.fragment.FragmentFactory;
import com.edu.renrentong.activity.fragment.HomeWorkFragment;
import com.edu.renrentong.activity.homework.HomeworkSupport;
import com.edu.renrentong.activity.messages.GifActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.ArrayList;
import java.util.List;

import backend.StubServer;

/**
 * Compose (homework and notices, hand-in and learning feedback, suggestions), learning
 * feedback records, the student archive and favorites, from their entry points. Accounts: teacher1
 * (teaches class 6001), tparent1 (teacher-parent of 2003 in 6001).
 */
@RunWith(RobolectricTestRunner.class)
public class ComposeJobsTest {

    /** "+" menu -> send homework; no receiver, then no text, get the screen's checks. */
    @Test
    public void teacherSendsHomeworkToAClassFromThePlusMenu() {
        MainActivity main = SignInSupport.signIn("teacher1");
        Activity chat = SignInSupport.openTab(main, R.id.main_tab_chat);
        chat.findViewById(R.id.image_btn_right).performClick();
        // The "+" button shows a popup menu, and its group_chat entry leads to the homework
        // compose screen, as the title check confirms.
        popup().getContentView().findViewById(R.id.group_chat).performClick();
        MessageSendActivity send = AppRunner.follow();
        assertEquals("发作业", ((TextView) send.findViewById(R.id.title)).getText().toString());

        // Neither receivers nor text are set yet, and the toast names the missing receiver, so
        // receivers are checked before the text.
        send.findViewById(R.id.btn_right).performClick();
        assertEquals(send.getString(R.string.compose_no_receiver), AppRunner.latestToast());

        // The receiver tree was opened with message type 7 for homework, and the notice test gets
        // 6 from the same helper.
        assertEquals(7, pickEveryone(send));

        ((EditText) send.findViewById(R.id.et_title)).setText("第二单元练习");
        // A title alone is not enough: with receivers and a title but no body, the no-content
        // toast shows.
        send.findViewById(R.id.btn_right).performClick();
        assertEquals(send.getString(R.string.compose_no_content), AppRunner.latestToast());
        ((EditText) send.findViewById(R.id.et_content)).setText("完成练习册第5页");
        send.findViewById(R.id.btn_right).performClick();
        // Sending goes to the stub server asynchronously, so the test waits for the screen to
        // finish before it checks the toast, the RESULT_OK result and the stored notice.
        assertTrue(AppRunner.waitFor(send::isFinishing, 10000));
        assertEquals(send.getString(R.string.compose_send_ok), AppRunner.latestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(send).getResultCode());
        // The notice is found by its title, and type Z is what a homework send stores, against T
        // for a notice.
        JsonObject sent = StubServer.start().store().find("web_notices", "title", "第二单元练习");
        assertEquals("Z", sent.get("type").getAsString());
        assertEquals("完成练习册第5页", sent.get("body").getAsString());
        // User 1006 is tparent1, as the hand-in test shows, so picking everyone in class 6001
        // reaches the teacher-parent. The receivers JSON doubles as the failure message.
        assertTrue(sent.get("receivers").toString(), sent.get("receivers").toString().contains("\"1006\""));
    }

    /** A received homework (the chat page's 作业 tab), its menu -> hand in; blank text is refused. */
    @Test
    public void parentHandsInAReceivedHomework() {
        ZiYuanWebViewActivity page = openReceivedHomework();
        page.findViewById(R.id.image_btn_right).performClick();
        // The page menu's hand-in entry opens the submit screen for the same homework, passed as
        // the taskId extra H1.
        popup().getContentView().findViewById(R.id.hand_in_homework_layout).performClick();
        SubmitFeedbackActivity submit = AppRunner.follow();
        assertEquals("H1", submit.getIntent().getStringExtra("taskId"));

        // An empty body gets the no-feedback toast.
        submit.findViewById(R.id.btn_right).performClick();
        assertEquals(submit.getString(R.string.errorinfo_no_feedback), AppRunner.latestToast());
        ((EditText) submit.findViewById(R.id.et_content)).setText("第1到5题已完成");
        submit.findViewById(R.id.btn_right).performClick();
        assertTrue(AppRunner.waitFor(submit::isFinishing, 10000));
        assertEquals(submit.getString(R.string.hw_submit_ok), AppRunner.latestToast());
        // The stored feedback carries the sender, user 1006, and the child it is for, 2003.
        JsonObject f = StubServer.start().store().find("learning_feedbacks", "detail", "第1到5题已完成");
        assertEquals("1006", f.get("user_id").getAsString());
        assertEquals("2003", f.get("child_id").getAsString());

        // a link of the page, then the title's back arrow: the page goes back and stays open
        WebView web = (WebView) page.findViewById(R.id.webview_layout);
        String url = page.getIntent().getStringExtra("url");
        // The link keeps the page's own scheme, host and port: everything before /ucenterv1/ in
        // the page URL, followed by the announcement detail path.
        String link = url.substring(0, url.indexOf("/ucenterv1/")) + "/ucenterv1/mobile/getAnnouncementDetail.action?Id=A1&type=G";
        // A false return means the web view client lets the WebView load the link in place instead
        // of opening another screen.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
        shadowOf(web).pushEntryToHistory(url); // the web view's history: the page, then the link
        shadowOf(web).pushEntryToHistory(link);
        // With two history entries the back arrow goes back once inside the web view instead of
        // finishing the activity.
        page.findViewById(R.id.image_btn_left).performClick();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(page.isFinishing());
    }

    /** The "me" page -> suggestion; an empty one is refused. */
    @Test
    public void userSendsASuggestion() {
        MainActivity main = SignInSupport.signIn("teacher1");
        Activity me = SignInSupport.openTab(main, R.id.main_tab_setting);
        me.findViewById(R.id.feedback_layout).performClick();
        FeedbackEditActivity edit = AppRunner.follow();
        // tv_right_action submits the suggestion, and with an empty message it gives the
        // no-feedback toast.
        edit.findViewById(R.id.tv_right_action).performClick();
        assertEquals(edit.getString(R.string.errorinfo_no_feedback), AppRunner.latestToast());
        ((EditText) edit.findViewById(R.id.et_edit_message)).setText("希望增加作业提醒");
        edit.findViewById(R.id.tv_right_action).performClick();
        assertTrue(AppRunner.waitFor(edit::isFinishing, 10000));
        assertEquals(edit.getString(R.string.submit_ok), AppRunner.latestToast());
        // The suggestion is stored under teacher1's user id, 1001.
        assertEquals("1001", StubServer.start().store().find("suggestions", "content", "希望增加作业提醒")
                .get("user_id").getAsString());
    }

    /** Learning feedback per child (parent) with one record's page, and per class (teacher). */
    @Test
    public void learningFeedbackPerChildAndPerClass() {
        MainActivity main = SignInSupport.signIn("tparent1");
        // tparent1 uses the me page's parent entry, which lists children, and the teacher half
        // below uses the teacher entry, which lists classes.
        SignInSupport.openTab(main, R.id.main_tab_setting).findViewById(R.id.parent_learning_feedback_layout).performClick();
        LearningFeedbackActivity children = AppRunner.follow();
        ListView childRows = (ListView) children.findViewById(R.id.lv_list);
        // There is one child row, the child the records title then names.
        assertTrue(AppRunner.waitFor(() -> childRows.getAdapter().getCount() == 1, 10000));
        clickRow(childRows, 0);
        LearningFeedbackListActivity records = AppRunner.follow();
        assertEquals("陈小华的学情反馈", ((TextView) records.findViewById(R.id.title)).getText().toString());
        ListView recordRows = pullList(records, R.id.lv_list);
        assertTrue(AppRunner.waitFor(() -> recordRows.getAdapter().getCount() == 3, 10000)); // header, LF2, footer
        // Row 1 is the first record after the header. Clicking it starts a web page whose url
        // extra ends in that record's detail address with typeCode 2.
        clickRow(recordRows, 1);
        String detail = AppRunner.nextStarted().getStringExtra("url");
        assertTrue(detail, detail.endsWith("/ucenterv1/mobile/getFeedBackDetail.action?&typeCode=2&feedbackId=LF2"));

        // The same flow as teacher1 goes through the teacher entry and one class row.
        main = SignInSupport.signIn("teacher1");
        SignInSupport.openTab(main, R.id.main_tab_setting).findViewById(R.id.teacher_learning_feedback_layout).performClick();
        LearningFeedbackActivity classes = AppRunner.follow();
        ListView classRows = (ListView) classes.findViewById(R.id.lv_list);
        assertTrue(AppRunner.waitFor(() -> classRows.getAdapter().getCount() == 1, 10000));
        clickRow(classRows, 0);
        LearningFeedbackListActivity classRecords = AppRunner.follow();
        ListView classRecordRows = pullList(classRecords, R.id.lv_list);
        // Four rows are the header, two records and the footer, so the class view holds both
        // records where the child view held only LF2.
        assertTrue(AppRunner.waitFor(() -> classRecordRows.getAdapter().getCount() == 4, 10000)); // LF2, LF1
    }

    /** A child's student archive from the "me" page. */
    @Test
    public void studentArchive() {
        MainActivity main = SignInSupport.signIn("tparent1");
        SignInSupport.openTab(main, R.id.main_tab_setting).findViewById(R.id.student_file_layout).performClick();
        StudentFileActivity students = AppRunner.follow();
        ListView rows = (ListView) students.findViewById(R.id.lv_children_list);
        assertTrue(AppRunner.waitFor(() -> rows.getAdapter().getCount() == 1, 10000));
        clickRow(rows, 0);
        // Clicking the child starts a page for that child's archive, keyed by user_id 2003.
        assertTrue(AppRunner.nextStarted().getStringExtra("url").endsWith("/ucenterv1/mobile/getStuRecord.action?user_id=2003"));
    }

    /**
     * A teacher's recommendation (pushed, opened from its notification) saved with 收藏, then
     * listed under the me page's 我的收藏, opened and deleted; the teacher's online ones listed, opened, deleted.
     */
    @Test
    public void favoritesLocalAndOnline() throws Exception {
        MainActivity main = SignInSupport.signIn("teacher1");
        // The push below is sent only once user 1001 is online on the stub server's push channel,
        // so its notification can arrive.
        assertTrue(StubServer.start().push().awaitOnline("1001", 10000));
        // teacher2 sends user 1001 a type 11 message. Its text is a JSON recommendation with a
        // title, an empty image_url and an HTML content URL on the stub server.
        HomeworkSupport.as("teacher2", "/api/message/send", "receiver_id", "1001",
                "receiver_type", "1", "message_type", "11", "text", "{\"title\":\"推荐文章\",\"image_url\":\"\",\"content_url\":\"" + StubServer.start().baseUrl()
                        + "/cms/recommend/r1.html\",\"format\":\"html\"}");
        ShadowNotificationManager nm = shadowOf((NotificationManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
        // Exactly one notification is expected, and its saved content intent is launched to open
        // the recommendation list.
        assertTrue(AppRunner.waitFor(() -> nm.size() == 1, 10000));
        Activity recommended = AppRunner.launch(shadowOf(nm.getAllNotifications().get(0).contentIntent).getSavedIntent());
        ListView items = pullList(recommended, R.id.lv_ptr);
        // There are three rows, and row 1 is the recommendation, following the same header and
        // footer layout as the feedback records.
        assertTrue(AppRunner.waitFor(() -> items.getAdapter().getCount() == 3, 5000));
        clickRow(items, 1);
        // The detail page's second right button shows the menu that holds the save entry.
        AppRunner.follow().findViewById(R.id.btn_right2).performClick();
        ArrayList<View> save = new ArrayList<View>();
        // The save entry is found by its text: findViewsWithText fills the list with every
        // matching view, and the first one is clicked.
        popup().getContentView().findViewsWithText(save, "添加到收藏", View.FIND_VIEWS_WITH_TEXT);
        save.get(0).performClick();
        assertEquals("收藏成功", AppRunner.latestToast());

        SignInSupport.openTab(main, R.id.main_tab_setting).findViewById(R.id.favorites_layout).performClick();
        FavoritesActivity fav = AppRunner.follow();
        ListView rows = (ListView) fav.findViewById(R.id.list_view);
        assertTrue(AppRunner.waitFor(() -> rows.getAdapter().getCount() == 1, 10000));
        assertTrue(rowTexts(rows, 0).contains("推荐文章"));
        clickRow(rows, 0);
        assertEquals("com.edu.renrentong.activity.RecommendDetail", AppRunner.nextStarted().getComponent().getClassName());
        // The long-click listener is called directly for position 0. After the confirm, the local
        // list is empty at once, with no wait.
        rows.getOnItemLongClickListener().onItemLongClick(rows, null, 0, 0);
        AppRunner.confirm();
        assertEquals(0, rows.getAdapter().getCount());

        // tv_online_fav switches the same list to the favorites kept on the server, which load
        // asynchronously.
        fav.findViewById(R.id.tv_online_fav).performClick();
        assertTrue(AppRunner.waitFor(() -> rows.getAdapter().getCount() == 2, 10000));
        assertTrue(rowTexts(rows, 0).contains("天地人朗读"));
        clickRow(rows, 0); // the mp4: played from the resource's address
        // The VIEW intent for the file may start after the click returns, so nextStarted is polled
        // until it appears.
        assertTrue(AppRunner.waitFor(() -> {
            Intent next = AppRunner.nextStarted();
            return next != null && Intent.ACTION_VIEW.equals(next.getAction())
                    && next.getDataString().endsWith("/pls/files/R3.mp4");
        }, 10000));
        // Deleting an online favorite goes through the server: the count drops to 1 only after its
        // reply, and record F2 is then gone from the store.
        rows.getOnItemLongClickListener().onItemLongClick(rows, null, 0, 0);
        AppRunner.confirm();
        assertTrue(AppRunner.waitFor(() -> rows.getAdapter().getCount() == 1, 10000));
        assertEquals(null, StubServer.start().store().find("online_favorites", "id", "F2"));
    }

    /** A picture among the online favorites (saved on the web) opens full screen. */
    @Test
    public void onlinePictureFavoriteOpensFullScreen() {
        MainActivity main = SignInSupport.signIn("teacher1");
        // Seeds a png resource R9 and a teacher1 favorite pointing at it before the favorites
        // screen loads, so the online list gets a third row.
        JsonObject picture = new JsonObject();
        picture.addProperty("rcode", "R9");
        picture.addProperty("filename", "班级合影");
        picture.addProperty("filetype", "png");
        StubServer.start().store().insert("cloud_resources", picture);
        JsonObject saved = new JsonObject();
        saved.addProperty("user_code", "teacher1");
        saved.addProperty("res_id", "R9");
        saved.addProperty("desc", "合影");
        StubServer.start().store().insert("online_favorites", saved);

        SignInSupport.openTab(main, R.id.main_tab_setting).findViewById(R.id.favorites_layout).performClick();
        FavoritesActivity fav = AppRunner.follow();
        fav.findViewById(R.id.tv_online_fav).performClick();
        ListView rows = (ListView) fav.findViewById(R.id.list_view);
        // The three rows are the seeded picture plus the two online favorites the other favorites
        // test lists, with the seeded one expected at row 0.
        assertTrue(AppRunner.waitFor(() -> rows.getAdapter().getCount() == 3, 10000));
        assertTrue(rowTexts(rows, 0).contains("班级合影"));
        clickRow(rows, 0);
        // A one-element array lets the lambda keep the started intent, because lambdas can only
        // capture effectively final locals.
        Intent[] open = new Intent[1];
        assertTrue(AppRunner.waitFor(() -> (open[0] = AppRunner.nextStarted()) != null, 10000));
        assertEquals(GifActivity.class.getName(), open[0].getComponent().getClassName());
        // GifActivity launched from that intent shows one pager page: the single picture.
        GifActivity pictures = AppRunner.launch(open[0]);
        assertEquals(1, ((ViewPager) pictures.findViewById(R.id.view_pager)).getAdapter().getCount());
    }

    /**
     * "+" menu -> send notice: a notice with a photo goes as a multipart upload (its reply must not
     * read as an error).
     */
    @Test
    public void noticeWithAPhotoFromThePlusMenu() throws Exception {
        Activity chat = SignInSupport.openTab(SignInSupport.signIn("teacher1"), R.id.main_tab_chat);
        chat.findViewById(R.id.image_btn_right).performClick();
        popup().getContentView().findViewById(R.id.photo_share).performClick();
        MessageSendActivity send = AppRunner.follow();
        assertEquals("发通知", ((TextView) send.findViewById(R.id.title)).getText().toString());

        // A notice opens the receiver tree with message type 6.
        assertEquals(6, pickEveryone(send));

        android.widget.GridView grid = (android.widget.GridView) send.findViewById(R.id.gv_attach);
        // Clicking grid cell 0 starts a picker for a result, and the test answers it with a file
        // Uri.
        grid.performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult photo = shadowOf(send).getNextStartedActivityForResult();
        java.io.File jpg = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "DCIM/trip.jpg");
        jpg.getParentFile().mkdirs();
        // A real 32x24 JPEG is written to external storage so the app receives a decodable image
        // file.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(32, 24, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", jpg);
        shadowOf(send).receiveResult(photo.intent, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(jpg)));
        // Once the photo is added, the grid holds two cells.
        assertTrue(AppRunner.waitFor(() -> grid.getAdapter().getCount() == 2, 5000));

        ((EditText) send.findViewById(R.id.et_title)).setText("春游通知");
        ((EditText) send.findViewById(R.id.et_content)).setText("周五春游，请带好午餐");
        send.findViewById(R.id.btn_right).performClick();
        assertTrue(AppRunner.waitFor(send::isFinishing, 10000));
        JsonObject sent = StubServer.start().store().find("web_notices", "title", "春游通知");
        // Type T marks a notice, and images holds the one uploaded photo.
        assertEquals("T", sent.get("type").getAsString());
        assertEquals(1, sent.getAsJsonArray("images").size());
    }

    /** Learning feedback on a received homework the school has since withdrawn: refused, the screen stays. */
    @Test
    public void refusedFeedbackKeepsTheScreen() {
        ZiYuanWebViewActivity page = openReceivedHomework();
        page.findViewById(R.id.image_btn_right).performClick();
        popup().getContentView().findViewById(R.id.learning_feedback_layout).performClick();
        SubmitFeedbackActivity submit = AppRunner.follow();
        // H1 is deleted from the store after the submit screen has opened, so the server refuses
        // the feedback that follows.
        StubServer.start().store().delete("web_notices", "id", "H1");
        ((EditText) submit.findViewById(R.id.et_content)).setText("这次作业有难度");
        submit.findViewById(R.id.btn_right).performClick();
        // The refusal arrives asynchronously, so the failure toast is polled. Afterwards the
        // screen is not finishing and no feedback was stored.
        assertTrue(AppRunner.waitFor(() -> submit.getString(R.string.errorinfo_submit_fail).equals(AppRunner.latestToast()), 10000));
        assertFalse(submit.isFinishing());
        assertEquals(null, StubServer.start().store().find("learning_feedbacks", "detail", "这次作业有难度"));
    }

    // ---- helpers ----

    /** tparent1's chat page -> 作业 tab -> 收到的 -> the homework H1's page. */
    private static ZiYuanWebViewActivity openReceivedHomework() {
        Activity chat = SignInSupport.openTab(SignInSupport.signIn("tparent1"), R.id.main_tab_chat);
        chat.findViewById(R.id.homework).performClick();
        // Lets pending work run so the tab's fragment is in FragmentFactory.fragmentMap, where the
        // homework fragment sits under key 1.
        AppRunner.idle(0);
        HomeWorkFragment homework = (HomeWorkFragment) FragmentFactory.fragmentMap.get(1);
        homework.mTvLocalFav.performClick(); // 收到的
        ListView rows = ((com.handmark.pulltorefresh.library.PullToRefreshListView) homework.getView()
                .findViewById(R.id.plv_content)).getRefreshableView();
        // More than two rows means at least one homework between the header and the footer. Row 1
        // is taken as H1, which the url check confirms.
        assertTrue(AppRunner.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 2, 10000));
        // The click goes to the row's ll_home view, built fresh from the adapter.
        rows.getAdapter().getView(1, null, rows).findViewById(R.id.ll_home).performClick();
        ZiYuanWebViewActivity page = AppRunner.launch(AppRunner.nextStarted());
        assertTrue(page.getIntent().getStringExtra("url").contains("outbox.messageId=H1&"));
        return page;
    }

    private static PopupWindow popup() {
        // getLatestPopupWindow returns the most recently shown popup, so each call must come after
        // the click that opens its menu.
        PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull("no menu shown", p);
        return p;
    }

    /** Picks every contact in the receiver tree; the message type the tree was opened for. */
    private static int pickEveryone(MessageSendActivity send) {
        send.findViewById(R.id.ll_select).performClick();
        // The tree is started for a result, launched here from that same intent, and its result
        // code and intent are handed back to the compose screen by hand.
        ShadowActivity.IntentForResult pick = shadowOf(send).getNextStartedActivityForResult();
        GroupTreeActivity tree = AppRunner.launch(pick.intent);
        ListView treeList = (ListView) tree.findViewById(R.id.code_list);
        assertTrue(AppRunner.waitFor(() -> treeList.getAdapter() != null, 10000));
        // Select all, then OK, finishes the tree with every contact in its result.
        tree.findViewById(R.id.btn_select_all).performClick();
        tree.findViewById(R.id.btn_ok).performClick();
        assertTrue(tree.isFinishing());
        shadowOf(send).receiveResult(pick.intent, shadowOf(tree).getResultCode(), shadowOf(tree).getResultIntent());
        // Returns 0 if the extra is absent.
        return pick.intent.getIntExtra("message_type", 0);
    }

    /** The list inside a pull-to-refresh list. */
    private static ListView pullList(Activity a, int id) {
        return ((com.handmark.pulltorefresh.library.PullToRefreshListView) a.findViewById(id)).getRefreshableView();
    }

    private static List<String> rowTexts(ListView list, int position) {
        // Builds a fresh row view from the adapter and collects its texts through AppRunner.texts.
        return AppRunner.texts(list.getAdapter().getView(position, null, list));
    }

    private static void clickRow(ListView list, int position) {
        // performItemClick takes the row view, and the position also serves as the row id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }
}
