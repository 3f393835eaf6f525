package com.edu.renrentong.activity.homework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.widget.EditText;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.edu.renrentong.AppRunner;
import com.edu.renrentong.R;
import com.edu.renrentong.SignInSupport;
import com.edu.renrentong.activity.GroupTreeActivity;
import com.edu.renrentong.activity.MainActivity;
import com.edu.renrentong.activity.NavigateActivity;
import com.edu.renrentong.activity.SignInActivity;
import com.google.gson.JsonObject;

import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import backend.Reply;
import backend.Req;
import backend.Store;
import backend.StubServer;

/**
 * What the homework, notice, leave and performance tests share: a parent signing in (parents use
 * SignInActivity), the other side acting through the back end's own paths, and, on the compose
 * screens, ticking receivers in the contact tree and taking a photo.
 */
public final class HomeworkSupport {

    /** teacher1's class as his contact tree shows it (grade and class read once). */
    public static final String CLASS = "一年级1班(所教班级)";

    private HomeworkSupport() {
    }

    /** Signs a parent in on SignInActivity (region pick, guide) and returns the hub. */
    public static MainActivity signInParent(String login) {
        AppRunner.server();
        SignInActivity signIn = AppRunner.launch(SignInActivity.class);
        AppRunner.waitFor(() -> SignInActivity.domainList != null, 5000);
        ((EditText) signIn.findViewById(R.id.uname)).setText(login);
        ((EditText) signIn.findViewById(R.id.pword)).setText(SignInSupport.PASSWORD);
        signIn.findViewById(R.id.submit).performClick();
        assertTrue(AppRunner.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null, 10000));
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.btn_confirm).performClick();
        assertTrue("parent sign-in did not finish", AppRunner.waitFor(signIn::isFinishing, 10000));
        Activity next = AppRunner.follow();
        if (next instanceof NavigateActivity) {
            next = SignInSupport.finishGuide((NavigateActivity) next);
        }
        return (MainActivity) next;
    }

    /** Another user's request, made on the back end as the app would send it. */
    public static String as(String login, String path, String... keyValues) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_name", login);
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            params.put(keyValues[i], keyValues[i + 1]);
        }
        Reply reply = StubServer.start().dispatch(Req.of("POST", path, params));
        assertEquals(reply.bodyText(), 200, reply.status);
        return reply.bodyText();
    }

    /** The text JSON the app sends as a theme's body. */
    public static String body(String content) {
        return "{\"subject\":\"作业\",\"content\":\"" + content + "\",\"url\":[]}";
    }

    /** The next started intent for this screen class (others before it are skipped). */
    public static Intent started(Class<?> screen) {
        Intent next;
        while ((next = AppRunner.nextStarted()) != null) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName())) {
                return next;
            }
        }
        throw new AssertionError(screen.getSimpleName() + " was not started");
    }

    /**
     * Opens the contact tree from the screen's receiver row as the app does, ticks in it as a user
     * does (the whole group when no people are named, else these people in it), confirms, and hands
     * the tree's result back to the screen as the system does.
     */
    public static void pickReceivers(Activity screen, int row, int type, String group, String... people) {
        screen.findViewById(row).performClick();
        Intent open = started(GroupTreeActivity.class);
        assertEquals(type, open.getIntExtra("message_type", 0));
        GroupTreeActivity tree = AppRunner.launch(open);
        ListView list = (ListView) tree.findViewById(R.id.code_list);
        assertTrue(AppRunner.waitFor(() -> list.getAdapter() != null, 10000));
        if (people.length == 0) {
            tick(list, group);
        }
        for (String person : people) {
            if (rowOf(list, person) < 0) {
                list.performItemClick(null, rowOf(list, group), 0);
            }
            tick(list, person);
        }
        tree.findViewById(R.id.btn_ok).performClick();
        assertTrue(tree.isFinishing());
        shadowOf(screen).receiveResult(open, shadowOf(tree).getResultCode(), shadowOf(tree).getResultIntent());
        AppRunner.idle(0);
    }

    private static void tick(ListView list, String name) {
        assertTrue("no row " + name, rowOf(list, name) >= 0);
        list.getAdapter().getView(rowOf(list, name), null, list).findViewById(R.id.chbSelect).performClick();
    }

    /** The first row of the list whose text starts with this name, or -1. */
    static int rowOf(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            for (String text : AppRunner.texts(list.getAdapter().getView(i, null, list))) {
                if (text.startsWith(name)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /** Takes a photo through the screen's picture button: the camera writes a real image. */
    public static void addCameraPicture(Activity screen) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        final android.widget.Adapter attachments = ((android.widget.GridView) screen.findViewById(R.id.lv_media)).getAdapter();
        final int before = attachments.getCount();
        screen.findViewById(R.id.iv_add_pics).performClick();
        Dialog pick = AppRunner.latestDialog();
        assertNotNull(pick);
        pick.findViewById(R.id.bt_photo).performClick();
        AppRunner.idle(0);
        Intent camera = AppRunner.nextStarted();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        File out = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        out.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", out);
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
        assertTrue("picture not added", AppRunner.waitFor(() -> attachments.getCount() == before + 1, 10000));
    }

    public static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    public static String title(Activity screen) {
        return ((TextView) screen.findViewById(R.id.title)).getText().toString();
    }

    /** Waits until the screen shows this text somewhere. */
    public static void waitForText(Activity screen, String text) {
        assertTrue("not shown: " + text + "\n" + AppRunner.describe(screen),
                AppRunner.waitFor(() -> AppRunner.texts(screen).contains(text), 10000));
    }

    // ---- notices ----

    /** The notice list as the type 10 notification opens it. */
    public static com.edu.renrentong.activity.notice.NoticeHistoryActivity openNoticeList() {
        return AppRunner.launch(new Intent(RuntimeEnvironment.getApplication(),
                com.edu.renrentong.activity.notice.NoticeHistoryActivity.class)
                .putExtra("title", "通知").putExtra("message_type", 10).putExtra("sessionId", "10")
                .putExtra("checkedId", R.id.main_tab_chat));
    }

    /** Sends a text notice from the teacher's notice list to these people of the class (all when none). */
    public static String sendNotice(Activity list, String text, String... people) {
        list.findViewById(R.id.btn_right).performClick();
        Activity send = AppRunner.launch(started(com.edu.renrentong.activity.notice.NoticeSendActivity.class));
        pickReceivers(send, R.id.ll_select, 6, CLASS, people);
        type(send, R.id.et_edit_message, text);
        send.findViewById(R.id.tv_right_action).performClick();
        assertTrue("notice not sent", AppRunner.waitFor(send::isFinishing, 15000));
        java.util.List<com.google.gson.JsonObject> all = StubServer.start().store().table("notices");
        return backend.Store.str(all.get(all.size() - 1), "id");
    }

    public static android.widget.ExpandableListAdapter themes(Activity list) {
        return ((com.edu.renrentong.widget.comment.CommentExpandableListView) list.findViewById(R.id.msg_list))
                .getRefreshableView().getExpandableListAdapter();
    }

    public static int themeGroup(android.widget.ExpandableListAdapter a, String themeId) {
        for (int i = 0; i < a.getGroupCount(); i++) {
            if (themeId.equals(((com.edu.renrentong.entity.MessageTheme) a.getGroup(i)).id)) {
                return i;
            }
        }
        return -1;
    }

    /** Taps a button of a notice or leave note row (the group view as the list builds it). */
    public static void tapNotice(Activity list, String themeId, int button) {
        android.widget.ExpandableListAdapter a = themes(list);
        assertTrue("no row " + themeId, AppRunner.waitFor(() -> themeGroup(a, themeId) >= 0, 10000));
        android.widget.ExpandableListView lv = ((com.edu.renrentong.widget.comment.CommentExpandableListView)
                list.findViewById(R.id.msg_list)).getRefreshableView();
        a.getGroupView(themeGroup(a, themeId), true, null, lv).findViewById(button).performClick();
        AppRunner.idle(0);
    }

    /** Taps the comment with this text under a notice or leave note. */
    public static void tapThemeComment(Activity list, String themeId, String text) {
        android.widget.ExpandableListAdapter a = themes(list);
        int g = themeGroup(a, themeId);
        android.widget.ExpandableListView lv = ((com.edu.renrentong.widget.comment.CommentExpandableListView)
                list.findViewById(R.id.msg_list)).getRefreshableView();
        for (int c = 0; c < a.getChildrenCount(g); c++) {
            if (text.equals(((com.edu.renrentong.entity.ThemeComment) a.getChild(g, c)).content)) {
                View child = a.getChildView(g, c, false, null, lv);
                View tap = child.findViewById(R.id.tv_comment);
                if (tap == null || !tap.hasOnClickListeners()) {
                    tap = child.findViewById(R.id.tv_content);
                }
                assertTrue("comment row takes no tap", tap != null && tap.hasOnClickListeners());
                tap.performClick();
                AppRunner.idle(0);
                return;
            }
        }
        throw new AssertionError("no comment " + text);
    }

    /** Types into the comment bar of a list screen and sends. */
    public static void sendComment(Activity list, String text) {
        AppRunner.idle(300);
        type(list, R.id.et_msg, text);
        list.findViewById(R.id.btn_send).performClick();
        AppRunner.idle(0);
    }

    /** A table of the back end's store. */
    public static List<JsonObject> table(String name) {
        return StubServer.start().store().table(name);
    }

    /** The theme comment (homework or notice) of that text, or null. */
    public static JsonObject comment(String text) {
        for (JsonObject c : table("theme_comments")) {
            if (text.equals(Store.str(c, "content")) || Store.str(c, "content").contains("\"content\":\"" + text + "\"")) {
                return c;
            }
        }
        return null;
    }

    /** The newest class-circle talk whose text starts with the prefix, or null. */
    public static JsonObject lastDoing(String prefix) {
        JsonObject doing = null;
        for (JsonObject d : table("doings")) {
            if (Store.str(d, "content").startsWith(prefix)) {
                doing = d;
            }
        }
        return doing;
    }

    public static boolean waitFor(java.util.concurrent.Callable<Boolean> done) {
        return AppRunner.waitFor(done, 15000);
    }

    public static void pressBack(Activity screen) {
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }
}
