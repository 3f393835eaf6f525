/*
 * Sends a type-11 message from teacher1 to parent1 (user 1002) through the StubServer. The message
 * carries a JSON detail with a title and a content URL. The test follows it from the posted
 * notification into TeacherRecommand, then into RecommendDetail, and finally deletes it from the
 * list.
 */
package com.edu.renrentong.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.edu.renrentong.AppRunner;
import com.edu.renrentong.R;
import com.edu.renrentong.activity.homework.HomeworkSupport;
import com.edu.renrentong.entity.Message;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.StubServer;

/**
 * A teacher's recommendation reaches parent1 (signed in on SignInActivity, as parents sign
 * in) as a notification that opens TeacherRecommand.
 */
@RunWith(RobolectricTestRunner.class)
public class TeacherRecommandJobsTest {

    /** Lets this test's last requests and layouts finish while its user is still signed in. */
    @After
    public void settle() {
        AppRunner.waitFor(() -> false, 1000);
    }

    @Test
    public void teacherRecommendationFromANotification() throws Exception {
        HomeworkSupport.signInParent("parent1");
        StubServer server = StubServer.start(StubServer.DEFAULT_PORT);
        final Context app = RuntimeEnvironment.getApplication();
        String url = server.baseUrl() + "/cms/recommend/little-prince.html";
        JsonObject detail = new JsonObject();
        detail.addProperty("title", "推荐阅读：小王子");
        detail.addProperty("image_url", "");
        detail.addProperty("content_url", url);
        detail.addProperty("format", "html");
        // Waits for parent1's push connection to be online, so the message is not sent before the
        // app can receive it.
        assertTrue(server.push().awaitOnline("1002", 10000));
        HomeworkSupport.as("teacher1", "/api/message/send", "receiver_id", "1002", "message_type", "11",
                "text", detail.toString());

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(AppRunner.waitFor(() -> shadowOf(nm).getAllNotifications().size() == 1, 10000));
        Notification posted = shadowOf(nm).getAllNotifications().get(0);
        // The ticker joins the sender's display name and the detail's title with a colon.
        assertEquals("王老师:推荐阅读：小王子", String.valueOf(posted.tickerText));
        Intent open = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(TeacherRecommand.class.getName(), open.getComponent().getClassName());
        TeacherRecommand page = AppRunner.launch(open);
        final ListView list = ((PullToRefreshListView) page.findViewById(R.id.lv_ptr)).getRefreshableView();
        // With one message the adapter counts 3: the message is at position 1 between two other
        // entries. So after it is deleted the count is 2 and the empty text shows.
        assertTrue(AppRunner.waitFor(() -> list.getAdapter().getCount() == 3, 5000));
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("推荐阅读：小王子", ((TextView) row.findViewById(R.id.subject)).getText().toString());

        // A tap starts RecommendDetail with the whole Message as forward_msg, and its detail keeps
        // the original content URL.
        list.performItemClick(row, 1, 1);
        Intent read = AppRunner.nextStarted();
        assertEquals(RecommendDetail.class.getName(), read.getComponent().getClassName());
        assertEquals(url, ((Message) read.getSerializableExtra("forward_msg")).getDetail().getContent_url());

        // A long press asks for confirmation, and AppRunner.confirm accepts it, which removes the
        // row.
        list.getOnItemLongClickListener().onItemLongClick(list, row, 1, 1);
        AppRunner.confirm();
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, page.findViewById(R.id.tv_empty).getVisibility());
    }
}
