/*
 * Tests a signed-in teacher handling pushed leave notes. Two parents' notes are made straight on
 * the stub back end, and the app's notification opens the leave list. The teacher approves one
 * note, refuses the other and replies to the first. Each result is polled with waitFor, either
 * from the back end's store (leave_statuses, theme_comments) or from the app's local
 * MessageThemeDBO, because the app's requests finish asynchronously.
 */
package com.edu.renrentong.activity.leave;

import static com.edu.renrentong.activity.homework.HomeworkSupport.as;
import static com.edu.renrentong.activity.homework.HomeworkSupport.body;
import static com.edu.renrentong.activity.homework.HomeworkSupport.waitFor;
import static com.edu.renrentong.activity.homework.HomeworkSupport.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.edu.renrentong.AppRunner;
import com.edu.renrentong.R;
import com.edu.renrentong.SignInSupport;
import com.edu.renrentong.activity.homework.HomeworkSupport;
import com.edu.renrentong.database.MessageThemeDBO;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import backend.Store;
import backend.StubServer;

/** Leave notes: the teacher approves, refuses and replies. */
@RunWith(RobolectricTestRunner.class)
public class LeaveJobsTest {

    /** The leave list, opened from the notification the app posts for a pushed leave note (id 8). */
    static LeaveHistoryActivity openLeaveList() {
        ShadowNotificationManager nm = shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE));
        // The app posts the notification after it receives the note, so this polls for id 8
        // instead of reading it once.
        assertTrue(waitFor(() -> nm.getNotification(8) != null));
        // The saved intent is the one wrapped by the notification's PendingIntent, so launching it
        // acts as a tap on the notification.
        Intent open = shadowOf(nm.getNotification(8).contentIntent).getSavedIntent();
        assertEquals(LeaveHistoryActivity.class.getName(), open.getComponent().getClassName());
        return AppRunner.launch(open);
    }

    static String status(String leaveId) {
        // Returns the status field of the leave_statuses row for this note; the test expects "1"
        // after approval and "2" after refusal.
        return Store.str(StubServer.start().store().find("leave_statuses", "message_id", leaveId), "status");
    }

    /** A parent's leave note to teacher1, sent as the parent's app sends it (url_send_message, type 8). */
    static String leaveNote(String login, String text) {
        // Receiver 1001 is teacher1, and message_type 8 marks a leave note; as() fails unless the
        // reply status is 200.
        String reply = as(login, "/api/message/send", "receiver_id", "1001", "receiver_type", "1",
                "message_type", "8", "text", body(text));
        // The reply's message_id is the theme id used below to find the row, its status and its
        // comments.
        return JsonParser.parseString(reply).getAsJsonObject().get("message_id").getAsString();
    }

    @Test
    public void teacherApprovesRefusesAndReplies() {
        SignInSupport.signIn("teacher1");
        String sick = leaveNote("parent1", "孩子发烧，请假一天");
        String trip = leaveNote("tparent1", "家里有事，请假半天");
        // Waits until both notes reach the local database, so the list has rows to tap.
        assertTrue(waitFor(() -> new MessageThemeDBO().findById(sick) != null && new MessageThemeDBO().findById(trip) != null));
        LeaveHistoryActivity list = openLeaveList();
        assertEquals("批假", HomeworkSupport.title(list));
        waitForText(list, "孩子发烧，请假一天");

        HomeworkSupport.tapNotice(list, sick, R.id.btn_accept);
        // Approval is checked on both sides: on the back end and in the local leave_status.
        assertTrue(waitFor(() -> "1".equals(status(sick)) && new MessageThemeDBO().findById(sick).leave_status == 1));
        HomeworkSupport.tapNotice(list, trip, R.id.btn_refuse);
        assertTrue(waitFor(() -> "2".equals(status(trip))));

        HomeworkSupport.tapNotice(list, sick, R.id.btn_reply);
        HomeworkSupport.sendComment(list, "好好休息");
        // Matched with contains, so the check passes whether the content is stored plain or inside
        // the app's JSON body.
        assertTrue(waitFor(() -> StubServer.start().store().table("theme_comments").stream().anyMatch(c ->
                sick.equals(Store.str(c, "message_id")) && Store.str(c, "content").contains("好好休息"))));
    }
}
