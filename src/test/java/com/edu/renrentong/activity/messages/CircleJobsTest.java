package com.edu.renrentong.activity.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.edu.renrentong.AppRunner;
import com.edu.renrentong.R;
import com.edu.renrentong.SignInSupport;
import com.edu.renrentong.activity.MainActivity;
import com.edu.renrentong.activity.fragment.MessageActivity;
import com.edu.renrentong.activity.homework.HomeworkSupport;
import com.edu.renrentong.activity.photo.PhotoShowActivity;
import com.edu.renrentong.activity.rrt.DynamicDtailActivity;
import com.edu.renrentong.activity.rrt.SendBlogActivity;
import com.edu.renrentong.activity.rrt.TalkDetailActivity;
import com.edu.renrentong.adapter.BJQExpandAdapter;
import com.edu.renrentong.entity.Message;
import com.edu.renrentong.entity.Topic;
import com.edu.renrentong.widget.page.FriendRefreshView;
import com.edu.renrentong.widget.page.FriendRefreshView2;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import backend.Req;
import backend.Store;
import backend.StubServer;

/**
 * The class-circle jobs, signed in as teacher1 (王老师, id 1001). The seeded circle of
 * class 6001 holds nine talks and one blog; newest first: 409 (张老师), 408 (王老师, with comments
 * by 李明 and 王老师), 407 ..., then 401 and the blog 300 on the second page.
 */
@RunWith(RobolectricTestRunner.class)
public class CircleJobsTest {
    private static final String API = "/bss/rrtzone/interface/";

    private StubServer server;
    private MainActivity main;

    /** Lets this test's last requests and layouts finish while its user is still signed in. */
    @After
    public void settle() {
        AppRunner.waitFor(() -> false, 1000);
    }

    @Before
    public void signIn() {
        main = SignInSupport.signIn("teacher1");
        server = StubServer.start(StubServer.DEFAULT_PORT);
    }

    // ---- jobs ----

    /** The circle opens from the chat list through the SSO login; newest, then older posts; a pull-down brings new ones. */
    @Test
    public void browseTheCircle() {
        BJQActivity bjq = openCircle();
        assertFalse(server.requests("/sso/login/appLogin").isEmpty());
        BJQExpandAdapter feed = feed(bjq);
        assertEquals(8, feed.getGroupCount());
        assertEquals("今天的早读表现很好", topic(feed, 0).doingDesc);
        assertEquals("张老师", topic(feed, 0).doingUserName);

        swipeUntil(bjq, -300, () -> feed(bjq).getGroupCount() == 10);
        assertEquals("欢迎来到一年级1班的班级圈", topic(feed(bjq), 8).doingDesc);
        assertEquals("开学第一课", topic(feed(bjq), 9).title);

        // 张老师 posts meanwhile; back up at the top, a pull-down shows it first
        HomeworkSupport.as("teacher2", API + "sendMoments.action", "paramData", "{\"userId\":\"1003\",\"momentsdetail\":\"明天春游\"}");
        swipeUntil(bjq, 300, () -> "明天春游".equals(text(topic(feed(bjq), 0))));
        assertEquals("今天的早读表现很好", topic(feed(bjq), 1).doingDesc);
    }

