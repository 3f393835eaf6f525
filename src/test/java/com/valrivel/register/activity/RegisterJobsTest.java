/*
 * Drives the sign-up screens under Robolectric against a stub back end from AppRunner, one job per
 * test. Helpers chain the screens: started waits for the next started intent, checks its class and
 * launches it, so each step must be triggered by the click before it. toast, dialogWith and
 * waitRows poll for up to 10 s through AppRunner.waitFor. Results are checked on the screens, in
 * the stub's store and in the requests the stub recorded, which sent returns per path. setUp
 * resets the static fields the screens read.
 */
package com.valrivel.register.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.edu.renrentong.AppRunner;
import com.edu.renrentong.R;
import com.edu.renrentong.SignInSupport;
import com.edu.renrentong.activity.MainActivity;
import com.edu.renrentong.activity.NavigateActivity;
import com.edu.renrentong.activity.SignInActivity;
import com.edu.renrentong.config.PERMISSIONS;
import com.edu.renrentong.config.PreKey;
import com.edu.renrentong.util.PreferencesUtils;
import com.edu.renrentong.util.ProcessUtil;
import com.edu.renrentong.view.SchoolFragment;
import com.valrivel.register.adapter.SchoolAdapter;
import com.valrivel.register.business.ScanServcie;
import com.valrivel.register.entity.GradeInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import backend.Req;
import backend.Store;
import backend.StubServer;

/** Sign-up: type and region, card serial, account and SMS code, city to class, review and register. */
@RunWith(RobolectricTestRunner.class)
public class RegisterJobsTest {

    /**
     * A new stub for each test; its store is edited and inspected, and its request log is read.
     */
    private StubServer server;

    @Before
    public void setUp() {
        server = AppRunner.server();
        // process-wide state a new process would not have
        SignInActivity.domainList = null;
        SchoolAdapter.lastSchool = null;
    }

    // ---- steps ----

    @SuppressWarnings("unchecked")
    private static <T extends Activity> T started(Class<T> cls) {
        // A one-element array lets the lambda keep the intent it polled. The check fails if
        // nothing starts within 10 s, if the intent has no explicit component, or if it names
        // another class. Otherwise the screen is launched and returned cast to T.
        final Intent[] next = new Intent[1];
        assertTrue("no screen started, wanted " + cls.getSimpleName(),
                AppRunner.waitFor(() -> (next[0] = AppRunner.nextStarted()) != null, 10000));
        assertNotNull("started " + next[0], next[0].getComponent());
        assertEquals(cls.getName(), next[0].getComponent().getClassName());
        return (T) AppRunner.launch(next[0]);
    }

    private static void toast(String text) {
        // Waits first and asserts after, so a timeout fails by showing the toast that did appear.
        AppRunner.waitFor(() -> text.equals(AppRunner.latestToast()), 10000);
        assertEquals(text, AppRunner.latestToast());
    }

    /** The text of the shown dialog that has this text view, once there is one. */
    private static Dialog dialogWith(int textId) {
        assertTrue("no dialog with that text", AppRunner.waitFor(() -> AppRunner.latestDialog() != null
                && AppRunner.latestDialog().isShowing() && AppRunner.latestDialog().findViewById(textId) != null, 10000));
        return AppRunner.latestDialog();
    }

