/*
 * Drives the app's messaging and contact features end to end under Robolectric against an
 * in-process stub back end. Each test signs in through SignInSupport and seeds state, either as
 * local rows through MessageDao or as server data through the stub's store and its dispatch path.
 * It then walks the screens by clicking views and launching the intents the app starts, and checks
 * both the rendered rows and the records kept on the device and on the server. The private helpers
 * read adapter rows by binding each position afresh and matching its visible texts, so assertions
 * follow what a row actually shows. Reads and changes of the server store hold the store's
 * monitor.
 */
package com.edu.renrentong.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.edu.renrentong.AppRunner;
import com.edu.renrentong.R;
import com.edu.renrentong.SignInSupport;
import com.edu.renrentong.activity.fragment.MessageActivity;
import com.edu.renrentong.activity.homework.HomeworkSupport;
import com.edu.renrentong.activity.messages.BJQActivity;
import com.edu.renrentong.database.FriendDao;
import com.edu.renrentong.database.GroupDao;
import com.edu.renrentong.database.MessageDao;
import com.edu.renrentong.entity.Message;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import backend.Req;
import backend.StubServer;

/**
 * Messages, contacts and pushed messages: one test a job, through the screens as the app joins
 * them (signed in as the seeded teacher1, 王老师, id 1001; teacher2 is 张老师, 1003; parent1 李明,
 * 1002; teacher3 赵老师, 1004; groups 一年级1班 7001 and 教研组 7002).
 */
@RunWith(RobolectricTestRunner.class)
public class MessagesJobsTest {

    /**
     * The Robolectric application, used as the context for DAOs, intents, files and system
     * services throughout.
     */
    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A message as the push path stores it: to teacher1 (1001) or in a group. */
    private static Message received(String messageId, String sender, String groupId, int type, String text, String at) {
        // Builds the entity by hand instead of going through the push path. receiver_id is the
        // group id for a group message and 1001 otherwise, and is_come 1 with is_read 0 marks it
        // as incoming and unread, which the unread badges count. Example: received("m3", "1003",
        // "7002", ...) gives receiver_id 7002 and group_id 7002, while received("m1", "1003",
        // null, ...) gives receiver_id 1001 and a null group_id.
        Message m = new Message();
        m.message_id = messageId;
        m.sender_id = sender;
        m.receiver_id = groupId == null ? "1001" : groupId;
        m.group_id = groupId;
        m.receiver_type = 1;
        m.message_type = type;
        m.content = text;
        m.created_at = at;
        m.is_come = 1;
        m.is_read = 0;
        return m;
    }

    /** A request to the back end as another account's app would make it. */
    private static JsonObject post(StubServer server, String path, String... keyValues) {
        // Pairs the varargs as key, value, key, value. An odd count makes keyValues[i + 1] throw
        // ArrayIndexOutOfBoundsException, and a repeated key keeps its last value. Example:
        // ("text", "hi", "receiver_id", "1001") gives a map of two entries.
        Map<String, String> params = new HashMap<String, String>();
        for (int i = 0; i < keyValues.length; i += 2) {
            params.put(keyValues[i], keyValues[i + 1]);
        }
        // Goes straight into the stub's dispatch without a network hop, then parses the body. A
        // body that is not a JSON object makes getAsJsonObject throw.
        return JsonParser.parseString(server.dispatch(Req.of("POST", path, params)).bodyText()).getAsJsonObject();
    }

    /** The stored messages of the back end with this text (all when null). */
    private static List<JsonObject> serverMessages(StubServer server, String text) {
        // Callers index into the result by position (get(1), get(12)), so they rely on the table's
        // iteration order matching the order in which messages were stored.
        List<JsonObject> out = new ArrayList<JsonObject>();
        // The whole scan holds the store's monitor, so the copy is not read while other code that
        // locks on the same object changes the table.
        synchronized (server.store()) {
            for (JsonObject m : server.store().table("messages")) {
                // A null filter keeps every row. Otherwise the match is exact equality on the
                // stored text field, which each row is expected to have.
                if (text == null || text.equals(m.get("text").getAsString())) {
                    out.add(m);
                }
            }
        }
        return out;
    }

