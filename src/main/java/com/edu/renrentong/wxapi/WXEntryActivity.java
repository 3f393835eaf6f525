/*
 * Receives WeChat SDK callbacks for sign-in and share, and turns a successful sign-in into an app
 * login. onCreate and onNewIntent pass the launching intent to the SDK, which calls onResp. For a
 * sign-in, the returned code is exchanged on a worker thread for an openid, which is posted back
 * through the handler and sent to UserApi.otherLogin. The listeners then broadcast the signed-in
 * user, open BundleActivity to link an unbound account, or report the error, while
 * userLocalProcessor stores the user locally. The openid is kept in a field because the bind
 * screen needs it later.
 */
package com.edu.renrentong.wxapi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.edu.renrentong.activity.base.BaseActivity;
import com.edu.renrentong.activity.rrt.BundleActivity;
import com.edu.renrentong.api.ErrorHelper;
import com.edu.renrentong.api.user.UserApi;
import com.edu.renrentong.entity.Friend;
import com.edu.renrentong.entity.User;
import com.edu.renrentong.util.PreferencesUtils;
import com.edu.renrentong.util.ProcessUtil;
import com.google.gson.reflect.TypeToken;
import com.lzy.okhttputils.OkHttpUtils;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.valrivel.common.exception.DBError;
import com.valrivel.common.exception.DataParseError;
import com.valrivel.common.http.listener.LocalProcessor;
import com.valrivel.common.utils.GsonUtil;

import java.util.List;

import org.json.JSONObject;

