/*
 * Runs homework flows end to end under Robolectric. The flows are a teacher sending, listing and
 * paging homework, parents submitting and editing, a teacher marking, rating, commenting, urging
 * and recommending, and learning-feedback refresh. Users act either through the UI or directly
 * against the stub server through HomeworkSupport.as under another login. UI steps click views in
 * activities opened with AppRunner.launch(started(...)). Assertions read the stub server's tables
 * (homeworks, hw_submissions, theme_comments, messages) and the app's local database objects.
 * Tests often wait for a pushed record to reach the local database before opening a list. The
 * helpers at the end find a homework row by message_id, or a submission group by theme id, build
 * its view from the adapter and click a button in it.
 */
package com.edu.renrentong.activity.homework;

import static com.edu.renrentong.activity.homework.HomeworkSupport.as;
import static com.edu.renrentong.activity.homework.HomeworkSupport.body;
import static com.edu.renrentong.activity.homework.HomeworkSupport.comment;
import static com.edu.renrentong.activity.homework.HomeworkSupport.lastDoing;
import static com.edu.renrentong.activity.homework.HomeworkSupport.pressBack;
import static com.edu.renrentong.activity.homework.HomeworkSupport.started;
import static com.edu.renrentong.activity.homework.HomeworkSupport.table;
import static com.edu.renrentong.activity.homework.HomeworkSupport.title;
import static com.edu.renrentong.activity.homework.HomeworkSupport.type;
import static com.edu.renrentong.activity.homework.HomeworkSupport.waitFor;
import static com.edu.renrentong.activity.homework.HomeworkSupport.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.edu.renrentong.AppRunner;
import com.edu.renrentong.R;
import com.edu.renrentong.SignInSupport;
import com.edu.renrentong.activity.notice.NoticeHistoryActivity;
import com.edu.renrentong.activity.MainActivity;
import com.edu.renrentong.adapter.HWHistoryAdapter;
import com.edu.renrentong.database.MessageThemeDBO;
import com.edu.renrentong.database.ThemeCommentDBO;
import com.edu.renrentong.entity.MessageTheme;
import com.edu.renrentong.entity.ThemeComment;
import com.edu.renrentong.widget.comment.CommentExpandableListView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.edu.renrentong.database.HWContentDBO;
import com.edu.renrentong.entity.HWContent;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import backend.Store;
import backend.StubServer;

/** Homework: sending, the lists, submitting, correcting, urging and recommending. */
@RunWith(RobolectricTestRunner.class)
public class HomeworkJobsTest {

    /** The homework list as the type 9 notification opens it. */
    static HWHistoryActivity openHomeworkList() {
        // Each call launches a new list activity, so tests reopen it to see updated submit or read
        // counts.
        return AppRunner.launch(new Intent(RuntimeEnvironment.getApplication(), HWHistoryActivity.class)
                .putExtra("title", "作业").putExtra("message_type", 9).putExtra("sessionId", "9")
                .putExtra("checkedId", R.id.main_tab_chat));
    }

    /** Sends a text homework from the teacher's list to these people of the class (all when none). */
    static String sendHomework(HWHistoryActivity list, String text, String... people) {
        // Opens the compose screen through the list's right button and sends the text. It then
        // waits up to 15 s for that screen to finish.
        list.findViewById(R.id.btn_right).performClick();
        HWSendActivity send = AppRunner.launch(started(HWSendActivity.class));
        HomeworkSupport.pickReceivers(send, R.id.ll_select, 7, HomeworkSupport.CLASS, people);
        type(send, R.id.et_edit_message, text);
        send.findViewById(R.id.tv_right_action).performClick();
        assertTrue("homework not sent", AppRunner.waitFor(send::isFinishing, 15000));
        // The homework just sent is taken to be the last row of the homeworks table. This holds
        // only if nothing else adds a homework in between.
        List<JsonObject> all = StubServer.start().store().table("homeworks");
        return Store.str(all.get(all.size() - 1), "id");
    }

