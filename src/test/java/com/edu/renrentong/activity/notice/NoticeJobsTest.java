/*
 * Covers notices and daily performance under Robolectric, with each test signing in its own user.
 * The other party's actions go straight to the backend through `as`, and the test then waits for
 * them to reach the app's local databases and screens. The first test covers the teacher side of a
 * notice: a draft, a picture, the read count and a reply. The second covers the parent side:
 * confirming, commenting and deleting that comment. The third sends a class-circle red flower and
 * a private encouragement using the template popup. The static helpers count the comments under a
 * notice, tap a template phrase and search a view tree for a list.
 */
package com.edu.renrentong.activity.notice;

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
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.PopupWindow;

import com.edu.renrentong.AppRunner;
import com.edu.renrentong.R;
import com.edu.renrentong.SignInSupport;
import com.edu.renrentong.activity.MainActivity;
import com.edu.renrentong.activity.fragment.MessageActivity;
import com.edu.renrentong.activity.homework.HomeworkSupport;
import com.edu.renrentong.database.MessageThemeDBO;
import com.edu.renrentong.database.ThemeCommentDBO;
import com.edu.renrentong.entity.MessageTheme;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


import backend.Store;

/** Notices (send, read, confirm, comment) and the daily performance. */
@RunWith(RobolectricTestRunner.class)
public class NoticeJobsTest {

    @Test
    public void teacherSendsNoticeWithPictureFromDraftAndSeesReadStateAndReplies() throws Exception {
        SignInSupport.signIn("teacher1");
        NoticeHistoryActivity list = HomeworkSupport.openNoticeList();
        list.findViewById(R.id.btn_right).performClick();
        NoticeSendActivity draft = AppRunner.launch(started(NoticeSendActivity.class));
        assertEquals("发通知", title(draft));
        type(draft, R.id.et_edit_message, "周五下午开家长会");
        // Pressing back on a non-empty notice saves it as a draft and closes the screen.
        pressBack(draft);
        assertEquals("通知草稿已保存", AppRunner.latestToast());
        assertTrue(draft.isFinishing());

        list.findViewById(R.id.btn_right).performClick();
        NoticeSendActivity send = AppRunner.launch(started(NoticeSendActivity.class));
        // Reopening the send screen must restore the saved draft text.
        assertEquals("周五下午开家长会", ((EditText) send.findViewById(R.id.et_edit_message)).getText().toString());
        HomeworkSupport.pickReceivers(send, R.id.ll_select, 6, HomeworkSupport.CLASS); // the whole class
        // The one camera picture added here is why the stored notice's "url" array has exactly one
        // entry.
        HomeworkSupport.addCameraPicture(send);
        send.findViewById(R.id.tv_right_action).performClick();
        assertTrue(waitFor(send::isFinishing));
        assertEquals(send.getString(R.string.notice_send_ok), AppRunner.latestToast());
        JsonObject notice = table("notices").get(0);
        String noticeId = Store.str(notice, "id");
        // The notice's "text" column holds a JSON string, which is parsed to read its content and
        // its picture URLs.
        JsonObject text = JsonParser.parseString(Store.str(notice, "text")).getAsJsonObject();
        assertEquals("周五下午开家长会", text.get("content").getAsString());
        assertEquals(1, text.getAsJsonArray("url").size());
        // Sending clears the draft. Key 10 is also the "message_type" that the parent test uses
        // when it sends a notice.
        assertNull(new MessageThemeDBO().getDraft(10));

        // Acting as the parent, the test marks the notice read and received, then posts a type "3"
        // comment.
        as("parent1", "/api/message/postStatic", "reciver_id", "1002", "message_id", noticeId,
                "message_source", "2", "is_read", "1", "is_receive", "1");
        as("parent1", "/api/homework/comment", "message_id", noticeId, "type", "3", "user_id", "1002",
                "content", "{\"content\":\"收到\",\"url\":[]}");
        // Waits until the parent's comment has synced into the teacher's local comment table.
        assertTrue(waitFor(() -> new ThemeCommentDBO().getAllData(noticeId).size() == 1));
        NoticeHistoryActivity reread = HomeworkSupport.openNoticeList();
        // The label has to show one reader out of two recipients.
        waitForText(reread, "已阅:1/2");
        HomeworkSupport.tapThemeComment(reread, noticeId, "收到");
        HomeworkSupport.sendComment(reread, "好的，周五见");
        assertTrue(waitFor(() -> comment("好的，周五见") != null));
        // The teacher's reply is tied to the parent who commented, through "relation_user_id".
        assertEquals("1002", Store.str(comment("好的，周五见"), "relation_user_id"));
    }

