package com.edu.renrentong.activity.leave;

import static com.edu.renrentong.activity.homework.HomeworkSupport.as;
import static com.edu.renrentong.activity.homework.HomeworkSupport.body;
import static com.edu.renrentong.activity.homework.HomeworkSupport.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.android.volley.VolleyError;
import com.edu.renrentong.AppRunner;
import com.edu.renrentong.R;
import com.edu.renrentong.SignInSupport;
import com.edu.renrentong.activity.homework.HomeworkSupport;
import com.edu.renrentong.business.leave.publish.ILeavePublishView;
import com.edu.renrentong.business.leave.publish.LeavePublishModelImple;
import com.edu.renrentong.business.leave.publish.LeavePublishPresenter;
import com.edu.renrentong.database.MessageThemeDBO;
import com.edu.renrentong.entity.MessageTheme;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Store;
import backend.StubServer;

/** Leave notes: the teacher approves, refuses and replies; the parent reports back. */
@RunWith(RobolectricTestRunner.class)
public class LeaveJobsTest {

    /** The leave list as the type 8 notification opens it. */
    static LeaveHistoryActivity openLeaveList() {
        return AppRunner.launch(new Intent(RuntimeEnvironment.getApplication(), LeaveHistoryActivity.class)
                .putExtra("title", "批假").putExtra("message_type", 8).putExtra("sessionId", "8")
                .putExtra("checkedId", R.id.main_tab_chat));
    }

    static String status(String leaveId) {
        return Store.str(StubServer.start().store().find("leave_statuses", "message_id", leaveId), "status");
    }

    static boolean waitFor(java.util.concurrent.Callable<Boolean> done) {
        return AppRunner.waitFor(done, 15000);
    }

    /** A parent's leave note to teacher1, sent as the parent's app sends it (url_send_message, type 8). */
    static String leaveNote(String login, String text) {
        String reply = as(login, "/api/message/send", "receiver_id", "1001", "receiver_type", "1",
                "message_type", "8", "text", body(text));
        return JsonParser.parseString(reply).getAsJsonObject().get("message_id").getAsString();
    }

    @Test
    public void teacherApprovesRefusesAndReplies() {
        SignInSupport.signIn("teacher1");
        String sick = leaveNote("parent1", "孩子发烧，请假一天");
        String trip = leaveNote("tparent1", "家里有事，请假半天");
        assertTrue(waitFor(() -> new MessageThemeDBO().findById(sick) != null && new MessageThemeDBO().findById(trip) != null));
        LeaveHistoryActivity list = openLeaveList();
        assertEquals("批假", HomeworkSupport.title(list));
        waitForText(list, "孩子发烧，请假一天");

        HomeworkSupport.tapNotice(list, sick, R.id.btn_accept);
        assertTrue(waitFor(() -> "1".equals(status(sick)) && new MessageThemeDBO().findById(sick).leave_status == 1));
        HomeworkSupport.tapNotice(list, trip, R.id.btn_refuse);
        assertTrue(waitFor(() -> "2".equals(status(trip))));

        HomeworkSupport.tapNotice(list, sick, R.id.btn_reply);
        HomeworkSupport.sendComment(list, "好好休息");
        assertTrue(waitFor(() -> StubServer.start().store().table("theme_comments").stream().anyMatch(c ->
                sick.equals(Store.str(c, "message_id")) && Store.str(c, "content").contains("好好休息"))));
    }

    @Test
    public void parentSendsLeaveNoteAndReportsBackAfterApproval() {
        HomeworkSupport.signInParent("parent1");
        MessageTheme note = new MessageTheme();
        note.receiver_id = "1001";
        note.text = "孩子看牙，请假半天";
        final MessageTheme[] sent = new MessageTheme[1];
        new LeavePublishPresenter(new LeavePublishModelImple(), new ILeavePublishView() {
            @Override
            public void onPublishSuccess() {
                sent[0] = note;
            }

            @Override
            public void onError(VolleyError error) {
            }

            @Override
            public void showLoading() {
            }

            @Override
            public void dismissLoading() {
            }
        }).publish(note);
        assertTrue(waitFor(() -> sent[0] != null));
        JsonObject row = null;
        for (JsonObject m : StubServer.start().store().table("messages")) {
            if ("8".equals(Store.str(m, "message_type"))) {
                row = m;
            }
        }
        String leaveId = Store.str(row, "id");
        as("teacher1", "/api/leave/postStatus", "message_id", leaveId, "type", "1");
        assertTrue(waitFor(() -> new MessageThemeDBO().findById(leaveId) != null
                && new MessageThemeDBO().findById(leaveId).leave_status == 1));

        LeaveHistoryActivity list = openLeaveList();
        waitForText(list, "孩子看牙，请假半天");
        HomeworkSupport.tapNotice(list, leaveId, R.id.btn_reply);
        assertTrue(waitFor(() -> "3".equals(status(leaveId)) && new MessageThemeDBO().findById(leaveId).is_release == 1));
        // a pushed status change may reload the list, so the row is looked at once it is back
        assertTrue(waitFor(() -> HomeworkSupport.themes(list).getGroupCount() == 1
                && !HomeworkSupport.themes(list).getGroupView(0, true, null,
                ((com.edu.renrentong.widget.comment.CommentExpandableListView) list.findViewById(R.id.msg_list))
                        .getRefreshableView()).findViewById(R.id.btn_reply).isEnabled()));
    }
}