    @Test
    public void teacherSendsHomeworkWithPictureAfterEmptyContentIsRefused() throws Exception {
        SignInSupport.signIn("teacher1");
        HWHistoryActivity list = openHomeworkList();
        list.findViewById(R.id.btn_right).performClick();
        HWSendActivity send = AppRunner.launch(started(HWSendActivity.class));
        assertEquals("发作业", title(send));

        // Sending with no receivers must give the no-receiver toast, and then receivers with no
        // text gives the empty-content toast. So receivers are checked before content.
        send.findViewById(R.id.tv_right_action).performClick();
        assertEquals(send.getString(R.string.theme_no_receiver), AppRunner.latestToast());
        HomeworkSupport.pickReceivers(send, R.id.ll_select, 7, HomeworkSupport.CLASS); // the whole class
        send.findViewById(R.id.tv_right_action).performClick();
        assertEquals(send.getString(R.string.hw_send_empty), AppRunner.latestToast());

        type(send, R.id.et_edit_message, "完成练习册第5页");
        HomeworkSupport.addCameraPicture(send);
        send.findViewById(R.id.tv_right_action).performClick();
        assertTrue(AppRunner.waitFor(send::isFinishing, 15000));
        assertEquals(send.getString(R.string.hw_send_ok), AppRunner.latestToast());

        // Only one homework is sent in this test. Its text field is itself a JSON string and is
        // parsed again.
        JsonObject hw = StubServer.start().store().table("homeworks").get(0);
        JsonObject text = JsonParser.parseString(Store.str(hw, "text")).getAsJsonObject();
        assertEquals("完成练习册第5页", text.get("content").getAsString());
        JsonArray pictures = text.getAsJsonArray("url");
        assertEquals(1, pictures.size());
        // The picture's source_url must be a server upload path, which shows it was uploaded as
        // part of the send.
        assertTrue(Store.str(pictures.get(0).getAsJsonObject(), "source_url").startsWith("/cache/upload/"));
        // For this class, "the whole class" comes to two receivers, matching the "0/2" count
        // checked at the end.
        assertEquals(2, Store.strings(hw, "receivers").size());
        HWContent sent = new HWContentDBO().findHWContentByMsgId(Store.str(hw, "id"));
        assertEquals(7, sent.message_type);
        waitForText(openHomeworkList(), "已提交:0/2");
    }

    @Test
    public void teacherListShowsSubmittedCountsAndLoadsTheNextPage() {
        SignInSupport.signIn("teacher1");
        HWHistoryActivity list = openHomeworkList();
        // One of two receivers submits, so the list keeps asking for this homework's status.
        String first = sendHomework(list, "第1次作业");
        // Ten more homeworks (i from 2 to 11) make eleven in all. The list shows ten at first and
        // the eleventh only after onRefresh loads the next page.
        for (int i = 2; i <= 11; i++) {
            sendHomework(list, "第" + i + "次作业", "李明");
        }
        submit("parent1", "1002", first, "做完了");
        // The 502 push reloads an open list, so it is handled before the list opens.
        assertTrue(waitFor(() -> StubServer.start().push().acks().toString().contains("\"502\"")));
        // Lets the work that follows the acknowledged push finish before the list is reopened.
        AppRunner.idle(0);

        HWHistoryActivity again = openHomeworkList();
        HWHistoryAdapter rows = rows(again);
        assertTrue(waitFor(() -> rows.getCount() == 10));
        again.onRefresh(null);
        assertTrue(waitFor(() -> rows.getCount() == 11));
        // The wait polls fields of the item object already held by the adapter. It passes only
        // when the later status load writes into that same object.
        HWContent submitted = rows.getItem(position(rows, first));
        assertTrue(waitFor(() -> submitted.submit_num == 1 && submitted.contentStatus != null));
        // "1002" is the parent id passed to submit for parent1.
        assertEquals("1002", submitted.contentStatus.parent_ids);
        // A second page load finds nothing more and must show the load-end toast.
        again.onRefresh(null);
        assertTrue(waitFor(() -> again.getString(R.string.hw_load_end).equals(AppRunner.latestToast())));
    }