    private static void set(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void next(Activity a) {
        // btn_right is the forward button that every sign-up screen here uses.
        a.findViewById(R.id.btn_right).performClick();
    }

    private static void pick(ListView list, int position) {
        // Builds the row view through the adapter and passes the position as the item id as well.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private static void waitRows(AdapterView<?> list) {
        assertTrue("list stayed empty", AppRunner.waitFor(
                () -> list.getAdapter() != null && list.getAdapter().getCount() > 0, 10000));
    }

    /** SignInActivity's register link, then the business row. */
    private static ChoseAreaActivity chooseBusiness(int rowId) {
        // The register link opens the business chooser, whose row click opens the area screen.
        SignInActivity signIn = AppRunner.launch(SignInActivity.class);
        signIn.findViewById(R.id.register).performClick();
        ChoseBusinessActivity business = started(ChoseBusinessActivity.class);
        business.findViewById(rowId).performClick();
        ChoseAreaActivity area = started(ChoseAreaActivity.class);
        // the user has allowed the camera (and the pictures it reads) before
        shadowOf(area).grantPermissions(PERMISSIONS.CAMERA);
        return area;
    }

    /** Picks the first region and goes on. */
    private static void pickRegionAndGoOn(ChoseAreaActivity area) {
        // The region grid loads asynchronously, so its rows are awaited before the first one is
        // clicked.
        android.widget.GridView grid = (android.widget.GridView) area.findViewById(R.id.gridViewMember);
        waitRows(grid);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        next(area);
    }

    /**
     * Goes through region and serial entry by typing the serial and pressing next.
     */
    private static AcountInfoActivity throughCard(int rowId, String sn) {
        ChoseAreaActivity area = chooseBusiness(rowId);
        pickRegionAndGoOn(area);
        ScanActivity scan = started(ScanActivity.class);
        set(scan, R.id.sn, sn);
        next(scan);
        return started(AcountInfoActivity.class);
    }

    /** A type-1 sign-up up to the city screen. */
    private static SelectCityActivity toCity(String sn, String pupilMobile, String parentMobile) {
        // The card-type row needs the pupil's mobile as well as the parent's, which is why both
        // are filled here.
        AcountInfoActivity info = throughCard(R.id.dianzixushengzhengzhuce, sn);
        set(info, R.id.studentmobile, pupilMobile);
        set(info, R.id.studentrealname, "李小华");
        set(info, R.id.parentmobile1, parentMobile);
        next(info);
        return started(SelectCityActivity.class);
    }

    /** City (the first, with districts), its first district, the first school, the first class. */
    private static ShowAllInputInfoActivity cityToClass(SelectCityActivity city) {
        // Only the district list is awaited and picked; no city is clicked first.
        ListView districts = (ListView) city.findViewById(R.id.lv_child);
        waitRows(districts);
        pick(districts, 0);
        next(city);
        SelectSchoolActivity school = started(SelectSchoolActivity.class);
        pick(schoolList(school), 0);
        next(school);
        SelectClassActivity cls = started(SelectClassActivity.class);
        ListView classes = (ListView) cls.findViewById(R.id.lv_child);
        waitRows(classes);
        pick(classes, 0);
        next(cls);
        return started(ShowAllInputInfoActivity.class);
    }

    /** The list of the first stage page once all stages have answered. */
    private static ListView schoolList(SelectSchoolActivity act) {
        final ListView[] list = new ListView[1];
        // Polls the fragments until a SchoolFragment has a view and a non-empty schoolInfos, and
        // returns that fragment's list.
        assertTrue("no school page", AppRunner.waitFor(() -> {
            for (Fragment f : act.getSupportFragmentManager().getFragments()) {
                if (f instanceof SchoolFragment && f.getView() != null
                        && ((SchoolFragment) f).schoolInfos != null && !((SchoolFragment) f).schoolInfos.isEmpty()) {
                    list[0] = ((SchoolFragment) f).getListView();
                    return true;
                }
            }
            return false;
        }, 10000));
        return list[0];
    }

    private List<Req> sent(String path) {
        return server.requests(path);
    }

    // ---- jobs ----

    @Test
    public void typeAndRegion_regionMustGrantTheType() {
        // Pressing next before picking a region only shows a toast, and the screen stays.
        ChoseAreaActivity area = chooseBusiness(R.id.pingantongzhuce);
        next(area);
        assertEquals(area.getString(R.string.registerchoseareaisnulltip), AppRunner.latestToast());

        // With the stub's grant row for reg type 3 removed, the region chosen for this row is
        // refused with a dialog and no further screen starts.
        server.store().delete("reg_grants", "reg_type", "3");
        pickRegionAndGoOn(area);
        assertEquals("当前地区暂未开通此注册业务",
                ((TextView) dialogWith(R.id.showinfo).findViewById(R.id.showinfo)).getText().toString());
        assertNull(AppRunner.nextStarted());

        // another type; the region chosen before is kept and preselected
        ChoseAreaActivity again = chooseBusiness(R.id.renrentongzhuce);
        // Next works without picking a region because the earlier choice is preselected. The last
        // grant check carries regType "2".
        next(again);
        started(AcountInfoActivity.class);
        List<Req> grants = sent("/api/register/getRegGrant");
        assertEquals("2", grants.get(grants.size() - 1).param("regType"));
    }

    @Test
    public void cardSerial_typedAndCheckedByTheServer() {
        ChoseAreaActivity area = chooseBusiness(R.id.dianzixushengzhengzhuce);
        pickRegionAndGoOn(area);
        ScanActivity scan = started(ScanActivity.class);

        // The checks run in order: an empty serial gets a local toast, then an unknown serial and
        // a serial already registered get server toasts, and none of them moves on.
        next(scan);
        assertEquals(scan.getString(R.string.registersnisnulltip), AppRunner.latestToast());
        set(scan, R.id.sn, "NOPE-1");
        next(scan);
        toast("序列号不存在，请核对后重新输入");
        set(scan, R.id.sn, "SN20240003");
        next(scan);
        toast("该卡已注册");
        assertNull(AppRunner.nextStarted());

        set(scan, R.id.sn, "SN20240001");
        next(scan);
        started(AcountInfoActivity.class);
        // After a valid serial, ScanServcie keeps the stub's card record, whose card_id differs
        // from the serial.
        assertEquals("C20240001", ScanServcie.getInstance().getSninfo(scan).card_id);
    }

    @Test
    public void cardSerial_scannedByTheCamera() throws Exception {
        ChoseAreaActivity area = chooseBusiness(R.id.dianzixushengzhengzhuce);
        pickRegionAndGoOn(area);
        ScanActivity scan = started(ScanActivity.class);
        // A decoded QR code fills the serial field and moves on without a press of next.
        AppRunner.showQrCode(scan, "SN20240001");

        started(AcountInfoActivity.class);
        assertEquals("SN20240001", ((EditText) scan.findViewById(R.id.sn)).getText().toString());
        assertEquals("C20240001", ScanServcie.getInstance().getSninfo(scan).card_id);
    }

    @Test
    public void accountInfo_smsCodeCountdownAndServerCheck() {
        ChoseAreaActivity area = chooseBusiness(R.id.renrentongzhuce);
        pickRegionAndGoOn(area);
        AcountInfoActivity info = started(AcountInfoActivity.class);
        Button getCode = (Button) info.findViewById(R.id.btn_mobile_validation);

        getCode.performClick();
        // The code request needs a parent mobile first.
        assertEquals(info.getString(R.string.empty_mobile), AppRunner.latestToast());

        set(info, R.id.parentmobile1, "13900000021");
        getCode.performClick();
        toast("验证码已发送，请注意查收短信");
        // After sending, the button is disabled and counts down from 60; one second of idle time
        // makes it 59.
        assertEquals("60秒后重新获取", getCode.getText().toString());
        assertFalse(getCode.isEnabled());
        AppRunner.idle(1000);
        assertEquals("59秒后重新获取", getCode.getText().toString());
        // The code the stub sent is read back from its store; it has six characters.
        String code = Store.str(server.store().find("sms_codes", "mobile", "13900000021"), "code");
        assertEquals(6, code.length());

        // The checks run in order: the name first, then a missing code (local), then a wrong code,
        // which the server rejects with a toast.
        next(info);
        assertEquals(info.getString(R.string.registerinputstudentrealnameerrortip), AppRunner.latestToast());
        set(info, R.id.studentrealname, "张小明");
        next(info);
        assertEquals(info.getString(R.string.invalid_msg_code), AppRunner.latestToast());
        set(info, R.id.et_mobile_validation, "x" + code);
        next(info);
        toast("短信验证码错误");
        set(info, R.id.et_mobile_validation, code);
        next(info);
        started(SelectCityActivity.class);
    }

    @Test
    public void cardTypes_needPupilMobileAndDistinctMobiles() {
        AcountInfoActivity info = throughCard(R.id.dianzixushengzhengzhuce, "SN20240001");
        set(info, R.id.studentrealname, "李小华");
        // The checks run in order: pupil mobile, then parent mobile, then a parent mobile equal to
        // the pupil's or to the other parent's. Each stops on a toast with no new screen.
        next(info);
        assertEquals(info.getString(R.string.registerinputstudentmobileisnulltip), AppRunner.latestToast());
        set(info, R.id.studentmobile, "13900000031");
        next(info);
        assertEquals(info.getString(R.string.registerinputmobileisnulltip), AppRunner.latestToast());
        set(info, R.id.parentmobile1, "13900000031");
        next(info);
        assertEquals(info.getString(R.string.regist_repeated_mobile), AppRunner.latestToast());
        set(info, R.id.parentmobile1, "13900000032");
        set(info, R.id.parentmobile2, "13900000032");
        next(info);
        assertEquals(info.getString(R.string.regist_repeated_mobile), AppRunner.latestToast());
        assertNull(AppRunner.nextStarted());

        set(info, R.id.parentmobile2, "");
        next(info);
        started(SelectCityActivity.class);
        Req check = sent("/api/register/checkMobile").get(0);
        assertEquals("SN20240001", check.param("pat_code"));
        assertEquals("1", check.param("verify_type"));
    }

    @Test
    public void cityDistrictSchoolAndClass() {
        SelectCityActivity city = toCity("SN20240001", "13900000041", "13900000042");
        ListView cities = (ListView) city.findViewById(R.id.lv_parent);
        ListView districts = (ListView) city.findViewById(R.id.lv_child);
        waitRows(cities);
        waitRows(districts);
        // The stub offers two cities, and a district must be picked before next works.
        assertEquals(2, cities.getAdapter().getCount());
        next(city);
        assertEquals("请选择地区", AppRunner.latestToast());
        pick(districts, 0);
        next(city);
        SelectSchoolActivity school = started(SelectSchoolActivity.class);
        // The picked district's id is handed to the school screen as areaId.
        assertEquals("410102", school.getIntent().getStringExtra("areaId"));

        ListView schools = schoolList(school);
        next(school);
        assertEquals("请选择学校", AppRunner.latestToast());
        pick(schools, 0);
        next(school);
        SelectClassActivity cls = started(SelectClassActivity.class);
        assertEquals("5001", cls.getIntent().getStringExtra("school_id"));
        for (Req r : sent("/api/register/querySchool")) {
            assertEquals("410102", r.param("area_id"));
        }
        // querySchool is called three times, every time with the same area_id, and the first
        // school's id "5001" is passed on to the class screen.
        assertEquals(3, sent("/api/register/querySchool").size());

        ListView classes = (ListView) cls.findViewById(R.id.lv_child);
        waitRows(classes);
        next(cls);
        assertEquals("请选择班级", AppRunner.latestToast());
        pick(classes, 0);
        next(cls);
        started(ShowAllInputInfoActivity.class);
        // The chosen class and its grade are stored in preferences for the review screen to show.
        GradeInfo.ClassInfo chosen = (GradeInfo.ClassInfo) PreferencesUtils.getObject(cls, PreKey.REGIST_CLASS);
        assertEquals("01", chosen.classCode);
        assertEquals("一年级", ((GradeInfo) PreferencesUtils.getObject(cls, PreKey.REGIST_GRADE)).gradeName);
    }

    @Test
    public void reviewAndRegister_thenSignsInByItselfToTheHub() {
        ShowAllInputInfoActivity review = cityToClass(toCity("SN20240002", "13900000051", "13900000052"));

        ListView rows = (ListView) review.findViewById(R.id.gridViewMember);
        List<String> shown = new ArrayList<String>();
        // Each review row is a label and a value, joined here to match the expected text.
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            String[] row = (String[]) rows.getAdapter().getItem(i);
            shown.add(row[0] + row[1]);
        }
        assertTrue(shown.toString(), shown.contains("业务类型:电子学生证"));
        assertTrue(shown.toString(), shown.contains("学生名称:李小华"));
        assertTrue(shown.toString(), shown.contains("学校名称:实验小学"));
        assertTrue(shown.toString(), shown.contains("班级:一年级1班"));

        next(review);
        Dialog done = dialogWith(R.id.lijidenglu);
        // The success dialog names the parent mobile 13900000052, and the stub's card now carries
        // a student id.
        assertTrue(((TextView) done.findViewById(R.id.showinfo)).getText().toString().contains("13900000052"));
        assertFalse(Store.str(server.store().find("cards", "sn", "SN20240002"), "student_id").isEmpty());

        done.findViewById(R.id.lijidenglu).performClick();
        assertTrue(review.isFinishing());
        assertNull(ScanServcie.getInstance().getSninfo(review));
        SignInActivity signIn = started(SignInActivity.class);
        // The password handed to sign-in is the last six digits of the parent mobile: 13900000052
        // gives "000052".
        assertEquals("000052", signIn.getIntent().getStringExtra("user_password"));
        assertTrue("auto sign-in did not leave SignInActivity", AppRunner.waitFor(signIn::isFinishing, 10000));
        Activity next = AppRunner.follow();
        // A guide screen may come before the main screen; it is finished through SignInSupport if
        // it shows.
        if (next instanceof NavigateActivity) {
            next = SignInSupport.finishGuide((NavigateActivity) next);
        }
        assertTrue(next instanceof MainActivity);
        // The signed-in account is the parent's mobile, and the stub now holds a child with the
        // pupil's mobile.
        assertEquals("13900000052", ProcessUtil.getUser(next).getMobile());
        assertNotNull(server.store().find("children", "mobile", "13900000051"));
    }
}
