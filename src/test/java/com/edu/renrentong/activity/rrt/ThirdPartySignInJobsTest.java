/*
 * Covers the login screen's QQ and WeChat buttons and BundleActivity, which binds a third-party
 * open id to an existing account. region fetches the domain list through UserApi.getDDNS. bind
 * launches BundleActivity with that domain, an open id and typed credentials, then presses submit.
 * The binding test checks the toasts for empty and wrong credentials, the result code and user of
 * a successful bind, and the confirm dialog that replaces an account's earlier binding.
 */
package com.edu.renrentong.activity.rrt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.android.volley.Response;
import com.edu.renrentong.AppRunner;
import com.edu.renrentong.R;
import com.edu.renrentong.api.user.UserApi;
import com.edu.renrentong.entity.Domain;
import com.edu.renrentong.entity.User;
import com.valrivel.register.business.AreaServcie;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import backend.Store;
import backend.StubServer;

/** Sign-in with QQ or WeChat, and binding a third-party id to an account. */
@RunWith(RobolectricTestRunner.class)
public class ThirdPartySignInJobsTest {

    @Test
    public void qqAndWeChatStandInsReachTheirBranches() {
        AppRunner.server();
        LoginActivity login = AppRunner.launch(LoginActivity.class);
        login.findViewById(R.id.qq_login).performClick();
        assertEquals("登录失败", AppRunner.latestToast());
        login.findViewById(R.id.wx_login).performClick();
        assertEquals("您还未安装微信客户端", AppRunner.latestToast());
        // Neither button starts another screen, and the login screen stays open.
        assertNull(AppRunner.nextStarted());
        assertFalse(login.isFinishing());
    }

    /** The region list, as LoginActivity gets it before it opens the binding screen. */
    private static Domain region() {
        final Domain[] d = new Domain[1];
        UserApi.getDDNS(RuntimeEnvironment.getApplication(), new Response.Listener<List<Domain>>() {
            @Override
            public void onResponse(List<Domain> response) {
                // Only the first domain is kept, and no error listener is given.
                d[0] = response.get(0);
            }
        }, null);
        // getDDNS answers asynchronously, so the holder array is polled.
        assertTrue(AppRunner.waitFor(() -> d[0] != null, 10000));
        return d[0];
    }

    private static BundleActivity bind(Domain domain, String openId, String login, String password) {
        // The domain goes under the key doamin, with other set to "2".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BundleActivity.class)
                .putExtra("openID", openId).putExtra("doamin", domain).putExtra("other", "2");
        BundleActivity page = AppRunner.launch(intent);
        ((EditText) page.findViewById(R.id.et_bundleName)).setText(login);
        ((EditText) page.findViewById(R.id.et_password)).setText(password);
        page.findViewById(R.id.submit).performClick();
        return page;
    }

    @Test
    public void bindingAThirdPartyIdToAnAccount_replacingAnEarlierOne() {
        StubServer server = AppRunner.server();
        Domain domain = region();
        // The fetched domain is saved before any bind is tried.
        AreaServcie.getInstance().saveDomain(RuntimeEnvironment.getApplication(), domain);

        BundleActivity empty = bind(domain, "qq-1", "", "");
        // Empty fields are refused at once with a toast, with no wait.
        assertEquals("请输入绑定账号", AppRunner.latestToast());
        assertFalse(empty.isFinishing());

        BundleActivity wrong = bind(domain, "qq-1", "teacher1", "nope99");
        // The wrong password is reported asynchronously, and the assertEquals that follows fails
        // if the toast never came.
        AppRunner.waitFor(() -> "用户名或密码错误".equals(AppRunner.latestToast()), 10000);
        assertEquals("用户名或密码错误", AppRunner.latestToast());
        assertFalse(wrong.isFinishing());

        BundleActivity first = bind(domain, "qq-1", "teacher1", "abc123");
        assertTrue(AppRunner.waitFor(first::isFinishing, 10000));
        // A successful bind finishes with result code 100 and the User with id 1001 in the user
        // extra, and the store now maps qq-1 to 1001.
        assertEquals(100, shadowOf(first).getResultCode());
        User user = (User) shadowOf(first).getResultIntent().getSerializableExtra("user");
        assertEquals("1001", user.getUserId());
        assertEquals("1001", Store.str(server.store().find("bindings", "open_id", "qq-1"), "user_id"));

        BundleActivity second = bind(domain, "qq-2", "teacher1", "abc123");
        // teacher1 is already bound to qq-1, so binding qq-2 shows a dialog asking whether to
        // replace it, and the screen waits on it.
        assertTrue(AppRunner.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing(), 10000));
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("用户已绑定其他第三方账户,是否取代", shadowOf(ask).getMessage().toString());
        assertFalse(second.isFinishing());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppRunner.waitFor(second::isFinishing, 10000));
        assertEquals(100, shadowOf(second).getResultCode());
        // Accepting replaces the binding: qq-1 is removed and qq-2 stored, so the account is left
        // with a single binding.
        assertNull(server.store().find("bindings", "open_id", "qq-1"));
        assertNotNull(server.store().find("bindings", "open_id", "qq-2"));
    }
}