    @Test
    public void parentSubmitsWithPhotoKeepsDraftEditsAndLikes() throws Exception {
        HomeworkSupport.signInParent("parent1");
        // The teacher sends the homework straight to the server under its own login, with parent1
        // (1002) as the only receiver.
        String hwId = idOf(as("teacher1", "/api/message/sendNotice", "sender_id", "1001", "receiver_user_ids", "1002",
                "message_type", "7", "text", body("背诵静夜思"), "subject", "1"));
        assertTrue(waitFor(() -> new HWContentDBO().findHWContentByMsgId(hwId) != null));
        HWHistoryActivity list = openHomeworkList();
        waitForText(list, list.getString(R.string.hw_submit_not));

        // Before a submission, the row's reply button opens HWSubmitActivity. After one, the same
        // button opens HWCircleActivity.
        tapRow(list, hwId, R.id.btn_reply);
        HWSubmitActivity submit = AppRunner.launch(started(HWSubmitActivity.class));
        type(submit, R.id.et_edit_message, "床前明月光");
        // Backing out with typed text saves a draft and finishes. The reopened screen gets that
        // text back.
        pressBack(submit);
        assertEquals("作业草稿已保存", AppRunner.latestToast());
        assertTrue(submit.isFinishing());

        tapRow(list, hwId, R.id.btn_reply);
        HWSubmitActivity again = AppRunner.launch(started(HWSubmitActivity.class));
        assertEquals("床前明月光", ((android.widget.EditText) again.findViewById(R.id.et_edit_message)).getText().toString());
        HomeworkSupport.addCameraPicture(again);
        again.findViewById(R.id.tv_right_action).performClick();
        assertTrue(waitFor(again::isFinishing));
        assertEquals(again.getString(R.string.hw_submit_ok), AppRunner.latestToast());
        JsonObject sub = table("hw_submissions").get(0);
        JsonObject text = JsonParser.parseString(Store.str(sub, "text")).getAsJsonObject();
        assertEquals("床前明月光", text.get("content").getAsString());
        assertEquals(1, text.getAsJsonArray("url").size());

        HWHistoryActivity after = openHomeworkList();
        waitForText(after, after.getString(R.string.hw_submit_yes));
        tapRow(after, hwId, R.id.btn_reply);
        HWCircleActivity circle = AppRunner.launch(started(HWCircleActivity.class));
        String subId = Store.str(sub, "id");
        // btn_modify on one's own submission reopens the submit screen for editing. The change
        // must reach the stored submission's text.
        tapSubmission(circle, subId, R.id.btn_modify);
        HWSubmitActivity modify = AppRunner.launch(started(HWSubmitActivity.class));
        type(modify, R.id.et_edit_message, "床前明月光，疑是地上霜");
        modify.findViewById(R.id.tv_right_action).performClick();
        assertTrue(waitFor(modify::isFinishing));
        assertTrue(Store.str(row("hw_submissions", subId), "text").contains("疑是地上霜"));

        // For a parent, tv_recommend toggles a like. The first tap adds one "like" comment row and
        // one likeList entry, and the second tap removes the row.
        tapSubmission(circle, subId, R.id.tv_recommend);
        assertTrue(waitFor(() -> likes(subId) == 1 && shown(circle, subId).likeList.size() == 1));
        tapSubmission(circle, subId, R.id.tv_recommend);
        assertTrue(waitFor(() -> likes(subId) == 0));
    }

    /** A teacher-parent's own hand-in shows in his homework circle (his class gives him contacts). */
    @Test
    public void teacherParentSeesOwnHandInInTheCircle() {
        SignInSupport.signIn("tparent1");
        // The homework goes to 1006, the teacher-parent signed in above.
        String hwId = idOf(as("teacher1", "/api/message/sendNotice", "sender_id", "1001", "receiver_user_ids", "1006",
                "message_type", "7", "text", body("预习第三课"), "subject", "1"));
        assertTrue(waitFor(() -> new HWContentDBO().findHWContentByMsgId(hwId) != null));
        tapRow(openHomeworkList(), hwId, R.id.btn_reply);
        HWSubmitActivity submit = AppRunner.launch(started(HWSubmitActivity.class));
        type(submit, R.id.et_edit_message, "预习好了");
        submit.findViewById(R.id.tv_right_action).performClick();
        assertTrue(waitFor(submit::isFinishing));
        HWHistoryActivity after = openHomeworkList();
        waitForText(after, after.getString(R.string.hw_submit_yes));
        tapRow(after, hwId, R.id.btn_reply);
        HWCircleActivity circle = AppRunner.launch(started(HWCircleActivity.class));
        String subId = Store.str(table("hw_submissions").get(0), "id");
        // Passes once the circle's adapter holds a group for the new submission.
        assertTrue(waitFor(() -> group(circle(circle), subId) >= 0));
    }

