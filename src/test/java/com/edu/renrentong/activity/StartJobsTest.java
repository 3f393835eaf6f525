/*
 * Drives the app's start-up paths under Robolectric: a cold launch from the home screen, sign-in
 * on LoginActivity and on SignInActivity, the first-use guide and the MainActivity hub. Each test
 * starts screens through AppRunner and SignInSupport and polls asynchronous results with
 * AppRunner.waitFor. It then checks which activity came next with AppRunner.follow or
 * AppRunner.nextStarted. Sign-in state carries across launches within one test through
 * PreferencesUtils and ProcessUtil, which is why a second launchFromLauncher can land on a
 * different screen than the first.
 */
package com.edu.renrentong.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.edu.renrentong.AppRunner;
import com.edu.renrentong.R;
import com.edu.renrentong.SignInSupport;
import com.edu.renrentong.activity.rrt.LoginActivity;
import com.edu.renrentong.activity.rrt.PasswordModifyActivity;
import com.edu.renrentong.database.MessageDao;
import com.edu.renrentong.entity.Message;
import com.edu.renrentong.util.PreferencesUtils;
import com.edu.renrentong.util.ProcessUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/** The start: launch, sign in, the first-use guide and the hub. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

    /**
     * Sends the same MAIN/LAUNCHER intent the home screen would, so LauncherActivity itself picks
     * the next screen. After one second of idle time, follow returns the activity it started.
     */
    private static Activity launchFromLauncher() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), LauncherActivity.class);
        AppRunner.launch(launcher);
        AppRunner.idle(1000);
        return AppRunner.follow();
    }

    @Test
    public void freshInstallOpensLoginAndSavedLoginSignsInByItself() {
        AppRunner.server();
        Activity first = launchFromLauncher();
        assertTrue(first instanceof LoginActivity);
        // On a fresh install, LoginActivity opens with no user name filled in.
        assertEquals("", ((EditText) first.findViewById(R.id.et_username)).getText().toString());

        SignInSupport.signIn("teacher1");
        // Dropping only the current user id keeps the saved login. The next launch therefore
        // reaches LoginActivity with autologin "1" and the stored name, and that screen then
        // finishes by itself into MainActivity.
        ProcessUtil.deleteCurUserId(RuntimeEnvironment.getApplication());
        Activity login = launchFromLauncher();
        assertEquals("1", login.getIntent().getStringExtra("autologin"));
        assertEquals("teacher1", ((EditText) login.findViewById(R.id.et_username)).getText().toString());
        // Auto-login is asynchronous, so the test polls for up to 10 seconds for the login screen
        // to finish.
        assertTrue(AppRunner.waitFor(login::isFinishing, 10000));
        assertTrue(AppRunner.follow() instanceof MainActivity);
    }

    @Test
    public void teacherSignsInThroughGuideToHubAndNextLaunchSkipsGuide() {
        MainActivity main = SignInSupport.signIn("teacher1");
        assertNotNull(main);
        // A teacher's sign-in stores the login name, clears the teacher first-use flag and records
        // user id 1001. Because of this, the launch below skips the guide and goes straight to
        // MainActivity.
        assertEquals("teacher1", PreferencesUtils.getString(main, "login_name"));
        assertFalse(PreferencesUtils.getBoolean(main, "is_frist_teacher_use", true));
        assertEquals("1001", ProcessUtil.getUser(main).getUserId());
        assertTrue(launchFromLauncher() instanceof MainActivity);
    }

    @Test
    public void loginRefusals() {
        AppRunner.server();
        LoginActivity parent = SignInSupport.typeAndSubmit("parent1", SignInSupport.PASSWORD);
        // The waitFor result is not asserted here; the assertEquals that follows fails if the
        // parent-account toast never came.
        AppRunner.waitFor(() -> parent.getString(R.string.parent).equals(AppRunner.latestToast()), 10000);
        assertEquals(parent.getString(R.string.parent), AppRunner.latestToast());
        assertFalse(parent.isFinishing());

        LoginActivity wrong = SignInSupport.typeAndSubmit("teacher1", "nope99");
        // The wrong-password message is a toast from the server's reply, so it is awaited rather
        // than read at once.
        assertTrue(AppRunner.waitFor(() -> "用户名或密码错误".equals(AppRunner.latestToast()), 10000));
        assertFalse(wrong.isFinishing());

        LoginActivity empty = SignInSupport.typeAndSubmit("teacher1", "");
        // An empty password is refused at once, with no waiting, so the check is made before any
        // request.
        assertEquals(empty.getString(R.string.empty_account), AppRunner.latestToast());

        // This account signs in but is sent to PasswordModifyActivity instead of the hub.
        SignInSupport.typeAndSubmit("teacher3", "123456");
        assertTrue(AppRunner.waitFor(() -> {
            Intent next = AppRunner.nextStarted();
            return next != null && next.getComponent().getClassName().equals(PasswordModifyActivity.class.getName());
        }, 10000));
    }

    @Test
    public void linkedAccountsAreOfferedAndTheChosenOneSignsIn() {
        AppRunner.server();
        // A phone number linked to several accounts makes the app offer them in a popup.
        // Confirming there signs in the chosen account and finishes the login screen.
        LoginActivity login = SignInSupport.typeAndSubmit("13800000001", SignInSupport.PASSWORD);
        assertTrue(AppRunner.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null, 10000));
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        pop.getContentView().findViewById(R.id.btn_confirm).performClick();
        assertTrue(AppRunner.waitFor(login::isFinishing, 10000));
        assertNotNull(ProcessUtil.getUser(login));
    }

    @Test
    public void parentSignsInOnSignInActivityThroughRegionPickAndGuide() {
        AppRunner.server();
        SignInActivity signIn = AppRunner.launch(SignInActivity.class);
        // The condition never holds, so this is a one-second pause while the screen settles.
        AppRunner.waitFor(() -> false, 1000);
        ((EditText) signIn.findViewById(R.id.uname)).setText("parent1");
        ((EditText) signIn.findViewById(R.id.pword)).setText(SignInSupport.PASSWORD);
        signIn.findViewById(R.id.submit).performClick();
        assertTrue(AppRunner.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null, 10000));
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.btn_confirm).performClick();
        assertTrue(AppRunner.waitFor(signIn::isFinishing, 10000));
        Activity guide = AppRunner.follow();
        assertTrue(guide instanceof NavigateActivity);
        assertTrue(SignInSupport.finishGuide((NavigateActivity) guide) instanceof MainActivity);
        assertFalse(PreferencesUtils.getBoolean(signIn, "is_frist_parent_use", true));
        // Type "2" is what a parent sign-in records for the user.
        assertEquals("2", ProcessUtil.getUser(signIn).getType());
    }

    @Test
    public void hubSwitchesTabsShowsUnreadBadgeAndOpensRequestedTab() throws Exception {
        MainActivity main = SignInSupport.signIn("teacher1");
        SignInSupport.openTab(main, R.id.main_tab_contact);
        assertEquals(String.valueOf(R.id.main_tab_setting),
                openAndTag(main, R.id.main_tab_setting));

        TextView badge = (TextView) main.findViewById(R.id.main_tab_chat_tip);
        // With no unread messages the chat badge is hidden. After one incoming (is_come 1), unread
        // (is_read 0) message is stored and showTab runs, the badge shows "1".
        assertEquals(View.GONE, badge.getVisibility());
        Message unread = new Message();
        unread.message_type = 1;
        unread.is_read = 0;
        unread.is_come = 1;
        unread.sender_id = "1003";
        unread.content = "hi";
        new MessageDao().insert(Collections.singletonList(unread));
        com.edu.renrentong.activity.base.UIHelper.showTab(main);
        AppRunner.idle(0);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("1", badge.getText().toString());

        // A notification's intent names the tab to open with checkedId. Its sessionId "11" matches
        // notification id 11, which must be gone after MainActivity handles the intent.
        Intent fromNotice = new Intent(main, MainActivity.class).putExtra("checkedId", R.id.main_tab_edu_app)
                .putExtra("sessionId", "11");
        MainActivity opened = AppRunner.launch(fromNotice);
        assertEquals(String.valueOf(R.id.main_tab_edu_app), opened.getTabHost().getCurrentTabTag());
        assertNull(shadowOf((android.app.NotificationManager) main.getSystemService(android.content.Context.NOTIFICATION_SERVICE))
                .getNotification(11));
    }

    /**
     * Tab tags are the tab views' ids as strings, so clicking a tab view and reading the current
     * tag tells which tab is selected.
     */
    private static String openAndTag(MainActivity main, int id) {
        main.findViewById(id).performClick();
        return main.getTabHost().getCurrentTabTag();
    }
}