public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {

    private static final String APP_ID = "YOUR_WECHAT_APP_ID";
    private static final String APP_SECRET = "YOUR_WECHAT_APP_SECRET";

    private IWXAPI api;
    private String result = "";
    private String openID;

    /**
     * Created on the thread that constructs the activity (the main thread), so handleMessage runs
     * there even though getdata posts from a worker thread; message what 0 carries the openid as
     * its obj.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    openID = (String) msg.obj;
                    UserApi.otherLogin(WXEntryActivity.this, "", "", "1", openID, "1", loginListener, signErrorListener, userLocalProcessor);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The app id must be registered before handleIntent, which dispatches the intent's request
        // or response to onReq or onResp of this handler.
        api = WXAPIFactory.createWXAPI(this, APP_ID, false);
        api.registerApp(APP_ID);
        api.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq req) {

    }

    @Override
    public void onResp(BaseResp resp) {
        switch (resp.getType()) {
            // login response
            case 1:
                // Every sign-in outcome except ERR_OK finishes at once; on ERR_OK the activity
                // stays open until the login listeners close it.
                switch (resp.errCode) {
                    case BaseResp.ErrCode.ERR_AUTH_DENIED:
                        result = "授权被拒绝";
                        Toast.makeText(WXEntryActivity.this, result, Toast.LENGTH_SHORT)
                                .show();
                        this.finish();
                        break;
                    case BaseResp.ErrCode.ERR_USER_CANCEL:
                        this.finish();
                        break;
                    case BaseResp.ErrCode.ERR_OK:
                        result = "发送成功";
                        // For a sign-in response the token field holds the authorization code that
                        // getdata trades for an openid.
                        String data = ((SendAuth.Resp) resp).token;
                        getdata(data);
                        break;

                    default:
                        this.finish();
                        break;
                }
                break;
            // share response
            case 2:
                // A share toasts only on success or denial, and every share outcome ends the
                // activity.
                switch (resp.errCode) {
                    case BaseResp.ErrCode.ERR_AUTH_DENIED:
                        result = "授权被拒绝";
                        Toast.makeText(WXEntryActivity.this, result, Toast.LENGTH_SHORT)
                                .show();
                        this.finish();
                        break;
                    case BaseResp.ErrCode.ERR_USER_CANCEL:
                        this.finish();
                        break;
                    case BaseResp.ErrCode.ERR_OK:
                        result = "分享成功";
                        Toast.makeText(WXEntryActivity.this, result, Toast.LENGTH_SHORT)
                                .show();
                        this.finish();
                        break;
                    default:
                        this.finish();
                        break;
                }
                break;
            default:
                break;
        }
    }

    private void getdata(final String data) {
        // The blocking OkHttp execute call runs on a new thread because Android forbids network
        // I/O on the main thread; results come back through the handler or runOnUiThread.
        new Thread() {
            @Override
            public void run() {
                super.run();
                // The code from WeChat is sent with the app id and secret to the access_token
                // endpoint; only the openid field of the JSON reply is used.
                String url = "https://api.weixin.qq.com/sns/oauth2/access_token?" +
                        "appid=" + APP_ID +
                        "&secret=" + APP_SECRET +
                        "&code=" + data + "&grant_type=authorization_code";
                try {
                    okhttp3.Response response = OkHttpUtils.get(url)
                            .connTimeOut(5000)
                            .execute();
                    if (response.isSuccessful()) {
                        String jsonData = response.body().string();
                        JSONObject jsonObject = null;
                        jsonObject = new JSONObject(jsonData);
                        // optString returns an empty string when openid is absent, and that empty
                        // value is still posted on to the login call.
                        String openId1 = jsonObject.optString("openid");
                        Message message = new Message();
                        message.what = 0;
                        message.obj = openId1;
                        handler.sendMessage(message);
                    } else {
                        // An HTTP error status closes the body and toasts, but unlike the
                        // exception path below it does not finish the activity.
                        response.body().close();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(WXEntryActivity.this, "网络繁忙，请稍后...", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(WXEntryActivity.this, "网络繁忙，请稍后...", Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    });
                }
            }
        }.start();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest intent when the activity is reused,
        // before the SDK handles it.
        this.setIntent(intent);
        api.handleIntent(intent, this);
    }

    protected Response.Listener<User> loginListener = new Response.Listener<User>() {
        @Override
        public void onResponse(User user) {
            // The signed-in user goes out as a broadcast that only receivers holding the SIGNED_IN
            // permission receive, then this activity closes.
            Intent intent = new Intent("com.edu.renrentong.activity");
            intent.putExtra("user", user);
            sendBroadcast(intent, "com.edu.renrentong.permission.SIGNED_IN");
            finish();
        }
    };

    protected Response.ErrorListener signErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            // The ErrorHelper text is matched exactly. Only the unbound-account message opens
            // BundleActivity, carrying the openid and other=1, with request code 0 so its result
            // returns to onActivityResult.
            dismissPD();
            String msg = new ErrorHelper().getMessage(getContext(), error);
            if ("第三方账户尚未绑定用户".equals(msg)) {
                Intent intent = new Intent(WXEntryActivity.this, BundleActivity.class);
                intent.putExtra("openID", openID);
                intent.putExtra("other", "1");
                WXEntryActivity.this.startActivityForResult(intent, 0);
            } else {
                showToast(msg);
                finish();
            }
        }
    };

    protected LocalProcessor<User> userLocalProcessor = new LocalProcessor<User>() {
        @Override
        public void save2Local(Context ctx, User response) throws DBError {
            changeRelationPwd(response);
            ProcessUtil.addUser(getContext(), response);
        }

        private void changeRelationPwd(User user) {
            // Relation accounts are stored as a JSON list of Friend under a key built from the
            // user's mobile number; no stored value means nothing to update.
            String jsonStr = PreferencesUtils.getString(getContext(), "relation_account_info" + user.getMobile(), "");
            if (TextUtils.isEmpty(jsonStr)) {
                return;
            }
            TypeToken<List<Friend>> token = new TypeToken<List<Friend>>() {
            };
            List<Friend> list = null;
            try {
                list = GsonUtil.fromJson(jsonStr, token);
            } catch (DataParseError e) {
                e.printStackTrace();
            }
            // A parse failure leaves list null, and a list of zero or one entry is left unchanged,
            // so only lists with two or more accounts are rewritten.
            if (list == null || list.size() <= 1) {
                return;
            }
            for (int i = 0; i < list.size(); i++) {
                Friend friend = list.get(i);
                // The first entry with the same user id gets the new password and moves to the
                // end: with B matching, [A, B, C] becomes [A, C, B]. Returning right after the
                // move stops the loop from reading the changed list.
                if (isCurrentFriend(user, friend)) {
                    friend.setPwd(user.getPassword());
                    list.remove(friend);
                    list.add(friend);
                    PreferencesUtils.putString(getContext(), "relation_account_info" + user.getMobile(), GsonUtil
                            .toJson(list));
                    return;
                }
            }
        }
    };

    private boolean isCurrentFriend(User user, Friend friend) {
        // False for a null user; otherwise the two user ids are compared with equals.
        return user != null && friend.getUserId().equals(user.getUserId());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result 100 from the bind screen carries the user in its data and is broadcast the same
        // way as in loginListener; 99 just closes; any other code leaves this activity open.
        if (resultCode == 100) {
            Intent intent = new Intent("com.edu.renrentong.activity");
            intent.putExtra("user", data.getSerializableExtra("user"));
            sendBroadcast(intent, "com.edu.renrentong.permission.SIGNED_IN");
            finish();
        }
        if (resultCode == 99) {
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