    /** A parent's new learning feedback comes on top of the class's records after a pull down. */
    @Test
    public void newLearningFeedbackShowsAfterARefresh() {
        MainActivity main = SignInSupport.signIn("teacher1");
        SignInSupport.openTab(main, R.id.main_tab_setting).findViewById(R.id.teacher_learning_feedback_layout).performClick();
        // AppRunner.follow is used to reach the screen that the tap just opened.
        ListView classes = (ListView) AppRunner.follow().findViewById(R.id.lv_list);
        assertTrue(waitFor(() -> classes.getAdapter().getCount() == 1));
        classes.performItemClick(null, 0, 0);
        PullToRefreshListView records = (PullToRefreshListView) AppRunner.follow().findViewById(R.id.lv_list);
        ListView rows = records.getRefreshableView();
        assertTrue(waitFor(() -> rows.getAdapter().getCount() == 4)); // header, LF2, LF1, footer
        // The new feedback is posted straight to the server as parent1, while the teacher's list
        // is already showing.
        as("parent1", "/cms/ucenterv1/interface/learningFeedBack.action", "paramData",
                "{\"messigeType\":\"task\",\"taskId\":\"H1\",\"taskDetail\":\"第二题也会了\"}");
        long t = SystemClock.uptimeMillis(); // a finger pulls the list down from its top
        // Events go straight to the pull-to-refresh view's onTouchEvent. The drag runs from y 100
        // to 400, and the following wait shows that this starts a refresh.
        records.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 100, 0));
        records.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 50, 250, 0));
        records.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 50, 400, 0));
        records.onTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 50, 400, 0));
        assertTrue(waitFor(() -> rows.getAdapter().getCount() == 5));
        // Position 1 is the first record after the header, so the new feedback must be on top.
        assertTrue(AppRunner.texts(rows.getAdapter().getView(1, null, rows)).contains("第二题也会了"));
    }

    /**
     * Scans the whole theme_comments table on every call and counts rows for this theme whose kind
     * is "like".
     */
    static long likes(String themeId) {
        return table("theme_comments").stream()
                .filter(c -> themeId.equals(Store.str(c, "message_id")) && "like".equals(Store.str(c, "kind"))).count();
    }

    @Test
    public void teacherMarksRatesCommentsRepliesDeletesAndMarksAll() {
        SignInSupport.signIn("teacher1");
        HWHistoryActivity list = openHomeworkList();
        String hwId = sendHomework(list, "抄写生字");
        String sub1 = submit("parent1", "1002", hwId, "抄完了");
        String sub2 = submit("tparent1", "1006", hwId, "也抄完了");
        // parent1 comments on its own submission before the teacher opens the circle. This comment
        // is later used as the one the teacher replies to.
        as("parent1", "/api/homework/comment", "message_id", sub1, "type", "2", "user_id", "1002",
                "content", "{\"content\":\"老师请看\",\"url\":[]}");
        // Waits until the app's database has both submissions and the parent's comment, so the
        // circle shows them when opened.
        assertTrue(waitFor(() -> new MessageThemeDBO().queryListByMsgId(hwId).size() == 2));
        assertTrue(waitFor(() -> new ThemeCommentDBO().getAllData(sub1).size() == 1));

        HWHistoryActivity again = openHomeworkList();
        waitForText(again, "已提交:2/2");
        tapRow(again, hwId, R.id.btn_reply);
        HWCircleActivity circle = AppRunner.launch(started(HWCircleActivity.class));
        assertEquals("批改作业", title(circle));

        // tv_like sets is_marking to "1" on the server.
        tapSubmission(circle, sub1, R.id.tv_like);
        assertTrue(waitFor(() -> "1".equals(Store.str(row("hw_submissions", sub1), "is_marking"))));
        // tv_better toggles is_excellent. The first tap must set it in both the server row and the
        // circle's own copy, and the second clears it.
        tapSubmission(circle, sub1, R.id.tv_better);
        assertTrue(waitFor(() -> "1".equals(Store.str(row("hw_submissions", sub1), "is_excellent"))
                && shown(circle, sub1).is_excellent == 1));
        tapSubmission(circle, sub1, R.id.tv_better);
        assertTrue(waitFor(() -> "0".equals(Store.str(row("hw_submissions", sub1), "is_excellent"))));

        tapSubmission(circle, sub1, R.id.tv_comment);
        type(circle, R.id.et_msg, "写得很工整");
        circle.findViewById(R.id.btn_send).performClick();
        assertTrue(waitFor(() -> comment("写得很工整") != null));
        // Tapping the parent's comment makes the next message a reply to its author. That is why
        // relation_user_id is 1002.
        tapComment(circle, sub1, "老师请看");
        type(circle, R.id.et_msg, "看过了");
        circle.findViewById(R.id.btn_send).performClick();
        assertTrue(waitFor(() -> comment("看过了") != null));
        assertEquals("1002", Store.str(comment("看过了"), "relation_user_id"));
        // Three children under the submission: the parent's comment, the teacher's comment and the
        // reply.
        assertTrue(waitFor(() -> circle(circle).getChildrenCount(group(circle(circle), sub1)) == 3));
        // Tapping the teacher's own comment asks to delete it, and confirming removes it from the
        // server.
        tapComment(circle, sub1, "写得很工整");
        AppRunner.confirm();
        assertTrue(waitFor(() -> comment("写得很工整") == null));

        // Marking all must set is_marking on the submission that was never marked one by one.
        circle.findViewById(R.id.btn_correct_all).performClick();
        assertTrue(waitFor(circle::isFinishing));
        assertEquals("1", Store.str(row("hw_submissions", sub2), "is_marking"));
    }

    @Test
    public void teacherUrgesParentsWhoHaveNotSubmittedAndRemindsUnreadNotice() throws Exception {
        SignInSupport.signIn("teacher1");
        HWHistoryActivity list = openHomeworkList();
        String hwId = sendHomework(list, "预习第二课");
        // Only the teacher-parent submits, leaving parent1 (李明, 1002) as the one to urge.
        submit("tparent1", "1006", hwId, "预习了");
        HWHistoryActivity again = openHomeworkList();
        waitForText(again, "已提交:1/2");
        // the remind button needs the row's submit status, which comes after the list itself
        assertTrue(waitFor(() -> rows(again).getItem(position(rows(again), hwId)).contentStatus != null));
        // btn_accept on the row opens the reminder screen, which lists those who have not
        // submitted.
        tapRow(again, hwId, R.id.btn_accept);
        HWRemindActivity remind = AppRunner.launch(started(HWRemindActivity.class));
        waitForText(remind, "李明");
        remind.findViewById(R.id.btn_accept).performClick();
        assertTrue(waitFor(remind::isFinishing));
        assertEquals(remind.getString(R.string.toast_urging_hw_success), AppRunner.latestToast());
        // Urging is stored as a message of type "6" addressed to the missing parent.
        JsonObject urge = lastMessage("6");
        assertEquals("1002", Store.str(urge, "receiver_id"));
        assertTrue(Store.str(urge, "text").contains("尚未提交"));

        NoticeHistoryActivity notices = HomeworkSupport.openNoticeList();
        String noticeId = HomeworkSupport.sendNotice(notices, "周五开家长会");
        // The teacher-parent reports the notice as read, so only parent1 is left unread and gets
        // the reminder.
        as("tparent1", "/api/message/postStatic", "reciver_id", "1006", "message_id", noticeId,
                "message_source", "2", "is_read", "1", "is_receive", "1");
        NoticeHistoryActivity reread = HomeworkSupport.openNoticeList();
        waitForText(reread, "已阅:1/2");
        HomeworkSupport.tapNotice(reread, noticeId, R.id.btn_accept);
        HWRemindActivity unread = AppRunner.launch(started(HWRemindActivity.class));
        waitForText(unread, "李明");
        unread.findViewById(R.id.btn_accept).performClick();
        assertTrue(waitFor(unread::isFinishing));
        assertEquals(unread.getString(R.string.toast_urging_notice_success), AppRunner.latestToast());
        assertEquals("1002", Store.str(lastMessage("6"), "receiver_id"));
    }

    /**
     * Scans the whole messages table and keeps the last row of this type in table order. It
     * returns null if no row has this type.
     */
    static JsonObject lastMessage(String type) {
        JsonObject last = null;
        for (JsonObject m : table("messages")) {
            if (type.equals(Store.str(m, "message_type"))) {
                last = m;
            }
        }
        return last;
    }

    @Test
    public void teacherRecommendsSubmissionToClassCircleWithNonBlankText() {
        SignInSupport.signIn("teacher1");
        HWHistoryActivity list = openHomeworkList();
        // Sent only to 李明, so the count becomes "1/1" after one submission.
        String hwId = sendHomework(list, "写一篇日记", "李明");
        String sub = submit("parent1", "1002", hwId, "今天去了公园");
        assertTrue(waitFor(() -> new MessageThemeDBO().findById(sub) != null));
        HWHistoryActivity again = openHomeworkList();
        waitForText(again, "已提交:1/1");
        tapRow(again, hwId, R.id.btn_reply);
        HWCircleActivity circle = AppRunner.launch(started(HWCircleActivity.class));
        // In a teacher's circle, tv_recommend starts Share2BjqActivity, not the like toggle that a
        // parent gets.
        tapSubmission(circle, sub, R.id.tv_recommend);
        assertTrue(waitFor(() -> {
            // Each poll takes the next started intent and keeps it only if it targets
            // Share2BjqActivity. The field is used because a lambda cannot assign to a local
            // variable.
            Intent next = AppRunner.nextStarted();
            if (next != null && next.getComponent().getClassName().equals(Share2BjqActivity.class.getName())) {
                shareIntent[0] = next;
            }
            return shareIntent[0] != null;
        }));
        Share2BjqActivity share = AppRunner.launch(shareIntent[0]);
        // Text of only spaces is refused with a toast and nothing is shared.
        type(share, R.id.et_content, "  ");
        share.findViewById(R.id.btn_right).performClick();
        assertEquals("请勿发送空白文本", AppRunner.latestToast());
        type(share, R.id.et_content, "推荐给大家");
        share.findViewById(R.id.btn_right).performClick();
        assertTrue(waitFor(share::isFinishing));
        assertEquals(share.getString(R.string.toast_share_success), AppRunner.latestToast());
        JsonObject doing = lastDoing("#作业推荐#");
        // The shared post holds the submission text and ends with the teacher's note. It goes to
        // class 6001.
        assertTrue(Store.str(doing, "content").contains("今天去了公园") && Store.str(doing, "content").endsWith("推荐给大家"));
        assertEquals("6001", Store.str(doing, "class_ids"));
    }

    /**
     * A one-element array so the lambda above can store into it. JUnit makes a new test instance
     * per test, so it starts empty in each test.
     */
    private final Intent[] shareIntent = new Intent[1];

    @Test
    public void composeRulesCutLongTextAndKeepItAsADraft() {
        SignInSupport.signIn("teacher1");
        HWHistoryActivity list = openHomeworkList();
        list.findViewById(R.id.btn_right).performClick();
        HWSendActivity send = AppRunner.launch(started(HWSendActivity.class));
        HomeworkSupport.pickReceivers(send, R.id.ll_select, 7, HomeworkSupport.CLASS, "李明");
        StringBuilder longText = new StringBuilder();
        // 305 characters are typed. The field must keep only the first 300 and show the limit
        // toast.
        for (int i = 0; i < 305; i++) {
            longText.append('字');
        }
        type(send, R.id.et_edit_message, longText.toString());
        assertEquals("最多输入300个字", AppRunner.latestToast());
        assertEquals(300, ((android.widget.EditText) send.findViewById(R.id.et_edit_message)).length());
        // Backing out saves a draft and sends nothing, so the homeworks table stays empty.
        pressBack(send);
        assertEquals("作业草稿已保存", AppRunner.latestToast());
        assertTrue(send.isFinishing() && table("homeworks").isEmpty());
        list.findViewById(R.id.btn_right).performClick();
        HWSendActivity again = AppRunner.launch(started(HWSendActivity.class));
        assertEquals(longText.substring(0, 300), ((android.widget.EditText) again.findViewById(R.id.et_edit_message)).getText().toString());
        // The reopened screen restores both the cut text and the single chosen receiver.
        assertEquals("共1人", ((android.widget.TextView) again.findViewById(R.id.tv_select_contacts_num)).getText().toString());
    }

    // ---- helpers of the list and the circle ----

    static HWHistoryAdapter rows(HWHistoryActivity list) {
        // Unwraps the header wrapper of the pull-to-refresh list and casts to HWHistoryAdapter, so
        // positions count data rows only.
        ListView lv = ((PullToRefreshListView) list.findViewById(R.id.msg_list)).getRefreshableView();
        ListAdapter a = lv.getAdapter();
        return (HWHistoryAdapter) (a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a);
    }

    /** Taps a button of the row of this homework (the row as the list builds it). */
    static void tapRow(HWHistoryActivity list, String hwId, int button) {
        // Waits up to 10 s for the row to appear, then builds a detached row view with getView and
        // clicks the button in it.
        HWHistoryAdapter rows = rows(list);
        assertTrue("no row " + hwId, AppRunner.waitFor(() -> position(rows, hwId) >= 0, 10000));
        View row = rows.getView(position(rows, hwId), null, (ListView) ((PullToRefreshListView) list.findViewById(R.id.msg_list)).getRefreshableView());
        row.findViewById(button).performClick();
    }

    /**
     * Linear scan by message_id. It returns -1 when the homework is not in the list, which keeps
     * the waits polling.
     */
    static int position(HWHistoryAdapter rows, String hwId) {
        for (int i = 0; i < rows.getCount(); i++) {
            if (hwId.equals(rows.getItem(i).message_id)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the expandable adapter of the list inside the circle's CommentExpandableListView.
     * Groups are submissions and children are their comments.
     */
    static ExpandableListAdapter circle(HWCircleActivity circle) {
        ExpandableListView lv = ((CommentExpandableListView) circle.findViewById(R.id.prl_zyq_list)).getRefreshableView();
        return lv.getExpandableListAdapter();
    }

    /**
     * Index of the group whose MessageTheme id matches, or -1 when there is none.
     */
    static int group(ExpandableListAdapter circle, String themeId) {
        for (int i = 0; i < circle.getGroupCount(); i++) {
            if (themeId.equals(((MessageTheme) circle.getGroup(i)).id)) {
                return i;
            }
        }
        return -1;
    }

    /** Taps a button of a submission in the circle (the group view as the list builds it). */
    static void tapSubmission(HWCircleActivity circle, String themeId, int button) {
        ExpandableListAdapter a = circle(circle);
        assertTrue("no submission " + themeId, AppRunner.waitFor(() -> group(a, themeId) >= 0, 10000));
        ExpandableListView lv = ((CommentExpandableListView) circle.findViewById(R.id.prl_zyq_list)).getRefreshableView();
        // The group view is built as expanded with a null convertView, and the button is clicked
        // on that detached view.
        a.getGroupView(group(a, themeId), true, null, lv).findViewById(button).performClick();
    }

    /** Taps the comment with this text under a submission. */
    static void tapComment(HWCircleActivity circle, String themeId, String text) {
        // Does not wait, so it is called only after the submission and its comments are already
        // shown.
        ExpandableListAdapter a = circle(circle);
        int g = group(a, themeId);
        ExpandableListView lv = ((CommentExpandableListView) circle.findViewById(R.id.prl_zyq_list)).getRefreshableView();
        for (int c = 0; c < a.getChildrenCount(g); c++) {
            if (text.equals(((ThemeComment) a.getChild(g, c)).content)) {
                // The comment's tv_content is clicked. If no child carries the text, the loop ends
                // and an AssertionError is thrown.
                a.getChildView(g, c, false, null, lv).findViewById(R.id.tv_content).performClick();
                return;
            }
        }
        throw new AssertionError("no comment " + text);
    }

    /** The submission as the circle holds it. */
    static MessageTheme shown(HWCircleActivity circle, String themeId) {
        // Returns the adapter's own MessageTheme object, so tests see changes the circle makes to
        // it.
        ExpandableListAdapter a = circle(circle);
        return (MessageTheme) a.getGroup(group(a, themeId));
    }

    static String idOf(String reply) {
        JsonObject o = JsonParser.parseString(reply).getAsJsonObject();
        // A reply with message_id and recivers but no hw_msgs is read by message_id. Any other
        // reply is read by its id field.
        return o.has("message_id") && !o.has("hw_msgs") && o.has("recivers") ? o.get("message_id").getAsString() : o.get("id").getAsString();
    }

    /**
     * Posts a submission straight to the server under this login, with a fixed cost_time of "20",
     * and returns the new submission's id.
     */
    static String submit(String login, String parentId, String hwId, String text) {
        return idOf(as(login, "/api/homework/submitHomework", "message_id", hwId, "parent_id", parentId,
                "cost_time", "20", "content", body(text)));
    }

    /**
     * Finds the row with this id in the named table of the stub server's store.
     */
    static JsonObject row(String table, String id) {
        return StubServer.start().store().find(table, "id", id);
    }

}