    @Test
    public void parentReadsConfirmsCommentsAndDeletesOwnComment() {
        HomeworkSupport.signInParent("parent1");
        String reply = as("teacher1", "/api/message/sendNotice", "sender_id", "1001", "receiver_user_ids", "1002",
                "message_type", "10", "text", body("明天春游"));
        // The send endpoint answers with JSON that holds the new "message_id".
        String noticeId = JsonParser.parseString(reply).getAsJsonObject().get("message_id").getAsString();
        assertTrue(waitFor(() -> new MessageThemeDBO().findById(noticeId) != null));
        NoticeHistoryActivity list = HomeworkSupport.openNoticeList();
        waitForText(list, "明天春游");

        HomeworkSupport.tapNotice(list, noticeId, R.id.btn_accept);
        // Accepting has to write a read row for this notice to the server and also set the local
        // `is_post_read` to 1.
        assertTrue(waitFor(() -> table("message_statics").stream().anyMatch(r ->
                noticeId.equals(Store.str(r, "message_id")) && "1".equals(Store.str(r, "is_read")))));
        assertTrue(waitFor(() -> new MessageThemeDBO().findById(noticeId).is_post_read == 1));

        HomeworkSupport.tapNotice(list, noticeId, R.id.btn_reply);
        HomeworkSupport.sendComment(list, "收到，谢谢老师");
        assertTrue(waitFor(() -> comment("收到，谢谢老师") != null));
        // Waits for the new comment to show up under the notice's group in the list.
        assertTrue(waitFor(() -> themeComments(list, noticeId) == 1));
        HomeworkSupport.tapThemeComment(list, noticeId, "收到，谢谢老师");
        // Tapping one's own comment asks before deleting it, and after confirming, the comment
        // must be gone from the server.
        AppRunner.confirm();
        assertTrue(waitFor(() -> comment("收到，谢谢老师") == null));
    }

    /**
     * Counts the comments shown under a notice's group. It returns -1 when the notice has no
     * group, which keeps "not listed" apart from "zero comments".
     */
    static int themeComments(NoticeHistoryActivity list, String noticeId) {
        android.widget.ExpandableListAdapter a = HomeworkSupport.themes(list);
        int g = HomeworkSupport.themeGroup(a, noticeId);
        return g < 0 ? -1 : a.getChildrenCount(g);
    }

    @Test
    public void teacherSendsRedFlowerToClassCircleAndPrivateEncouragementWithTemplates() {
        MainActivity main = SignInSupport.signIn("teacher1");
        MessageActivity messages = SignInSupport.openTab(main, R.id.main_tab_chat);
        messages.findViewById(R.id.image_btn_right).performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.perform_send).performClick();
        PerformSendActivity perform = AppRunner.launch(started(PerformSendActivity.class));
        assertEquals("日常表现", title(perform));

        // Sending before choosing any receiver has to stop with a prompt.
        perform.findViewById(R.id.btn_send).performClick();
        assertEquals("请选择联系人", AppRunner.latestToast());
        HomeworkSupport.pickReceivers(perform, R.id.btn_select_contacts, 7, HomeworkSupport.CLASS);
        perform.findViewById(R.id.img_btn_positive).performClick();
        // Picking a template fills the message box, and the phrase is kept so it can be matched
        // against the stored class-circle post.
        pickTemplate(0);
        String phrase = ((EditText) perform.findViewById(R.id.et_edit_message)).getText().toString();
        assertTrue(phrase.length() > 0);
        perform.findViewById(R.id.btn_send).performClick();
        assertTrue(waitFor(perform::isFinishing));
        assertEquals(perform.getString(R.string.perform_positive_send_ok), AppRunner.latestToast());
        JsonObject flower = lastDoing("#送红花#");
        assertTrue(Store.str(flower, "content").endsWith(phrase));
        // The red flower goes to the class circle as a "#送红花#" post for class 6001, and its
        // content ends with the chosen phrase.
        assertEquals("6001", Store.str(flower, "class_ids"));

        messages.findViewById(R.id.image_btn_right).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.perform_send).performClick();
        PerformSendActivity encourage = AppRunner.launch(started(PerformSendActivity.class));
        // This time a single named pupil is picked, so the encouragement goes out as a private
        // message rather than as a post.
        HomeworkSupport.pickReceivers(encourage, R.id.btn_select_contacts, 7, HomeworkSupport.CLASS, "李明");
        encourage.findViewById(R.id.img_btn_negative).performClick();
        pickTemplate(1);
        encourage.findViewById(R.id.btn_send).performClick();
        assertTrue(waitFor(encourage::isFinishing));
        assertEquals(encourage.getString(R.string.perform_negative_send_ok), AppRunner.latestToast());
        // The last row of "messages" is the one just sent: type "6", addressed to receiver 1002,
        // with text containing the teacher's signature.
        JsonObject sent = table("messages").get(table("messages").size() - 1);
        assertEquals("6", Store.str(sent, "message_type"));
        assertEquals("1002", Store.str(sent, "receiver_id"));
        assertTrue(Store.str(sent, "text").contains("王老师"));
    }

    /** Taps a phrase in the performance template popup. */
    static void pickTemplate(int position) {
        // The popup appears asynchronously, so the test waits until it is showing and its list has
        // an entry at `position`.
        assertTrue(waitFor(() -> {
            PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            return p != null && p.isShowing() && findList(p.getContentView()) != null
                    && findList(p.getContentView()).getAdapter().getCount() > position;
        }));
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        android.widget.ListView phrases = findList(pop.getContentView());
        // The row view is built from the adapter and passed to `performItemClick`, so the
        // item-click listener runs without any layout pass.
        phrases.performItemClick(phrases.getAdapter().getView(position, null, phrases), position, position);
        AppRunner.idle(0);
    }

    /**
     * Does a depth-first search in child order and returns the first `ListView` it finds, or null
     * if the tree has none.
     */
    static android.widget.ListView findList(android.view.View v) {
        if (v instanceof android.widget.ListView) {
            return (android.widget.ListView) v;
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                android.widget.ListView found = findList(g.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