    private static List<Message> chat(String peerId, String receiverType) {
        // Reads up to 100 messages of one conversation from the local database, starting at offset
        // 0. The tests pass receiverType "1" for a person and "2" for a group. Any exception
        // becomes an AssertionError, so the helper needs no throws clause and works inside the
        // polling lambdas.
        try {
            return new MessageDao().readChatMsgList(app(), peerId, receiverType, 0, 100);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Each row of an adapter view, bound afresh. */
    private static View row(AdapterView<?> list, int position) {
        // Passing null as convertView makes the adapter build a new row on each call. The row
        // therefore reflects the adapter's current data and is never attached to the list.
        return list.getAdapter().getView(position, null, list);
    }

    private static int rowOf(AdapterView<?> list, String text) {
        // Returns the first position whose row texts contain text exactly, or -1. A null adapter
        // also gives -1, so waitFor can poll before the list is filled. Positions come from
        // ListView.getAdapter, which counts header rows, so they match what performItemClick and
        // the item listeners expect.
        Adapter a = list.getAdapter();
        for (int i = 0; a != null && i < a.getCount(); i++) {
            if (AppRunner.texts(row(list, i)).contains(text)) {
                return i;
            }
        }
        return -1;
    }

    private static String dump(AdapterView<?> list) {
        // Lists each row's texts for assertion messages, so a failed lookup reports what the list
        // actually held.
        List<String> out = new ArrayList<String>();
        Adapter a = list.getAdapter();
        for (int i = 0; a != null && i < a.getCount(); i++) {
            out.add(AppRunner.texts(row(list, i)).toString());
        }
        return out.toString();
    }

    private static int rowContaining(AdapterView<?> list, String part) {
        // Like rowOf, but matches a part of any text. This finds rows whose label carries extra
        // words. Example: "一年级1班" finds the row labelled "一年级1班(所教班级)".
        Adapter a = list.getAdapter();
        for (int i = 0; a != null && i < a.getCount(); i++) {
            for (String t : AppRunner.texts(row(list, i))) {
                if (t.contains(part)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /** Opens the group row of the contact picker and ticks the person. */
    private static void check(ListView tree, String group, String person) {
        // The group row is clicked to expand it. The person's row only exists after that click, so
        // its position is looked up afresh. The checkbox click goes to a freshly bound row for
        // that position, not to a view held by the list.
        assertTrue(dump(tree), rowContaining(tree, group) >= 0);
        tree.performItemClick(null, rowContaining(tree, group), 0);
        assertTrue(dump(tree), rowOf(tree, person) >= 0);
        row(tree, rowOf(tree, person)).findViewById(R.id.chbSelect).performClick();
    }

    private static ListView chatList(ChatDetailActivity chat) {
        // The pull-to-refresh widget wraps the real ListView. The adapter, headers and item
        // listeners belong to getRefreshableView.
        return ((PullToRefreshListView) chat.findViewById(R.id.chat_list)).getRefreshableView();
    }

    private static int rowCount(ListView list) {
        // Counts data rows only, by taking header and footer views off the adapter count. Example:
        // ten notices with one header give 11 adapter items and a result of 10. A missing adapter
        // counts as 0.
        return list.getAdapter() == null ? 0
                : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private static String badge(AdapterView<?> list, String rowText) {
        // Reads the unread badge of the row with that exact text, and treats a hidden badge as "".
        // If the text is absent, rowOf gives -1 and binding that row fails.
        TextView pop = (TextView) row(list, rowOf(list, rowText)).findViewById(R.id.notice_pop);
        return pop.getVisibility() == View.VISIBLE ? pop.getText().toString() : "";
    }

    private static void clickDialogButton(int which) {
        // Clicks a button of the newest alert dialog, where which is a constant such as
        // BUTTON_POSITIVE. It then drains the main looper so the click's toast and list refresh
        // finish before the test checks them.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(which).performClick();
        AppRunner.idle(0);
    }

    /** A 1x1 PNG in the app's cache, as the photo picker returns it. */
    private static File photo() throws Exception {
        // The decoded bytes are written under a fixed name in the cache directory, replacing any
        // file left by an earlier call. The returned path is what the faked picker result carries
        // in its filename extra.
        byte[] png = Base64.getDecoder().decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");
        File f = new File(app().getCacheDir(), "photo.png");
        FileOutputStream out = new FileOutputStream(f);
        out.write(png);
        out.close();
        return f;
    }

    private static <T extends android.app.Activity> T follow(Class<T> expected) {
        // Takes the next started intent and checks its target class before launching it, so a
        // wrong screen fails here with the class names instead of later on a cast.
        Intent next = AppRunner.nextStarted();
        assertNotNull("nothing was started", next);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return AppRunner.launch(next);
    }

    // ---- jobs ----

    /** Newest line and unread count per conversation; a long press deletes one. */
    @Test
    public void chatListShowsNewestLinesWithUnreadCountsAndDeletesByLongPress() {
        // Seeds two direct messages from 1003 at 08:00 and 09:00, and one group message in 7002 at
        // 07:00. The list should show one row per conversation with its newest line: the 08:00
        // text is hidden, the direct row has badge 2, the group row has badge 1, and the tab tip
        // sums them to 3.
        MainActivity main = SignInSupport.signIn("teacher1");
        MessageDao dao = new MessageDao();
        dao.insertMsg(app(), received("m1", "1003", null, 1, "早上好", "2024-10-01 08:00:00"));
        dao.insertMsg(app(), received("m2", "1003", null, 1, "下午开会", "2024-10-01 09:00:00"));
        dao.insertMsg(app(), received("m3", "1003", "7002", 1, "教研组通知", "2024-10-01 07:00:00"));

        MessageActivity page = SignInSupport.openTab(main, R.id.main_tab_chat);
        final ListView list = (ListView) page.findViewById(R.id.lv_message);
        assertTrue(AppRunner.waitFor(() -> rowOf(list, "下午开会") >= 0, 5000));
        assertEquals(-1, rowOf(list, "早上好"));
        assertTrue(AppRunner.texts(row(list, rowOf(list, "下午开会"))).contains("张老师"));
        assertEquals("2", badge(list, "下午开会"));
        // A group row prefixes its line with the sender's name and shows the group name.
        assertTrue(AppRunner.texts(row(list, rowOf(list, "张老师:教研组通知"))).contains("教研组"));
        assertEquals("1", badge(list, "张老师:教研组通知"));
        assertEquals("3", ((TextView) page.findViewById(R.id.tab_chat_tip)).getText().toString());

        // A long press on a fixed row must open no dialog. This is checked by identity: the latest
        // dialog must be the same object it was before the press.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        list.getOnItemLongClickListener().onItemLongClick(list, null, rowOf(list, "学校号"), 0);
        assertTrue("fixed rows cannot be deleted", before == ShadowAlertDialog.getLatestAlertDialog());
        list.getOnItemLongClickListener().onItemLongClick(list, null, rowOf(list, "下午开会"), 0);
        // Confirming removes only the direct conversation. Its local messages are gone, while the
        // single group message in 7002 remains.
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("删除成功", AppRunner.latestToast());
        assertEquals(-1, rowOf(list, "下午开会"));
        assertTrue(chat("1003", "1").isEmpty());
        assertEquals(1, chat("7002", "2").size());
    }

    /**
     * From a contact into the chat; history; text shows at once and its state follows the
     * server; an empty text is not sent; a picture goes through the upload; typed text stays as a
     * draft that the chat list shows.
     */
    @Test
    public void oneToOneChatSendsTextAndPictureAndKeepsDraft() throws Exception {
        StubServer server = AppRunner.server();
        MainActivity main = SignInSupport.signIn("teacher1");
        // One history message is seeded before the chat opens, so the bubble list must show it.
        new MessageDao().insertMsg(app(), received("h1", "1003", null, 1, "你好，王老师", "2024-10-01 08:00:00"));

        FriendProfileActivity profile = AppRunner.launch(
                new Intent(app(), FriendProfileActivity.class).putExtra("person_id", "1003"));
        profile.findViewById(R.id.operate_btn).performClick();
        Intent open = AppRunner.nextStarted();
        assertEquals("1003", open.getStringExtra("receiver_id"));
        // The chat is built with its own controller rather than AppRunner.launch, so the test can
        // later pause, stop and destroy it. Destroying it is what stores the typed draft.
        ActivityController<ChatDetailActivity> controller = Robolectric.buildActivity(ChatDetailActivity.class, open).setup();
        final ChatDetailActivity chat = controller.get();
        assertEquals("张老师", ((TextView) chat.findViewById(R.id.title)).getText().toString());
        final ListView bubbles = chatList(chat);
        assertTrue(AppRunner.waitFor(() -> rowOf(bubbles, "你好，王老师") >= 0, 5000));

        EditText input = (EditText) chat.findViewById(R.id.et_input);
        // Text of spaces only is refused with the empty-text toast. The single server message
        // counted further down shows it never reached the server.
        input.setText("   ");
        chat.findViewById(R.id.btn_send).performClick();
        assertEquals(chat.getString(R.string.chat_empty_tip), AppRunner.latestToast());

        input.setText("收到，谢谢");
        chat.findViewById(R.id.btn_send).performClick();
        // A sent text shows at once with the sending label. The label then goes once the server
        // answers, the local row's message_id becomes the server's id, and send_state becomes 1.
        assertTrue(rowOf(bubbles, "收到，谢谢") >= 0);
        assertTrue(AppRunner.texts(row(bubbles, rowOf(bubbles, "收到，谢谢"))).contains(chat.getString(R.string.chat_sending)));
        assertTrue(dump(bubbles) + AppRunner.latestToast(), AppRunner.waitFor(() -> !AppRunner.texts(row(bubbles, rowOf(bubbles, "收到，谢谢")))
                .contains(chat.getString(R.string.chat_sending)), 5000));
        assertEquals(1, serverMessages(server, "收到，谢谢").size());
        String serverId = serverMessages(server, "收到，谢谢").get(0).get("id").getAsString();
        Message sent = chat("1003", "1").get(0);
        assertEquals(serverId, sent.message_id);
        assertEquals(1, sent.send_state);
        assertEquals(1, serverMessages(server, null).size());

        // The picture button starts a picker for a result, and the result is faked with
        // receiveResult and a filename extra. After the upload, the second server message must
        // have message_type 2 and picture JSON whose source_image_url starts with /cache/upload/.
        chat.findViewById(R.id.ib_picture).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(ExitFromSettings.class.getName(), pick.intent.getComponent().getClassName());
        shadowOf(chat).receiveResult(pick.intent, android.app.Activity.RESULT_OK,
                new Intent().putExtra("filename", photo().getAbsolutePath()));
        assertTrue(AppRunner.waitFor(() -> serverMessages(server, null).size() == 2, 10000));
        JsonObject picture = JsonParser.parseString(serverMessages(server, null).get(1).get("picture").getAsString())
                .getAsJsonObject();
        assertTrue(picture.toString(), picture.get("source_image_url").getAsString().startsWith("/cache/upload/"));
        assertEquals("2", serverMessages(server, null).get(1).get("message_type").getAsString());

        Thread.sleep(1100); // the draft is the conversation's newest line (times are in seconds)
        input.setText("明天见");
        // Tearing the chat down stores the input as a draft, read back with a null group id. The
        // chat list then shows it as the conversation's line, prefixed 我:[草稿].
        controller.pause().stop().destroy();
        assertEquals("明天见", new MessageDao().queryDraftMsg(app(), "1003", null));
        MessageActivity page = SignInSupport.openTab(main, R.id.main_tab_chat);
        final ListView list = (ListView) page.findViewById(R.id.lv_message);
        assertTrue(dump(list), AppRunner.waitFor(() -> rowOf(list, "我:[草稿]明天见") >= 0, 5000));
    }

    /**
     * Messages another account sends to the user and to a group come through the push
     * connection, are stored and acknowledged, raise a notification and show in the chat list and
     * in the open chat.
     */
    @Test
    public void pushedMessagesAreStoredNotifiedAndShown() throws Exception {
        StubServer server = AppRunner.server();
        MainActivity main = SignInSupport.signIn("teacher1");
        // Waits until the push connection for 1001 is online, so the sends below go out over a
        // link that is already up.
        assertTrue(server.push().awaitOnline("1001", 10000));
        MessageActivity page = SignInSupport.openTab(main, R.id.main_tab_chat);
        // The group chat is open before the pushes, so the test can see it update while it is
        // showing.
        final ChatDetailActivity groupChat = AppRunner.launch(
                new Intent(app(), ChatDetailActivity.class).putExtra("group_id", "7002"));

        // Two sends as teacher2 (1003): one direct to 1001 with receiver_type 1, and one to group
        // 7002 with receiver_type 2.
        post(server, "/api/message/send", "user_name", "teacher2", "receiver_id", "1001", "receiver_type", "1",
                "message_type", "1", "text", "下午三点开会");
        post(server, "/api/message/send", "user_name", "teacher2", "receiver_id", "7002", "receiver_type", "2",
                "message_type", "1", "text", "教研组明天放假");

        // A direct message is stored under its sender's id and a group message under the group id.
        // The 15 s limit leaves time for push delivery.
        assertTrue(AppRunner.waitFor(() -> chat("1003", "1").size() == 1 && chat("7002", "2").size() == 1, 15000));
        assertEquals("下午三点开会", chat("1003", "1").get(0).content);
        // At least two acks, one for each pushed message.
        assertTrue(AppRunner.waitFor(() -> server.push().acks().size() >= 2, 5000));
        assertTrue(AppRunner.waitFor(() -> rowOf(chatList(groupChat), "教研组明天放假") >= 0, 5000));

        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(AppRunner.waitFor(() -> !shadowOf(nm).getAllNotifications().isEmpty(), 5000));
        boolean found = false;
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            // Scans all notifications for one whose ticker is "sender name:text" for the direct
            // message, since the group message may also raise one.
            found |= String.valueOf(n.tickerText).equals("张老师:下午三点开会");
        }
        assertTrue(found);

        final ListView list = (ListView) page.findViewById(R.id.lv_message);
        assertTrue(AppRunner.waitFor(() -> rowOf(list, "下午三点开会") >= 0, 5000));
    }

    /**
     * Picking people in the group tree starts a group chat (the group is created), members
     * are added from the group's chat info, and the group is renamed there.
     */
    @Test
    public void groupTreeCreatesGroupChatThenAddsMembersAndRenames() {
        StubServer server = AppRunner.server();
        MainActivity main = SignInSupport.signIn("teacher1");
        GroupTreeActivity tree = openGroupTree(main);
        final ListView codeList = (ListView) tree.findViewById(R.id.code_list);
        // Ticks one parent from a class and one teacher from another group. Together with the
        // signed-in user, that makes the three members checked below.
        check(codeList, "一年级1班", "李明");
        check(codeList, "教师组", "张老师");
        tree.findViewById(R.id.btn_ok).performClick();

        // Confirming finishes the tree and starts the chat, whose intent carries the new group's
        // id.
        assertTrue(AppRunner.waitFor(tree::isFinishing, 5000));
        Intent open = AppRunner.nextStarted();
        String groupId = open.getStringExtra("group_id");
        assertNotNull(groupId);
        JsonObject group = server.store().find("groups", "id", groupId);
        // The created group has group_type CG and three members and exists in the local database.
        // The push queued for 1003 carries kind "202".
        assertEquals("CG", group.get("group_type").getAsString());
        assertEquals(3, group.getAsJsonArray("members").size());
        assertTrue(new GroupDao().GroupIsExist(app(), groupId));
        assertTrue(server.push().queued("1003").get(0).contains("\"202\""));

        GroupProfileChatInfoActivity info = AppRunner.launch(
                new Intent(app(), GroupProfileChatInfoActivity.class).putExtra("group_id", groupId));
        assertTrue(AppRunner.waitFor(() -> AppRunner.texts(info).contains("群成员（3人）"), 5000));
        info.findViewById(R.id.tv_add_member).performClick();
        ShadowActivity.IntentForResult add = shadowOf(info).getNextStartedActivityForResult();
        // The add-member picker is the same GroupTreeActivity, started for a result with
        // message_type 10.
        assertEquals(10, add.intent.getIntExtra("message_type", 0));
        GroupTreeActivity picker = AppRunner.launch(add.intent);
        final ListView pickList = (ListView) picker.findViewById(R.id.code_list);
        assertTrue(AppRunner.waitFor(() -> pickList.getAdapter() != null, 5000));
        check(pickList, "教师组", "赵老师");
        picker.findViewById(R.id.btn_ok).performClick();
        assertTrue(AppRunner.waitFor(picker::isFinishing, 5000));
        // The server records member 1004 before any result returns. AppRunner.launch builds the
        // picker on its own, so its result code and intent are handed back to info by hand. The
        // count then goes from 3 to 4.
        assertTrue(server.store().find("groups", "id", groupId).getAsJsonArray("members").toString().contains("1004"));
        shadowOf(info).receiveResult(add.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertTrue(AppRunner.waitFor(() -> AppRunner.texts(info).contains("群成员（4人）"), 5000));

        info.findViewById(R.id.ll_group_name).performClick();
        ShadowActivity.IntentForResult rename = shadowOf(info).getNextStartedActivityForResult();
        RenameGroupActivity renamePage = AppRunner.launch(rename.intent);
        ((EditText) renamePage.findViewById(R.id.name_edit_text)).setText("家校沟通群");
        renamePage.findViewById(R.id.btn_save).performClick();
        assertTrue(AppRunner.waitFor(renamePage::isFinishing, 5000));
        assertEquals("修改成功", AppRunner.latestToast());
        shadowOf(info).receiveResult(rename.intent, shadowOf(renamePage).getResultCode(),
                shadowOf(renamePage).getResultIntent());
        // The rename shows in three places: the info page's label, the server's group row and the
        // local group table.
        assertEquals("家校沟通群", ((TextView) info.findViewById(R.id.tv_group_name)).getText().toString());
        assertEquals("家校沟通群", server.store().find("groups", "id", groupId).get("name").getAsString());
        try {
            assertEquals("家校沟通群", new GroupDao().findGroupNameById(app(), groupId));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** A whole ticked class makes a chat group of me and exactly the members the class lists. */
    @Test
    public void wholeTickedClassMakesAGroupOfTheMembersItLists() {
        MainActivity main = SignInSupport.signIn("teacher1");
        GroupTreeActivity tree = openGroupTree(main);
        final ListView codeList = (ListView) tree.findViewById(R.id.code_list);
        // The class row's label carries a suffix. Clicking it expands the class, so its members'
        // rows appear below it.
        int cls = rowOf(codeList, "一年级1班(所教班级)");
        codeList.performItemClick(null, cls, 0);
        assertTrue(dump(codeList), rowOf(codeList, "李明") > cls && rowOf(codeList, "陈老师") > cls);
        // The checkbox is ticked on the class row itself, not on people, so the whole class is
        // selected.
        row(codeList, cls).findViewById(R.id.chbSelect).performClick();
        tree.findViewById(R.id.btn_ok).performClick();
        assertTrue(AppRunner.waitFor(tree::isFinishing, 5000));
        JsonObject group = StubServer.start().store().find("groups", "id", AppRunner.nextStarted().getStringExtra("group_id"));
        // Members must be exactly the signed-in user followed by the class's listed members 1002
        // and 1006, in that order.
        assertEquals("[\"1001\",\"1002\",\"1006\"]", group.getAsJsonArray("members").toString());
    }

    /** The chat tab's "+" menu -> 发消息: the contact tree, once its rows are in. */
    private static GroupTreeActivity openGroupTree(MainActivity main) {
        // Taps the chat tab's right header button to show the popup, then its saoyisao item. The
        // tree loads its rows later, so the helper waits for a non-null adapter before returning.
        SignInSupport.openTab(main, R.id.main_tab_chat).findViewById(R.id.image_btn_right).performClick();
        shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.saoyisao).performClick();
        GroupTreeActivity tree = AppRunner.launch(HomeworkSupport.started(GroupTreeActivity.class));
        ListView codeList = (ListView) tree.findViewById(R.id.code_list);
        assertTrue(AppRunner.waitFor(() -> codeList.getAdapter() != null, 5000));
        return tree;
    }

    /**
     * The contact tab's groups, the address book A–Z with the side bar, search by name and
     * by pinyin, my groups, and refreshing the contact book from the server.
     */
    @Test
    public void contactsBrowseSearchAndRefresh() {
        StubServer server = AppRunner.server();
        MainActivity main = SignInSupport.signIn("teacher1");
        FriendsActivity friends = SignInSupport.openTab(main, R.id.main_tab_contact);
        final ListView all = friends.getListView();
        // The class label may carry a suffix, so it is matched by part, while the teacher group's
        // label is matched exactly.
        assertTrue(dump(all), AppRunner.waitFor(() -> rowContaining(all, "一年级1班") >= 0 && rowOf(all, "教师组") >= 0, 5000));

        friends.findViewById(R.id.buttontongxunlu).performClick();
        FriendsTongXunLuZuActivity book = follow(FriendsTongXunLuZuActivity.class);
        final ListView bookList = book.getListView();
        assertTrue(AppRunner.waitFor(() -> rowOf(bookList, "赵老师") >= 0, 5000));
        // The address book has letter header rows and sorts by pinyin, so a surname starting with
        // L comes before one starting with Z. The side bar callback is then called directly with
        // "Z".
        assertTrue(rowOf(bookList, "Z") >= 0);
        assertTrue(rowOf(bookList, "李明") < rowOf(bookList, "赵老师"));
        book.onTouchingLetterChanged("Z", 0);

        book.findViewById(R.id.search_bar).performClick();
        FriendsSearchActivity search = follow(FriendsSearchActivity.class);
        EditText key = (EditText) search.findViewById(R.id.editTextSearch);
        // The search filters as the text changes. "张" finds only 张老师, and the pinyin "zhao" finds
        // 赵老师 but not 张老师, since "zhang" does not contain "zhao". "钱" matches nobody and shows the
        // no-result tip.
        key.setText("张");
        assertTrue(rowOf(search.getListView(), "张老师") >= 0);
        assertEquals(-1, rowOf(search.getListView(), "赵老师"));
        key.setText("zhao");
        assertTrue(rowOf(search.getListView(), "赵老师") >= 0);
        assertEquals(-1, rowOf(search.getListView(), "张老师"));
        key.setText("钱");
        assertEquals(search.getString(R.string.friendsearchnoresulttip),
                ((TextView) search.findViewById(R.id.tip)).getText().toString());

        friends.findViewById(R.id.buttonwodequnzu).performClick();
        FriendsWoDeQunZuActivity mine = follow(FriendsWoDeQunZuActivity.class);
        final ListView groups = ((PullToRefreshListView) mine.findViewById(R.id.msg_list)).getRefreshableView();
        assertTrue(AppRunner.waitFor(() -> rowOf(groups, "教研组") >= 0, 5000));
        // Tapping a group row starts its chat with that group's id.
        groups.performItemClick(null, rowOf(groups, "教研组"), 0);
        assertEquals("7002", AppRunner.nextStarted().getStringExtra("group_id"));

        // Adds 1005 to group 7002 on the server while holding the store's monitor. 1005 is not yet
        // a local friend, and the refresh button must pull the contact book and store 1005 with
        // the server's name.
        synchronized (server.store()) {
            server.store().find("groups", "id", "7002").getAsJsonArray("members").add("1005");
        }
        assertEquals(null, new FriendDao().findFriendById(app(), "1005"));
        friends.findViewById(R.id.btn_right2).performClick();
        assertTrue(AppRunner.waitFor(() -> friends.getString(R.string.update_contacts_success_tip)
                .equals(AppRunner.latestToast()), 5000));
        assertEquals("王芳", new FriendDao().findFriendById(app(), "1005").getRealName());
    }

    /** A contact's profile (call, message, class circle) and the chat info page. */
    @Test
    public void profileCallsMessagesAndOpensClassCircle() {
        SignInSupport.signIn("teacher1");
        // The call and phone state permissions are granted up front, so the call button goes on to
        // start the dialer with the contact's number.
        shadowOf(app()).grantPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE);

        FriendProfileChatInfoActivity chatInfo = AppRunner.launch(new Intent(app(), FriendProfileChatInfoActivity.class)
                .putExtra("person_id", "1003").putExtra("person_name", "张老师"));
        chatInfo.findViewById(R.id.header_lay).performClick();
        FriendProfileActivity profile = follow(FriendProfileActivity.class);
        assertEquals("张老师", ((TextView) profile.findViewById(R.id.name)).getText().toString());
        assertEquals("13800000003", ((TextView) profile.findViewById(R.id.phone)).getText().toString());

        profile.findViewById(R.id.btn_phone).performClick();
        // Drains the looper so anything the click posted has run before the started intent is
        // read.
        AppRunner.idle(0);
        Intent dial = AppRunner.nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13800000003", dial.getDataString());

        profile.findViewById(R.id.btn_cycle).performClick();
        Intent circle = AppRunner.nextStarted();
        assertEquals(BJQActivity.class.getName(), circle.getComponent().getClassName());
        assertEquals("1003", circle.getStringExtra("userId"));

        // The message button starts the chat with receiver_id 1003 and also finishes the profile.
        profile.findViewById(R.id.operate_btn).performClick();
        assertEquals("1003", AppRunner.nextStarted().getStringExtra("receiver_id"));
        assertTrue(profile.isFinishing());

        // someone outside the contact book: the profile comes from the server
        final FriendProfileActivity other = AppRunner.launch(
                new Intent(app(), FriendProfileActivity.class).putExtra("person_id", "1005"));
        // For 1005 the name arrives from the server later, so the test polls the name view.
        assertTrue(AppRunner.waitFor(() -> "王芳".equals(((TextView) other.findViewById(R.id.name)).getText().toString()), 5000));
    }

    /**
     * Notices of one type ten at a time with read receipts; older ones by pulling; forward
     * one to a contact; delete one.
     */
    @Test
    public void noticesPageByTenWithReceiptsForwardAndDelete() throws Exception {
        final StubServer server = AppRunner.server();
        MainActivity main = SignInSupport.signIn("teacher1");
        assertTrue(server.push().awaitOnline("1001", 10000));
        // eleven reminders (type 7: read receipts) and one message from the PC client (type 13: none)
        for (int i = 1; i <= 12; i++) {
            // Message 12 has type 13 and the others type 7. Each text is a JSON object with
            // subject and content, and its content numbers it from 通知1 to 通知12.
            post(server, "/api/message/send", "user_name", "teacher2", "receiver_id", "1001", "receiver_type", "1",
                    "message_type", i == 12 ? "13" : "7", "text", "{\"subject\":\"提醒\",\"content\":\"通知" + i + "\"}");
        }
        // readNotices(7, 0, 20) must return all twelve, the type 13 one included, and the server
        // must hold twelve acks.
        assertTrue(AppRunner.waitFor(() -> new MessageDao().readNotices(7, 0, 20).size() == 12
                && server.push().acks().size() == 12, 20000));

        MessageActivity page = SignInSupport.openTab(main, R.id.main_tab_chat);
        final ListView list = (ListView) page.findViewById(R.id.lv_message);
        // The chat list row shows the newest notice with its sender. Tapping it must open
        // NoticesActivity.
        assertTrue(dump(list), AppRunner.waitFor(() -> rowContaining(list, "张老师:通知12") >= 0, 10000));
        list.performItemClick(null, rowContaining(list, "张老师:通知12"), 0);
        final NoticesActivity notices = follow(NoticesActivity.class);
        final ListView noticeList = ((PullToRefreshListView) notices.findViewById(R.id.msg_list)).getRefreshableView();
        // The first page holds 10 rows. onRefresh(null) loads the two older ones, making 12.
        assertTrue(AppRunner.waitFor(() -> rowCount(noticeList) == 10, 5000));
        notices.onRefresh(null);
        assertTrue(AppRunner.waitFor(() -> rowCount(noticeList) == 12, 5000));
        // Eleven receipts are marked read: the twelve notices minus the type 13 one, which has no
        // receipt.
        assertTrue(AppRunner.waitFor(() -> server.store().table("message_statics").stream()
                .filter(r -> "1".equals(r.get("is_read").getAsString())).count() == 11, 5000));

        // A long press on a notice's text opens a dialog with forward and delete buttons.
        int first = rowOf(noticeList, "通知1");
        row(noticeList, first).findViewById(R.id.tv_text).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_forward).performClick();
        GroupTreeActivity tree = follow(GroupTreeActivity.class);
        final ListView codeList = (ListView) tree.findViewById(R.id.code_list);
        assertTrue(AppRunner.waitFor(() -> codeList.getAdapter() != null, 5000));
        check(codeList, "教师组", "赵老师");
        tree.findViewById(R.id.btn_ok).performClick();
        assertTrue(AppRunner.waitFor(() -> tree.getString(R.string.forward_success).equals(AppRunner.latestToast()), 5000));
        // The forwarded copy is the thirteenth server message (index 12), after the twelve sent.
        // It goes from 1001 to 1004 with the original JSON text unchanged.
        JsonObject copy = serverMessages(server, null).get(12);
        assertEquals("1004", copy.get("receiver_id").getAsString());
        assertEquals("1001", copy.get("sender_id").getAsString());
        assertEquals("{\"subject\":\"提醒\",\"content\":\"通知1\"}", copy.get("text").getAsString());

        row(noticeList, first).findViewById(R.id.tv_text).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_delete).performClick();
        // Deleting removes the notice from the list and from the database, leaving 11 in each.
        assertEquals(11, rowCount(noticeList));
        assertEquals(-1, rowOf(noticeList, "通知1"));
        assertEquals(11, new MessageDao().readNotices(7, 0, 20).size());
    }

    // ---- rules the jobs rest on ----

    /** A refused send is marked failed with the server's reason; a draft comes back, and goes when the text is cleared. */
    @Test
    public void refusedSendIsMarkedFailedAndDraftLastsUntilCleared() {
        SignInSupport.signIn("teacher1");
        // The server does not know receiver 9999, so the send is refused. The bubble shows the
        // failed label, the server's reason comes as a toast, and send_state is 2, where a
        // successful send gives 1.
        ChatDetailActivity stranger = AppRunner.launch(new Intent(app(), ChatDetailActivity.class).putExtra("receiver_id", "9999"));
        ((EditText) stranger.findViewById(R.id.et_input)).setText("在吗");
        stranger.findViewById(R.id.btn_send).performClick();
        final ListView bubbles = chatList(stranger);
        assertTrue(AppRunner.waitFor(() -> AppRunner.texts(row(bubbles, rowOf(bubbles, "在吗")))
                .contains(stranger.getString(R.string.chat_send_failed)), 5000));
        assertEquals("接收者不存在", AppRunner.latestToast());
        assertEquals(2, chat("9999", "1").get(0).send_state);

        Intent open = new Intent(app(), ChatDetailActivity.class).putExtra("receiver_id", "1003");
        // The same intent is opened twice. The first teardown stores 周五见 as a draft and the second
        // opening puts it back in the input. Clearing the text and tearing down again leaves no
        // draft, so the query returns null.
        ActivityController<ChatDetailActivity> first = Robolectric.buildActivity(ChatDetailActivity.class, open).setup();
        ((EditText) first.get().findViewById(R.id.et_input)).setText("周五见");
        first.pause().stop().destroy();
        ActivityController<ChatDetailActivity> again = Robolectric.buildActivity(ChatDetailActivity.class, open).setup();
        EditText input = (EditText) again.get().findViewById(R.id.et_input);
        assertEquals("周五见", input.getText().toString());
        input.setText("");
        again.pause().stop().destroy();
        assertEquals(null, new MessageDao().queryDraftMsg(app(), "1003", null));
    }

    /**
     * The push link comes back after the server drops it, and a message sent meanwhile then
     * arrives (once); a push of a kind the app does not handle is only acknowledged.
     */
    @Test
    public void pushLinkReconnectsDeliversWhatWaitedAndAcksUnknownKinds() throws Exception {
        final StubServer server = AppRunner.server();
        SignInSupport.signIn("teacher1");
        assertTrue(server.push().awaitOnline("1001", 10000));
        // The server drops the link, then a message is sent while the app is offline. Up to 25 s
        // is allowed for the app to reconnect and receive it.
        server.push().disconnect("1001");
        post(server, "/api/message/send", "user_name", "teacher2", "receiver_id", "1001", "receiver_type", "1",
                "message_type", "1", "text", "断线时发的");
        assertTrue(AppRunner.waitFor(() -> chat("1003", "1").size() == 1, 25000));
        post(server, "/api/message/send", "user_name", "teacher2", "receiver_id", "1001", "receiver_type", "1",
                "message_type", "1", "text", "又一条");
        // A second message proves the link is live again. After a further second of idling the
        // count must still be 2, so the first message was not delivered twice.
        assertTrue(AppRunner.waitFor(() -> chat("1003", "1").size() == 2, 10000));
        AppRunner.idle(1000);
        assertEquals(2, chat("1003", "1").size());

        // Pushes kind "115" with an empty array. The app must ack that kind without storing a chat
        // message, so the count stays 2.
        server.push().notify("1001", "115", new com.google.gson.JsonArray(), null);
        assertTrue(AppRunner.waitFor(() -> server.push().acks().toString().contains("\"115\""), 5000));
        assertEquals(2, chat("1003", "1").size());
    }
}