    /** A talk with a picture; an empty one is refused; it shows at the top. */
    @Test
    public void postATalkWithAPhoto() throws Exception {
        BJQActivity bjq = openCircle();
        ShadowActivity.IntentForResult open = addMenu(bjq, R.id.iv_send_shuo);
        SendTopicActivity send = AppRunner.launch(open.intent);

        send.findViewById(R.id.btn_right).performClick();
        assertEquals("请勿发送空白文本", AppRunner.latestToast());

        GridView grid = (GridView) send.findViewById(R.id.gv_attach);
        grid.performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult pick = shadowOf(send).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(send).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(jpeg("sports.jpg"))));
        assertTrue(AppRunner.waitFor(() -> grid.getAdapter().getCount() == 2, 5000));

        ((EditText) send.findViewById(R.id.et_content)).setText("运动会照片");
        send.findViewById(R.id.btn_right).performClick();
        assertTrue(AppRunner.waitFor(send::isFinishing, 8000));
        assertEquals(Activity.RESULT_OK, shadowOf(send).getResultCode());
        Req sent = server.requests(API + "sendMoments.action").get(0);
        assertTrue(sent.params.get("paramData").contains("运动会照片"));
        assertEquals(1, sent.uploads.size());

        shadowOf(bjq).receiveResult(open.intent, Activity.RESULT_OK, null);
        assertTrue(AppRunner.waitFor(() -> "运动会照片".equals(text(topic(feed(bjq), 0))), 8000));
        assertEquals(1, topic(feed(bjq), 0).attachList.size());
    }

    /** A blog post; it needs a title; it shows at the top of the circle. */
    @Test
    public void writeABlog() {
        BJQActivity bjq = openCircle();
        ShadowActivity.IntentForResult open = addMenu(bjq, R.id.iv_send_blog);
        SendBlogActivity send = AppRunner.launch(open.intent);
        ((EditText) send.findViewById(R.id.et_content)).setText("今天学习了拼音。");
        send.findViewById(R.id.btn_right).performClick();
        assertEquals("请输入日志标题", AppRunner.latestToast());

        ((EditText) send.findViewById(R.id.et_title)).setText("拼音课");
        send.findViewById(R.id.btn_right).performClick();
        assertTrue(AppRunner.waitFor(send::isFinishing, 8000));
        assertEquals(Activity.RESULT_OK, shadowOf(send).getResultCode());
        JsonObject blog = server.store().find("blogs", "subject", "拼音课");
        assertEquals("今天学习了拼音。", Store.str(blog, "content"));

        shadowOf(bjq).receiveResult(open.intent, Activity.RESULT_OK, null);
        assertTrue(AppRunner.waitFor(() -> "拼音课".equals(text(topic(feed(bjq), 0))), 8000));

        // with the server out of reach a like on the blog is refused, and the row shows none
        server.stop();
        floatMenu(bjq, 0, R.id.tv_like);
        assertTrue(AppRunner.waitFor(() -> bjq.getString(R.string.errorinfo_submit_fail).equals(AppRunner.latestToast()), 8000));
        assertFalse(likeNames(bjq, 0).contains("王老师"));
    }

    /** Like and unlike, comment, reply, delete one's own comment, delete one's own post. */
    @Test
    public void likeCommentReplyAndDelete() {
        BJQActivity bjq = openCircle();
        floatMenu(bjq, 0, R.id.tv_like);
        assertTrue(AppRunner.waitFor(() -> liked("409", "1001"), 5000));
        assertTrue(AppRunner.waitFor(() -> likeNames(bjq, 0).contains("王老师"), 5000));
        floatMenu(bjq, 0, R.id.tv_like);
        assertTrue(AppRunner.waitFor(() -> !liked("409", "1001"), 5000));

        floatMenu(bjq, 0, R.id.tv_comment);
        ((EditText) bjq.findViewById(R.id.et_msg)).setText("说得好");
        bjq.findViewById(R.id.btn_send).performClick();
        assertTrue(AppRunner.waitFor(() -> feed(bjq).getChildrenCount(0) == 1, 5000));
        assertEquals("说得好", Store.str(server.store().find("bjq_comments", "post_id", "409"), "content"));

        // reply to 李明 and delete one's own comment, in the detail of post 408
        TalkDetailActivity detail = AppRunner.launch(openDetail(bjq, 1).intent);
        ListView comments = (ListView) detail.findViewById(R.id.lv_comment);
        comments.performItemClick(null, 1, 1);
        ((EditText) detail.findViewById(R.id.et_msg)).setText("谢谢配合");
        detail.findViewById(R.id.btn_send).performClick();
        assertTrue(AppRunner.waitFor(() -> server.store().find("bjq_comments", "content", "谢谢配合") != null, 5000));
        JsonObject reply = server.store().find("bjq_comments", "content", "谢谢配合");
        assertEquals("1002", Store.str(reply, "reply_user_id"));
        assertEquals("502", Store.str(reply, "parent_id"));
        assertTrue(AppRunner.waitFor(() -> comments.getAdapter().getCount() - 1 == 3, 5000));
        // the reply just sent is one's own: it can be deleted at once
        comments.performItemClick(null, 3, 3);
        AppRunner.confirm();
        assertTrue(AppRunner.waitFor(() -> comments.getAdapter().getCount() - 1 == 2, 5000));
        assertTrue(server.store().find("bjq_comments", "id", Store.str(reply, "id")) == null);

        // delete one's own post on one's own page
        BJQActivity mine = ownPage(bjq);
        View row = groupView(mine, 0);
        row.findViewById(R.id.tv_del).performClick();
        AppRunner.confirm();
        assertTrue(AppRunner.waitFor(() -> server.store().find("doings", "id", "408") == null, 5000));
        assertTrue(AppRunner.waitFor(() -> topic(feed(mine), 0) != null && !"408".equals(topic(feed(mine), 0).id), 5000));
    }

    /** The detail of a blog and of a talk; the circle shows what changed there. */
    @Test
    public void postDetails() {
        BJQActivity bjq = openCircle();
        // the blog (second page): its comments come from descBlog; reply there and delete the reply, then the blog
        swipeUntil(bjq, -300, () -> feed(bjq).getGroupCount() == 10);
        HomeworkSupport.as("parent1", API + "dynamicComment.action", "paramData", "{\"userId\":\"1002\",\"doingId\":\"300\",\"message\":\"写得真好\"}");
        ShadowActivity.IntentForResult open = openDetail(bjq, 9);
        DynamicDtailActivity blog = AppRunner.launch(open.intent);
        ListView comments = (ListView) blog.findViewById(R.id.lv_comment);
        assertTrue(AppRunner.waitFor(() -> comments.getAdapter().getCount() == 2, 5000));
        comments.performItemClick(null, 1, 1);
        ((EditText) blog.findViewById(R.id.et_msg)).setText("谢谢");
        blog.findViewById(R.id.btn_send).performClick();
        assertTrue(AppRunner.waitFor(() -> comments.getAdapter().getCount() == 3, 5000));
        JsonObject reply = server.store().find("bjq_comments", "content", "谢谢");
        assertEquals("1002", Store.str(reply, "reply_user_id"));
        // the reply just sent is one's own: it can be deleted at once
        comments.performItemClick(null, 2, 2);
        AppRunner.confirm();
        assertTrue(AppRunner.waitFor(() -> comments.getAdapter().getCount() == 2, 5000));
        assertEquals(null, server.store().find("bjq_comments", "id", Store.str(reply, "id")));
        blog.findViewById(R.id.tv_del).performClick();
        AppRunner.confirm();
        assertTrue(AppRunner.waitFor(blog::isFinishing, 5000));
        assertEquals(TalkDetailActivity.RESULT_DELETED, shadowOf(blog).getResultCode());
        assertTrue(server.store().find("blogs", "id", "300") == null);
        shadowOf(bjq).receiveResult(open.intent, TalkDetailActivity.RESULT_DELETED, shadowOf(blog).getResultIntent());
        assertEquals(9, feed(bjq).getGroupCount());

        // the talk: like and comment there; back in the circle the row shows both
        open = openDetail(bjq, 0);
        TalkDetailActivity talk = AppRunner.launch(open.intent);
        talk.findViewById(R.id.btn_float).performClick();
        latestPopup().findViewById(R.id.tv_like).performClick();
        assertTrue(AppRunner.waitFor(() -> liked("409", "1001")
                && ((TextView) talk.findViewById(R.id.tv_like)).getText().toString().contains("王老师"), 5000));
        ListView talkComments = (ListView) talk.findViewById(R.id.lv_comment);
        int shown = talkComments.getAdapter().getCount();
        ((EditText) talk.findViewById(R.id.et_msg)).setText("早读很认真");
        talk.findViewById(R.id.btn_send).performClick();
        assertTrue(AppRunner.waitFor(() -> server.store().find("bjq_comments", "content", "早读很认真") != null
                && talkComments.getAdapter().getCount() == shown + 1, 5000));
        talk.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(talk).getResultCode());
        shadowOf(bjq).receiveResult(open.intent, Activity.RESULT_OK, shadowOf(talk).getResultIntent());
        assertTrue(AppRunner.waitFor(() -> topic(feed(bjq), 0) != null && feed(bjq).getChildrenCount(0) == 1
                && likeNames(bjq, 0).contains("王老师"), 8000));
    }

    /** A person's page: their talks, blog posts and albums. */
    @Test
    public void aPersonsPage() {
        BJQActivity mine = ownPage(openCircle());
        assertEquals("3", ((TextView) mine.findViewById(R.id.tv_say_count)).getText().toString());
        assertEquals("1", ((TextView) mine.findViewById(R.id.tv_blog_count)).getText().toString());
        assertEquals(4, feed(mine).getGroupCount());

        mine.findViewById(R.id.tv_say_count).performClick();
        DynamicActivity talks = AppRunner.launch(shadowOf(mine).getNextStartedActivityForResult().intent);
        assertTrue(AppRunner.waitFor(() -> dynamicCount(talks) == 3, 8000));
        assertEquals("请家长督促孩子按时完成作业", topic(dynamicFeed(talks), 0).doingDesc);

        mine.findViewById(R.id.tv_blog_count).performClick();
        DynamicActivity blogs = AppRunner.launch(shadowOf(mine).getNextStartedActivityForResult().intent);
        assertTrue(AppRunner.waitFor(() -> dynamicCount(blogs) == 1, 8000));
        assertEquals("开学第一课", topic(dynamicFeed(blogs), 0).title);

        mine.findViewById(R.id.tv_photo_count).performClick();
        assertEquals(PhotoShowActivity.class.getName(), AppRunner.nextStarted().getComponent().getClassName());

        // with the server out of reach a like on the blog post is refused, and the post shows none
        server.stop();
        ExpandableListView list = ((FriendRefreshView2) blogs.findViewById(R.id.lv_page)).getContentView();
        dynamicFeed(blogs).getGroupView(0, true, null, list).findViewById(R.id.btn_float).performClick();
        latestPopup().findViewById(R.id.tv_like).performClick();
        assertTrue(AppRunner.waitFor(() -> blogs.getString(R.string.errorinfo_submit_fail).equals(AppRunner.latestToast()), 8000));
        Topic post = topic(dynamicFeed(blogs), 0);
        assertTrue(post.likeList == null || post.likeList.stream().noneMatch(l -> "王老师".equals(l.likeUserName)));
    }

    /** A comment is held to 300 characters, with a toast; a blank one is not sent. */
    @Test
    public void commentsAreCutAt300Characters() {
        BJQActivity bjq = openCircle();
        floatMenu(bjq, 0, R.id.tv_comment);
        EditText box = (EditText) bjq.findViewById(R.id.et_msg);
        box.setText("   ");
        bjq.findViewById(R.id.btn_send).performClick();
        AppRunner.waitFor(() -> false, 300);
        assertTrue(server.requests(API + "doingComment.action").isEmpty());
        StringBuilder longText = new StringBuilder();
        for (int i = 0; i < 301; i++) {
            longText.append('字');
        }
        box.getText().clear();
        box.append(longText); // typed into the same text, as the keyboard does
        assertEquals("文本内容请勿超过300个文字", AppRunner.latestToast());
        assertEquals(300, box.getText().length());
    }

    // ---- helpers ----

    /** Taps the class-circle row of the chat list (the SSO login runs first) and opens the circle. */
    private BJQActivity openCircle() {
        MessageActivity page = SignInSupport.openTab(main, R.id.main_tab_chat);
        final ListView list = (ListView) page.findViewById(R.id.lv_message);
        assertTrue(AppRunner.waitFor(() -> circleRow(list) >= 0, 8000));
        int row = circleRow(list);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        final Intent[] next = new Intent[1];
        assertTrue(AppRunner.waitFor(() -> (next[0] = AppRunner.nextStarted()) != null
                && BJQActivity.class.getName().equals(next[0].getComponent().getClassName()), 8000));
        final BJQActivity bjq = AppRunner.launch(next[0]);
        assertTrue(AppRunner.waitFor(() -> feed(bjq) != null && feed(bjq).getGroupCount() > 0, 8000));
        return bjq;
    }

    /** The class-circle row (type 16) of the chat list, or -1. */
    public static int circleRow(ListView list) {
        if (list.getAdapter() == null) {
            return -1;
        }
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Message && ((Message) item).message_type == 16) {
                return i;
            }
        }
        return -1;
    }

    /** One's own page, from the header of one's own post (row 1, post 408) in the circle. */
    private BJQActivity ownPage(BJQActivity bjq) {
        groupView(bjq, 1).findViewById(R.id.iv_header).performClick();
        Intent page = AppRunner.nextStarted();
        assertTrue(page.getBooleanExtra("isSelf", false));
        final BJQActivity mine = AppRunner.launch(page);
        assertTrue(AppRunner.waitFor(() -> feed(mine) != null && feed(mine).getGroupCount() > 0, 8000));
        return mine;
    }

    /** Swipes the list by dy pixels (up < 0; down > 0, at the top a pull-down) until done. */
    private static void swipeUntil(BJQActivity bjq, int dy, Callable<Boolean> done) {
        View v = bjq.findViewById(R.id.lv_page);
        assertTrue(AppRunner.waitFor(() -> {
            if (done.call()) {
                return true;
            }
            long t = SystemClock.uptimeMillis();
            float y = dy > 0 ? 20 : 20 - dy;
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
            for (int i = 1; i <= 4; i++) {
                v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50 * i, MotionEvent.ACTION_MOVE, 100, y + dy * i / 4f, 0));
            }
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 250, MotionEvent.ACTION_UP, 100, y + dy, 0));
            return false;
        }, 10000));
    }

    private static BJQExpandAdapter feed(BJQActivity bjq) {
        ExpandableListView list = ((FriendRefreshView) bjq.findViewById(R.id.lv_page)).getContentView();
        return (BJQExpandAdapter) list.getExpandableListAdapter();
    }

    /** The rows of a DynamicActivity (0 until its list has an adapter). */
    private static int dynamicCount(DynamicActivity page) {
        ExpandableListView list = ((FriendRefreshView2) page.findViewById(R.id.lv_page)).getContentView();
        return list.getExpandableListAdapter() == null ? 0 : list.getExpandableListAdapter().getGroupCount();
    }

    private static BJQExpandAdapter dynamicFeed(DynamicActivity page) {
        ExpandableListView list = ((FriendRefreshView2) page.findViewById(R.id.lv_page)).getContentView();
        return (BJQExpandAdapter) list.getExpandableListAdapter();
    }

    /** The post at row i, or null while the list is shorter (e.g. being reloaded). */
    private static Topic topic(BJQExpandAdapter feed, int i) {
        return feed != null && i < feed.getGroupCount() ? (Topic) feed.getGroup(i) : null;
    }

    private static String text(Topic topic) {
        return topic == null ? null : topic.title != null ? topic.title : topic.doingDesc;
    }

    private static View groupView(BJQActivity bjq, int i) {
        ExpandableListView list = ((FriendRefreshView) bjq.findViewById(R.id.lv_page)).getContentView();
        return feed(bjq).getGroupView(i, true, null, list);
    }

    private static String likeNames(BJQActivity bjq, int i) {
        return ((TextView) groupView(bjq, i).findViewById(R.id.tv_like)).getText().toString();
    }

    /** The "+" menu item, and the screen it asks for. */
    private static ShadowActivity.IntentForResult addMenu(BJQActivity bjq, int item) {
        bjq.findViewById(R.id.ib_add).performClick();
        latestPopup().findViewById(item).performClick();
        return shadowOf(bjq).getNextStartedActivityForResult();
    }

    /** A row's float button, then like or comment. */
    private static void floatMenu(BJQActivity bjq, int row, int item) {
        View v = groupView(bjq, row);
        v.findViewById(R.id.btn_float).performClick();
        latestPopup().findViewById(item).performClick();
    }

    /** Taps a row's text: the detail screen it asks for. */
    private static ShadowActivity.IntentForResult openDetail(BJQActivity bjq, int row) {
        groupView(bjq, row).findViewById(R.id.tv_content).performClick();
        return shadowOf(bjq).getNextStartedActivityForResult();
    }

    private static View latestPopup() {
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(pop);
        return pop.getContentView();
    }


    private boolean liked(String postId, String userId) {
        for (JsonObject like : server.store().findAll("bjq_likes", "post_id", postId)) {
            if (userId.equals(Store.str(like, "user_id"))) {
                return true;
            }
        }
        return false;
    }

    private static File jpeg(String name) throws Exception {
        File f = new File(Environment.getExternalStorageDirectory(), "DCIM/" + name);
        f.getParentFile().mkdirs();
        BufferedImage img = new BufferedImage(32, 24, BufferedImage.TYPE_INT_RGB);
        ImageIO.write(img, "jpg", f);
        return f;
    }
}
