/*
 * Walks the signed-in user's setting tab and the screens behind it under Robolectric, with the app
 * talking to a stub backend whose store each test inspects or alters. A test signs in through
 * SignInSupport, opens the tab, taps rows and follows the started intents with AppRunner. It then
 * asserts texts, toasts, saved preferences and the user record on the server. Shared static
 * helpers cover reading and typing into views, waiting up to 10 s for a condition or toast, and
 * answering the latest dialog. Another helper round-trips an intent through a Parcel so its extras
 * arrive serialized, as the system delivers them.
 */
package com.edu.renrentong.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Switch;
import android.widget.TextView;

import com.edu.renrentong.AppRunner;
import com.edu.renrentong.R;
import com.edu.renrentong.RRTApplication;
import com.edu.renrentong.SignInSupport;
import com.edu.renrentong.activity.rrt.EmailEditActivity;
import com.edu.renrentong.activity.rrt.FeedbackEditActivity;
import com.edu.renrentong.activity.rrt.GenderEditActivity;
import com.edu.renrentong.activity.rrt.LearningFeedbackActivity;
import com.edu.renrentong.activity.rrt.LoginActivity;
import com.edu.renrentong.activity.rrt.PasswordModifyActivity;
import com.edu.renrentong.activity.rrt.PasswordRetakeActivity;
import com.edu.renrentong.activity.rrt.PdFindBackActivity;
import com.edu.renrentong.activity.rrt.StudentFileActivity;
import com.edu.renrentong.activity.rrt.UserSignEditActivity;
import com.edu.renrentong.adapter.FileItemAdapter;
import com.edu.renrentong.config.Constants;
import com.edu.renrentong.config.PERMISSIONS;
import com.edu.renrentong.entity.Friend;
import com.edu.renrentong.entity.Message;
import com.edu.renrentong.util.NotifiyHelper;
import com.edu.renrentong.util.PreferencesUtils;
import com.edu.renrentong.util.ProcessUtil;
import com.google.gson.reflect.TypeToken;
import com.valrivel.common.utils.GsonUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.security.Permission;
import java.util.List;
import java.util.concurrent.Callable;

import backend.Store;
import backend.StubServer;
import kankan.wheel.widget.WheelView;

