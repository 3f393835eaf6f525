package com.edu.renrentong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.TabHost;

import com.edu.renrentong.activity.MainActivity;
import com.edu.renrentong.activity.NavigateActivity;
import com.edu.renrentong.activity.rrt.LoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowTabHost;

/** Signs in the way a user does, and opens the hub's tab pages the way its tab host does. */
public final class SignInSupport {

    public static final String PASSWORD = "abc123";

    private SignInSupport() {
    }

    /** Types login and password on LoginActivity and taps Login, once the region list is in. */
    public static LoginActivity typeAndSubmit(String login, String password) {
        LoginActivity login0 = AppRunner.launch(LoginActivity.class);
        AppRunner.waitFor(() -> LoginActivity.domainList != null, 5000);
        ((EditText) login0.findViewById(R.id.et_username)).setText(login);
        ((EditText) login0.findViewById(R.id.et_password)).setText(password);
        login0.findViewById(R.id.submit).performClick();
        return login0;
    }

    /** Signs in on LoginActivity and goes through the first-use guide to the hub. */
    public static MainActivity signIn(String login) {
        AppRunner.server();
        LoginActivity page = typeAndSubmit(login, PASSWORD);
        assertTrue("login did not leave LoginActivity",
                AppRunner.waitFor(page::isFinishing, 10000));
        Activity next = AppRunner.follow();
        if (next instanceof NavigateActivity) {
            next = finishGuide((NavigateActivity) next);
        }
        return (MainActivity) next;
    }

    /** Pages to the guide's last slide, taps its enter button and opens the next screen. */
    public static Activity finishGuide(NavigateActivity guide) {
        ViewPager pager = (ViewPager) guide.findViewById(R.id.vp_navigate);
        pager.setCurrentItem(2, false);
        AppRunner.idle(0);
        guide.findViewById(R.id.btn_enter_now).performClick();
        return AppRunner.follow();
    }

    /** Checks the tab and creates its page with the hub as its parent, as the tab host does. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T openTab(MainActivity main, int checkedId) {
        main.findViewById(checkedId).performClick();
        TabHost tabHost = main.getTabHost();
        assertEquals(String.valueOf(checkedId), tabHost.getCurrentTabTag());
        ShadowTabHost shadowTabHost = shadowOf(tabHost);
        Intent page = ((org.robolectric.shadows.ShadowTabHost.ShadowTabSpec) org.robolectric.shadow.api.Shadow
                .extract(shadowTabHost.getCurrentTabSpec())).getContentAsIntent();
        try {
            Class<T> cls = (Class<T>) Class.forName(page.getComponent().getClassName());
            org.robolectric.android.controller.ActivityController<T> controller = Robolectric.buildActivity(cls, page);
            shadowOf(controller.get()).setParent(main);
            return controller.setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