/** The "me" tab: profile, settings, password, logout and role switch. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Goes through StubServer.start on the default port on each call and returns its store, which
     * the app's requests read and write, so tests check and change server data through it.
     */
    private static Store store() {
        return StubServer.start(StubServer.DEFAULT_PORT).store();
    }

    /**
     * Reads one field of a user row from the server store; for example, stored("1001", "email")
     * after an edit shows whether the server saved it.
     */
    private static String stored(String userId, String field) {
        return Store.str(store().userById(userId), field);
    }

    /**
     * Polls the condition for up to 10000 ms and fails the test if it never turns true.
     */
    private static void await(Callable<Boolean> done) {
        assertTrue(AppRunner.waitFor(done, 10000));
    }

    /**
     * Waits for the latest toast to equal the text. On failure the message names both the expected
     * toast and the last one shown.
     */
    private static void awaitToast(String text) {
        assertTrue("no toast " + text + ", last " + AppRunner.latestToast(),
                AppRunner.waitFor(() -> text.equals(AppRunner.latestToast()), 10000));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /** Taps the row and opens the screen it started. */
    private static <T extends Activity> T open(Activity from, int id) {
        click(from, id);
        return AppRunner.follow();
    }

    /**
     * Class name the next started intent targets, or its action for an implicit intent with no
     * component, or null when nothing was started.
     */
    private static String startedClass() {
        Intent next = AppRunner.nextStarted();
        return next == null ? null : next.getComponent() == null ? next.getAction() : next.getComponent().getClassName();
    }

    /**
     * Clicks one AlertDialog button, such as BUTTON_POSITIVE or BUTTON_NEGATIVE, then idles the
     * main looper so the click's work has run before the next assertion.
     */
    private static void answerLatestDialog(int button) {
        ((AlertDialog) AppRunner.latestDialog()).getButton(button).performClick();
        AppRunner.idle(0);
    }

    private static SettingActivity meTab(String login) {
        return SignInSupport.openTab(SignInSupport.signIn(login), R.id.main_tab_setting);
    }

    /**
     * Sends a lone ACTION_DOWN at the view's corner with no matching ACTION_UP; the cache screen's
     * buttons are driven this way below.
     */
    private static void touchDown(Activity a, int id) {
        a.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
    }

    /** The intent as the system hands it over: written to a parcel and read back. */
    private static Intent parcelled(Intent intent) {
        // Writes the intent, rewinds to position 0 and reads it back. Without the rewind the read
        // would start past the written data. The parcel is recycled even if reading throws.
        Parcel p = Parcel.obtain();
        try {
            intent.writeToParcel(p, 0);
            p.setDataPosition(0);
            return Intent.CREATOR.createFromParcel(p);
        } finally {
            p.recycle();
        }
    }

    /**
     * Starts the launcher activity with the MAIN action and LAUNCHER category, as a home-screen
     * tap would, idles 1000 ms so it can hand over, and returns the screen it started.
     */
    private static Activity launchFromLauncher() {
        AppRunner.launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app(), LauncherActivity.class));
        AppRunner.idle(1000);
        return AppRunner.follow();
    }

    // ---- 1. the "me" page ----

    @Test
    public void meTabShowsTheUserAndItsLinksOpenTheirScreens() {
        // teacher1 is user 1001, and as a teacher alone this user sees no student file row.
        SettingActivity me = meTab("teacher1");
        assertEquals("王老师", text(me, R.id.name));
        assertEquals("教师", text(me, R.id.tel));
        assertEquals(View.GONE, me.findViewById(R.id.student_file_layout).getVisibility());

        // rows and screens are parallel arrays: tapping each row must start the class at the same
        // index, and two of the rows also pass extras that are checked inside the loop.
        int[] rows = {R.id.user_info_layout, R.id.teacher_learning_feedback_layout, R.id.change_password_layout,
                R.id.feedback_layout, R.id.settings_layout};
        Class<?>[] screens = {UserInfoActivity.class, LearningFeedbackActivity.class, PasswordModifyActivity.class,
                FeedbackEditActivity.class, SettingMoreActivity.class};
        for (int i = 0; i < rows.length; i++) {
            click(me, rows[i]);
            Intent next = AppRunner.nextStarted();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            if (rows[i] == R.id.change_password_layout) {
                // The password screen receives the sign-in password in its pwd extra.
                assertEquals(SignInSupport.PASSWORD, next.getStringExtra("pwd"));
            } else if (rows[i] == R.id.teacher_learning_feedback_layout) {
                assertEquals(me.getString(R.string.hint_teacher_learning_feedback), next.getStringExtra("identity"));
            }
        }

        // A teacher who is also a parent gets the student file and parent feedback rows, and the
        // identity extra switches to the parent hint.
        SettingActivity teacherParent = meTab("tparent1");
        assertEquals("陈老师", text(teacherParent, R.id.name));
        assertEquals("教师家长", text(teacherParent, R.id.tel));
        click(teacherParent, R.id.student_file_layout);
        assertEquals(StudentFileActivity.class.getName(), startedClass());
        click(teacherParent, R.id.parent_learning_feedback_layout);
        assertEquals(teacherParent.getString(R.string.hint_learning_feedback), AppRunner.nextStarted().getStringExtra("identity"));
    }

    @Test
    public void meTabBackTwiceWithinTwoSecondsEndsTheApp() {
        SettingActivity me = meTab("teacher1");
        // The first Back is consumed, returning true, shows a toast, and leaves the activity
        // running.
        assertTrue(me.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals("再按一次退出程序", AppRunner.latestToast());
        assertFalse(me.isFinishing());

        // The second Back calls System.exit. A security manager that allows every permission
        // except exit turns that call into a SecurityException, so the JVM running the tests
        // survives. The previous manager is restored in finally.
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            me.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            fail("the second Back did not end the app");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(before);
        }
        assertTrue(me.isFinishing());
    }

    // ---- 2. profile fields ----

    @Test
    public void profileEditsAreCheckedSavedOnTheServerShownAndReadBackAfterANewLogin() {
        UserInfoActivity info = SettingsJobsTest.<UserInfoActivity>open(meTab("teacher1"), R.id.user_info_layout);

        EmailEditActivity email = open(info, R.id.layout_email);
        assertEquals("teacher1@example.com", text(email, R.id.et_edit_message));
        // Blank input is refused at once with a toast. The malformed address is answered only
        // after an asynchronous round trip, hence awaitToast.
        type(email, R.id.et_edit_message, "  ");
        click(email, R.id.tv_right_action);
        assertEquals(email.getString(R.string.errorinfo_no_email), AppRunner.latestToast());
        type(email, R.id.et_edit_message, "wang-at-school");
        click(email, R.id.tv_right_action);
        awaitToast(email.getString(R.string.errorinfo_submit_fail));
        type(email, R.id.et_edit_message, "wang@school.cn");
        click(email, R.id.tv_right_action);
        await(email::isFinishing);

        // The gender screen is launched from the started intent, whose gender extra is "0". Its
        // result code and intent are then handed to the user info screen with receiveResult, so it
        // handles them as a returned result.
        click(info, R.id.layout_gender);
        Intent toGender = AppRunner.nextStarted();
        assertEquals("0", toGender.getStringExtra("gender"));
        GenderEditActivity gender = AppRunner.launch(toGender);
        click(gender, R.id.rl_man);
        click(gender, R.id.btn_right);
        await(gender::isFinishing);
        ShadowActivity genderResult = shadowOf(gender);
        shadowOf(info).receiveResult(toGender, genderResult.getResultCode(), genderResult.getResultIntent());
        assertEquals("男", text(info, R.id.gender_name));

        UserSignEditActivity sign = open(info, R.id.layout_sign);
        click(sign, R.id.tv_right_action);
        assertEquals("不能为空", AppRunner.latestToast());
        // The sign text is 35 characters. Appending it trips the 30-character limit, which keeps
        // the first 30, shows a toast and leaves the remaining-count view at 0.
        String longSign = "一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十多出五个字";
        ((EditText) sign.findViewById(R.id.et_edit_message)).getText().append(longSign);
        assertEquals("最多输入30个字", AppRunner.latestToast());
        assertEquals(longSign.substring(0, 30), text(sign, R.id.et_edit_message));
        assertEquals("0", text(sign, R.id.tv_edit_sum));
        click(sign, R.id.tv_right_action);
        await(sign::isFinishing);

        UserProEditActivity name = open(info, R.id.layout_real_name);
        click(name, R.id.btn_right);
        assertEquals("不能为空", AppRunner.latestToast());
        type(name, R.id.name, "王大明");
        click(name, R.id.btn_right);
        await(name::isFinishing);

        // Every edit reached the server: user 1001's row holds the new values, with sex 1 for the
        // rl_man choice.
        assertEquals("wang@school.cn", stored("1001", "email"));
        assertEquals("1", stored("1001", "sex"));
        assertEquals(longSign.substring(0, 30), stored("1001", "sign"));
        assertEquals("王大明", stored("1001", "real_name"));
        UserInfoActivity shown = AppRunner.launch(UserInfoActivity.class);
        assertTrue(AppRunner.texts(shown).containsAll(java.util.Arrays.asList(
                "王大明", "wang@school.cn", "男", longSign.substring(0, 30))));

        // Signing in again reloads the user, so the local user object must carry the edited values
        // too.
        LoginActivity again = SignInSupport.typeAndSubmit("teacher1", SignInSupport.PASSWORD);
        await(again::isFinishing);
        assertEquals("王大明", ProcessUtil.getUser(app()).getRealName());
        assertEquals("wang@school.cn", ProcessUtil.getUser(app()).getEmail());
        assertEquals(longSign.substring(0, 30), ProcessUtil.getUser(app()).getSign());
    }

    // ---- 3. avatar ----

    @Test
    public void avatarIsPickedCroppedUploadedAndShown() throws Exception {
        UserInfoActivity info = SettingsJobsTest.<UserInfoActivity>open(meTab("teacher1"), R.id.user_info_layout);
        click(info, R.id.layout_header);
        Intent toPicker = AppRunner.nextStarted();
        // The header row's intent opens ExitFromSettings. Once photo permissions are granted,
        // exitbutton0 starts an ACTION_PICK, and returning a picked content uri makes it start a
        // crop intent.
        ExitFromSettings picker = AppRunner.launch(toPicker);
        shadowOf(app()).grantPermissions(PERMISSIONS.PHOTOS);
        picker.exitbutton0(null);
        Intent gallery = AppRunner.nextStarted();
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        shadowOf(picker).receiveResult(gallery, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        Intent crop = AppRunner.nextStarted();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop is answered by writing these bytes to the file named in the crop intent's
        // EXTRA_OUTPUT, then reporting RESULT_OK with no data, after which the picker finishes.
        byte[] photo = {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, 1, 2, 3, 4, 5, (byte) 0xFF, (byte) 0xD9};
        Files.write(new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath(), photo);
        shadowOf(picker).receiveResult(crop, Activity.RESULT_OK, null);
        assertTrue(picker.isFinishing());

        // The picker's result intent goes back to the user info screen, which uploads the file.
        // The stored header path must end in .jpg, match the local user, and serve the same bytes
        // under the domain's cms url.
        shadowOf(info).receiveResult(toPicker, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        awaitToast(info.getString(R.string.submit_ok));
        String path = stored("1001", "header_image_url");
        assertTrue(path, path.endsWith(".jpg"));
        assertEquals(path, ProcessUtil.getUser(app()).getHeader_image_url());
        try (InputStream in = new URL(ProcessUtil.getUser(app()).getDomain().getCms_url() + path).openStream()) {
            assertArrayEquals(photo, readAll(in));
        }
    }

    /**
     * Copies the stream in 4096-byte chunks until read returns 0 or -1 and returns every byte
     * read.
     */
    private static byte[] readAll(InputStream in) throws java.io.IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    // ---- 4. password ----

    private static void changePassword(PasswordModifyActivity page, String old, String new1, String new2) {
        // Fills the old, new and confirm fields, then taps submit; the caller checks the resulting
        // toast.
        type(page, R.id.et_old_pwd, old);
        type(page, R.id.et_new_pwd, new1);
        type(page, R.id.et_new_pwd_confirm, new2);
        click(page, R.id.submit);
    }

    @Test
    public void passwordIsChangedAfterItsChecksAndAForgottenOneIsResetWithAnSmsCode() {
        PasswordModifyActivity change = open(meTab("teacher1"), R.id.change_password_layout);
        assertEquals("修改密码", text(change, R.id.title));
        assertEquals("我", text(change, R.id.back_label));
        // A wrong old password, a mismatched confirmation and a new password the app rejects
        // ("xy!") each raise their own toast at once, without waiting. Only the fourth call
        // reaches the server.
        changePassword(change, "abc124", "xyz789", "xyz789");
        assertEquals(change.getString(R.string.pwd), AppRunner.latestToast());
        changePassword(change, "abc123", "xyz789", "xyz780");
        assertEquals(change.getString(R.string.errorinfo_pwd_confirm), AppRunner.latestToast());
        changePassword(change, "abc123", "xy!", "xy!");
        assertEquals(change.getString(R.string.errorinfo_pwd_error), AppRunner.latestToast());
        changePassword(change, "abc123", "xyz789", "xyz789");
        awaitToast(change.getString(R.string.pwd_modify_ok));
        assertTrue(change.isFinishing());
        // The server keeps the MD5 of the new password, and signing in with it succeeds.
        assertEquals(Store.md5("xyz789"), stored("1001", "password_md5"));
        LoginActivity withNew = SignInSupport.typeAndSubmit("teacher1", "xyz789");
        await(withNew::isFinishing);

        // The forgotten-password flow starts from the login screen. The code the stub issued for
        // the mobile number is read from its sms_codes table, and appending 0 makes a wrong code
        // that the reset refuses.
        PasswordRetakeActivity reset = open(AppRunner.launch(LoginActivity.class), R.id.tv_pw_retake);
        type(reset, R.id.et_old_pwd, "13800000002");
        click(reset, R.id.btn_auth_code);
        awaitToast(reset.getString(R.string.authcode_ok));
        String code = Store.str(store().find("sms_codes", "mobile", "13800000002"), "code");
        type(reset, R.id.et_auth_code, code + "0");
        type(reset, R.id.et_new_pwd, "new456");
        type(reset, R.id.et_new_pwd_confirm, "new456");
        click(reset, R.id.submit);
        awaitToast(reset.getString(R.string.errorinfo_retake_fail));
        type(reset, R.id.et_auth_code, code);
        click(reset, R.id.submit);
        awaitToast(reset.getString(R.string.pwd_modify_ok));
        // The reset lands on the account owning that mobile number, user 1002.
        assertEquals(Store.md5("new456"), stored("1002", "password_md5"));
    }

    @Test
    public void supportScreenAsksBeforeCallingOrOpeningQq() {
        AppRunner.server();
        PdFindBackActivity help = open(AppRunner.launch(LoginActivity.class), R.id.find_password);
        // Tapping the phone icon starts nothing until the dialog is confirmed. Confirming then
        // starts a dial intent with the support number from resources.
        click(help, R.id.iv_phone);
        assertNull(AppRunner.nextStarted());
        answerLatestDialog(DialogInterface.BUTTON_POSITIVE);
        Intent dial = AppRunner.nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + help.getString(R.string.kf_num), dial.getDataString());

        // The negative button dismisses without starting anything, while the positive one starts
        // an intent whose data uses the mqqwpa scheme.
        click(help, R.id.iv_qq);
        answerLatestDialog(DialogInterface.BUTTON_NEGATIVE);
        assertNull(AppRunner.nextStarted());
        click(help, R.id.iv_qq);
        answerLatestDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals("mqqwpa", AppRunner.nextStarted().getData().getScheme());
    }

    // ---- 5. linked accounts ----

    @Test
    public void switchingToALinkedAccountOpensThatAccountsHub() throws Exception {
        AppRunner.server();
        // Signing in by mobile number for an account with linked accounts shows a popup.
        // Confirming it signs in as user 1001.
        LoginActivity login = SignInSupport.typeAndSubmit("13800000001", SignInSupport.PASSWORD);
        await(() -> shadowOf(app()).getLatestPopupWindow() != null);
        PopupWindow accounts = shadowOf(app()).getLatestPopupWindow();
        accounts.getContentView().findViewById(R.id.btn_confirm).performClick();
        await(login::isFinishing);
        Activity next = AppRunner.follow();
        // A first sign-in may pass through the guide screen, which finishGuide steps through to
        // the main screen.
        if (next instanceof NavigateActivity) {
            next = SignInSupport.finishGuide((NavigateActivity) next);
        }
        assertEquals("1001", ProcessUtil.getUser(app()).getUserId());
        SettingActivity me = SignInSupport.openTab((MainActivity) next, R.id.main_tab_setting);
        SettingMoreActivity more = open(me, R.id.settings_layout);

        assertEquals(View.VISIBLE, more.findViewById(R.id.switch_account_layout).getVisibility());
        // The linked accounts are cached as JSON under a preference key ending in the mobile
        // number. The wheel index of parent2 is looked up in that list, since the test does not
        // assume its order.
        List<Friend> linked = GsonUtil.fromJson(PreferencesUtils.getString(app(), "relation_account_info13800000001", ""),
                new TypeToken<List<Friend>>() {});
        int parent2 = "parent2".equals(linked.get(0).getRegisterName()) ? 0 : 1;
        click(more, R.id.switch_account_layout);
        View pop = shadowOf(app()).getLatestPopupWindow().getContentView();
        ((WheelView) pop.findViewById(R.id.wheel)).setCurrentItem(parent2);
        pop.findViewById(R.id.btn_confirm).performClick();
        Intent toSwitch = AppRunner.nextStarted();
        Friend chosen = (Friend) toSwitch.getSerializableExtra("swith_role");
        assertEquals("parent2", chosen.getRegisterName());

        // Changing user 1005's server password makes the switch's sign-in fail. The switch screen
        // and the settings screen finish, and sign-in opens with the error and user name, while
        // the current user stays 1001.
        String parent2Password = stored("1005", "password_md5");
        store().userById("1005").addProperty("password_md5", Store.md5("other9"));
        // The intent is parcelled, so the Friend extra arrives serialized; the same intent is
        // launched again after the password is restored.
        RoleSwitchActivity refused = AppRunner.launch(parcelled(toSwitch));
        await(refused::isFinishing);
        assertTrue(more.isFinishing());
        Intent toSignIn = AppRunner.nextStarted();
        assertEquals(SignInActivity.class.getName(), toSignIn.getComponent().getClassName());
        assertEquals("用户名或密码错误", toSignIn.getStringExtra("error_msg"));
        assertEquals("parent2", toSignIn.getStringExtra("user_name"));
        assertEquals("1001", ProcessUtil.getUser(app()).getUserId());

        store().userById("1005").addProperty("password_md5", parent2Password);
        RoleSwitchActivity switching = AppRunner.launch(parcelled(toSwitch));
        await(switching::isFinishing);
        assertEquals("1005", ProcessUtil.getUser(app()).getUserId());
        Activity hub = AppRunner.follow();
        if (hub instanceof NavigateActivity) {
            hub = SignInSupport.finishGuide((NavigateActivity) hub);
        }
        SettingActivity parentMe = SignInSupport.openTab((MainActivity) hub, R.id.main_tab_setting);
        assertEquals("王芳", text(parentMe, R.id.name));
        assertEquals("家长", text(parentMe, R.id.tel));
        ListView contacts = ((FriendsActivity) SignInSupport.openTab((MainActivity) hub, R.id.main_tab_contact)).getListView();
        // This wait is expected to time out: for 3 s the new account's contact list must never
        // hold more than one row.
        assertFalse("teacher1's contacts shown", AppRunner.waitFor(() -> contacts.getAdapter().getCount() > 1, 3000));
    }

    // ---- 6. logout ----

    @Test
    public void logoutReturnsToSignInAndTheNextLaunchDoesNotSignInByItself() {
        MainActivity main = SignInSupport.signIn("teacher1");
        SettingMoreActivity more = open(SignInSupport.openTab(main, R.id.main_tab_setting), R.id.settings_layout);
        // With no linked accounts the switch row stays hidden.
        assertEquals(View.GONE, more.findViewById(R.id.switch_account_layout).getVisibility());
        // A session row for user 1001 exists before logout and must disappear after it. The check
        // polls because the server call is asynchronous.
        assertFalse(store().findAll("sessions", "user_id", "1001").isEmpty());
        click(more, R.id.logout_layout);
        answerLatestDialog(DialogInterface.BUTTON_POSITIVE);
        await(more::isFinishing);
        assertEquals(LoginActivity.class.getName(), startedClass());
        assertTrue(main.isFinishing());
        assertNull(ProcessUtil.getUser(app()));
        await(() -> store().findAll("sessions", "user_id", "1001").isEmpty());

        // A fresh launcher start must land on the login screen without the autologin extra and
        // with an empty user name. It must also stay open for 1500 ms, so no sign-in happens by
        // itself.
        Activity next = launchFromLauncher();
        assertTrue(next instanceof LoginActivity);
        assertNull(next.getIntent().getStringExtra("autologin"));
        assertEquals("", text(next, R.id.et_username));
        assertFalse(AppRunner.waitFor(next::isFinishing, 1500));
    }

    // ---- 7. about and version ----

    @Test
    public void aboutShowsTheVersionAndIntroductionAndANewerVersionIsDownloadedForInstall() {
        SettingMoreActivity more = open(meTab("teacher1"), R.id.settings_layout);
        AboutActivity about = open(more, R.id.about_layout);
        // The installed version shows as 1.0, and the newversion marker turns visible after the
        // server reports version 1.1.
        assertEquals("1.0", text(about, R.id.banbentv));
        await(() -> about.findViewById(R.id.newversion).getVisibility() == View.VISIBLE);
        click(about, R.id.gongnengjianshao_layout);
        assertEquals("file:///android_asset/web/about.html", AppRunner.nextStarted().getStringExtra("url"));

        click(about, R.id.xinbangengxin_layout);
        // A one-element array lets the lambda keep the intent it polled, since locals captured by
        // a lambda must be effectively final.
        Intent[] next = new Intent[1];
        await(() -> (next[0] = AppRunner.nextStarted()) != null);
        VersionUpdateDetailActivity detail = AppRunner.launch(parcelled(next[0]));
        assertEquals("已有新版本：1.1", text(detail, R.id.version_tip));
        assertEquals("新版更新", text(detail, R.id.title));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.button_lijigengxin).getVisibility());

        // Once the stub's first versions row has version_id 1, the next check reports no newer
        // version and hides the update button.
        store().table("versions").get(0).addProperty("version_id", 1);
        click(open(more, R.id.about_layout), R.id.xinbangengxin_layout);
        await(() -> (next[0] = AppRunner.nextStarted()) != null);
        VersionUpdateDetailActivity current = AppRunner.launch(parcelled(next[0]));
        assertEquals("暂无新版本，当前版本:1.0", text(current, R.id.version_tip));
        assertEquals(View.GONE, current.findViewById(R.id.button_lijigengxin).getVisibility());

        // The first detail screen, still holding the 1.1 information, downloads the package. When
        // its button reads the completed text, an install intent with the APK mime type points at
        // a non-empty file.
        click(detail, R.id.button_lijigengxin);
        await(() -> "下载完成".equals(text(detail, R.id.button_lijigengxin)));
        Intent install = AppRunner.nextStarted();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(new File(install.getData().getPath()).length() > 0);
    }

    // ---- 8. cache ----

    @Test
    public void cacheSizeIsShownAndClearedAndDownloadedFilesAreSelectedAndDeleted() throws Exception {
        SettingActivity me = meTab("teacher1");
        // A 3000-byte file in the image loader's disk cache makes the shown size non-zero, and
        // clearing must bring it back to "0B".
        File images = ImageLoader.getInstance().getDiskCache().getDirectory();
        images.mkdirs();
        Files.write(new File(images, "cached-image").toPath(), new byte[3000]);
        SettingMoreActivity more = open(me, R.id.settings_layout);
        await(() -> !"0B".equals(text(more, R.id.tv_folder_size)) && !text(more, R.id.tv_folder_size).isEmpty());
        click(more, R.id.clear_cache_layout);
        answerLatestDialog(DialogInterface.BUTTON_POSITIVE);
        await(() -> "0B".equals(text(more, R.id.tv_folder_size)));

        // The resources folder is emptied first, so the screen lists exactly the two files written
        // here, of 2048 and 1024 bytes.
        File dir = new File(Constants.CACHE_DIR + "/rrtong/resources/");
        dir.mkdirs();
        for (File old : dir.listFiles()) {
            old.delete();
        }
        File pdf = new File(dir, "a.pdf");
        File mp3 = new File(dir, "b.mp3");
        Files.write(pdf.toPath(), new byte[2048]);
        Files.write(mp3.toPath(), new byte[1024]);
        CacheManagerActivity files = open(more, R.id.cache_manager_layout);
        ListView list = (ListView) files.findViewById(R.id.list_view);
        await(() -> list.getAdapter() != null);
        FileItemAdapter adapter = (FileItemAdapter) list.getAdapter();
        assertEquals(2, adapter.getCount());

        // Selecting row 0, the 2048-byte file, shows 2.00KB (2048/1024). Deleting it leaves one
        // row and removes the file from disk.
        adapter.getView(0, null, list).findViewById(R.id.cb_file_select).performClick();
        assertEquals("选中文件大小：2.00KB", text(files, R.id.selected_size));
        touchDown(files, R.id.button_delete);
        answerLatestDialog(DialogInterface.BUTTON_POSITIVE);
        await(() -> adapter.getCount() == 1);
        assertFalse(pdf.exists());

        // Selecting all and deleting empties the list, shows the nothing view and removes the last
        // file.
        touchDown(files, R.id.button_selectall);
        touchDown(files, R.id.button_delete);
        answerLatestDialog(DialogInterface.BUTTON_POSITIVE);
        await(() -> files.findViewById(R.id.nothing).getVisibility() == View.VISIBLE);
        assertFalse(mp3.exists());
    }

    // ---- 9. reminders and SMS ----

    @Test
    public void reminderSwitchesAreSavedAndHonouredAndTheSmsSwitchIsKeptPerUser() {
        SettingMoreActivity more = open(meTab("teacher1"), R.id.settings_layout);
        RemindSettingActivity remind = open(more, R.id.remind_setting_layout);
        // Turning the ring switch off stores false under push_ring_swith and broadcasts
        // kaiguanstate with oper shengyin and the new value. The test reads the most recent
        // broadcast.
        click(remind, R.id.btn_ring_switch);
        assertFalse(PreferencesUtils.getBoolean(app(), "push_ring_swith", true));
        Intent told = shadowOf(app()).getBroadcastIntents().get(shadowOf(app()).getBroadcastIntents().size() - 1);
        assertEquals("kaiguanstate", told.getAction());
        assertEquals("shengyin", told.getStringExtra("oper"));
        assertFalse(told.getBooleanExtra("shengyin", true));

        // With sound off, the notification for a type-9 message, posted under id 9, must carry
        // only DEFAULT_VIBRATE in its defaults.
        RRTApplication.sNFOldTime = 0;
        Message leave = new Message();
        leave.message_type = 9;
        leave.message_id = "1";
        new NotifiyHelper().showNotification(app(), leave);
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(Notification.DEFAULT_VIBRATE, shadowOf(nm).getNotification(9).defaults);

        // Turning btn_switch off also unchecks and disables the vibration switch and stores false.
        // A reopened screen starts from the saved state, with the ring switch not clickable.
        click(remind, R.id.btn_switch);
        Switch vibration = (Switch) remind.findViewById(R.id.btn_vibration_switch);
        assertFalse(vibration.isChecked());
        assertFalse(vibration.isClickable());
        assertFalse(PreferencesUtils.getBoolean(app(), "push_vibration_swith", true));
        RemindSettingActivity reopened = AppRunner.launch(RemindSettingActivity.class);
        assertFalse(((Switch) reopened.findViewById(R.id.btn_switch)).isChecked());
        assertFalse(reopened.findViewById(R.id.btn_ring_switch).isClickable());

        SMSSettingActivity sms = open(more, R.id.sms_setting_layout);
        // The personalised SMS switch starts off and is saved under a key prefixed with user id
        // 1001, so the value is kept per user. A new screen reads it back as checked.
        assertFalse(((Switch) sms.findViewById(R.id.switch_individuation_sms)).isChecked());
        click(sms, R.id.switch_individuation_sms);
        assertTrue(PreferencesUtils.getBoolean(app(), "1001individuation_sms", false));
        SMSSettingActivity smsAgain = AppRunner.launch(SMSSettingActivity.class);
        assertTrue(((Switch) smsAgain.findViewById(R.id.switch_individuation_sms)).isChecked());
    }
}
