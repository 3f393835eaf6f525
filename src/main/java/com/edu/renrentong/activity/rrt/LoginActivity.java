/*
 * Runs the sign-in screen. It loads a list of service domains and points the app's service
 * addresses at the chosen one. It then checks the entered name for linked accounts before logging
 * in: submit goes through checkDDNS, loginByDomain and checkAcount, one match logs in directly and
 * several open a picker. doLogin hands its results to userLocalProcessor, loginListener and
 * signErrorListener. The user field is shared by those listeners, the broadcast receiver and
 * onActivityResult, and several paths end in updateContacts, which opens the next screen and
 * finishes. QQ login, the WXManager hand-off and a broadcast carrying a User are other ways in.
 */
package com.edu.renrentong.activity.rrt;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.edu.renrentong.R;
import com.edu.renrentong.activity.MainActivity;
import com.edu.renrentong.activity.NavigateActivity;
import com.edu.renrentong.activity.ZiYuanWebViewActivity;
import com.edu.renrentong.activity.base.BaseActivity;
import com.edu.renrentong.activity.base.UIHelper;
import com.edu.renrentong.api.ErrorHelper;
import com.edu.renrentong.api.contact.ContactApi;
import com.edu.renrentong.api.user.UserApi;
import com.edu.renrentong.database.DBO;
import com.edu.renrentong.entity.Domain;
import com.edu.renrentong.entity.Friend;
import com.edu.renrentong.entity.User;
import com.edu.renrentong.util.DDNSPop;
import com.edu.renrentong.util.Init;
import com.edu.renrentong.util.LogUtil;
import com.edu.renrentong.util.PreferencesUtils;
import com.edu.renrentong.util.ProcessUtil;
import com.edu.renrentong.util.RelationAcountPop;
import com.edu.renrentong.util.StringUtil;
import com.edu.renrentong.widget.LineEditText;
import com.edu.renrentong.widget.listener.BaseAction;
import com.edu.renrentong.wxapi.WXManager;
import com.google.gson.reflect.TypeToken;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.valrivel.common.exception.DBError;
import com.valrivel.common.exception.DataParseError;
import com.valrivel.common.http.listener.LocalProcessor;
import com.valrivel.common.utils.GsonUtil;
import com.valrivel.register.business.AreaServcie;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements OnClickListener {

    private Context mCtx;
    /**
     * Mirrors the "username_cache" preference. It is read in onCreate and flipped by both the
     * checkbox and its label, and it decides whether onPause stores the typed name.
     */
    private boolean usernameCached = false;
    private boolean passwordShow = false;
    /**
     * Static, so a domain list fetched once is kept for later instances in the same process, and
     * checkDDNS skips the network when it is already filled.
     */
    public static List<Domain> domainList;
    private CheckBox unameKeepIv, passworkShowIv;
    private TextView tvFindPd;
    protected LineEditText unameEditText, pwordEditText;
    protected User user;
    private WXManager wxManager;
    private MyBroadCast broadCast;
    private BaseUiListener baseUiListener;
    private Tencent mTencent;
    /**
     * Set by doComplete from the QQ response so that signErrorListener can pass it to
     * BundleActivity when binding is required.
     */
    private String openID;
    /**
     * The domain in use. routeDoman applies it, and it is stored on the saved user and through
     * AreaServcie.
     */
    private Domain curYuming;
    private DDNSPop ddnsPop;
    private ImageView ivQQ;
    private ImageView ivWX;

    // 保存关联账号列表信息
    private LocalProcessor<List<Friend>> localProccessor = new LocalProcessor<List<Friend>>() {
        @Override
        public void save2Local(Context ctx, List<Friend> response) throws DBError {
            // With more than one linked account, the whole list is saved as JSON under a key built
            // from the first entry's mobile. Exactly one clears that key to an empty string. A
            // null or empty list leaves the stored value unchanged.
            if (response != null && response.size() > 1) {
                PreferencesUtils.putString(getContext(), "relation_account_info" + response.get(0).getMobile(), GsonUtil
                        .toJson(response));
            } else if (response != null && response.size() == 1) {
                PreferencesUtils.putString(getContext(), "relation_account_info" + response.get(0).getMobile(), "");
            }
        }
    };

    private Listener<List<Friend>> checkRelationAcountListener = new Listener<List<Friend>>() {

        @Override
        public void onResponse(List<Friend> response) {
            // Two or more accounts share the entered name, so the user must pick one. With exactly
            // one, its register name is used rather than the typed text. An empty or null list
            // means no such user.
            if (response != null && response.size() > 1) {
                dismissPD();
                showRelationAcount(response);
            } else if (response != null && response.size() == 1) {
                // The progress dialog is left open here because loginListener or signErrorListener
                // dismisses it when doLogin finishes.
                doLogin(response.get(0).getRegisterName(), pwordEditText.getText().toString().trim());
            } else {
                // 不存在的用户
                dismissPD();
                showToast("当前用户不存在!");
            }
        }
    };

    protected Listener<Void> updateListener = new Listener<Void>() {

        // Stores the profile fetched by ContactApi.saveMyInfo into the local user record.
        private LocalProcessor<User> saveInfoLocalProcessor = new LocalProcessor<User>() {
            @Override
            public void save2Local(Context ctx, User response) throws DBError {
                ProcessUtil.updateUser(ctx, response);
            }
        };

        @Override
        public void onResponse(Void response) {
            dismissPD();
            // Marks the contact refresh as done. The error path in updateContacts sets "true"
            // instead, so the saved user records whether the refresh succeeded.
            user.setFlag_of_updating("false");
            // 修改用户信息，保存数据库
            ProcessUtil.updateUser(getContext(), user);
            // 请求我的信息
            ContactApi.saveMyInfo(getContext(), null, null, saveInfoLocalProcessor);
            // The first-use screen only appears for teacher or parent roles whose first-use
            // preference is still unset or true. Every other case goes straight to MainActivity.
            if (user != null && isFirstUse(user.getType())) {
                Bundle pBundle = new Bundle();
                pBundle.putString("type", user.getType());
                openActivity(NavigateActivity.class, pBundle);
            } else {
                openActivity(MainActivity.class);
            }
            finish();
        }
    };

    protected Listener<User> loginListener = new Listener<User>() {
        @Override
        public void onResponse(User response) {
            dismissPD();
            user = response;
            // User types "1" and "2" get only the parent-string toast. Nothing is cached and no
            // screen opens.
            if ("1".equals(user.getType()) || "2".equals(user.getType())) {
                Toast.makeText(mCtx, R.string.parent, Toast.LENGTH_SHORT).show();
            } else {
                // 保存
                String pwd = pwordEditText.getText().toString().trim();
                // Stores name, password and the current domain before deciding where to go, so
                // every following branch starts from the same saved state.
                cacheLoginInfo();
                // A password equal to this literal sends the user to PasswordModifyActivity with
                // the password and a "from" marker. This activity is not finished, so it stays
                // underneath.
                if ("123456".equals(pwd)) {
                    Intent intent = new Intent(LoginActivity.this, PasswordModifyActivity.class);
                    intent.putExtra("pwd", pwd);
                    intent.putExtra("from", "登录");
                    startActivity(intent);
                } else {
                    // checkUserIsFirst is true when t_groupFriend already has a row. In that case
                    // the contact refresh is skipped and MainActivity opens at once. Otherwise
                    // updateContacts runs first.
                    if (checkUserIsFirst()) {
                        openActivity(MainActivity.class);
                        finish();
                    } else {
                        updateContacts();
                    }
                }
            }
        }
    };

    protected LocalProcessor<User> userLocalProcessor = new LocalProcessor<User>() {
        @Override
        public void save2Local(Context ctx, User response) throws DBError {
            // 将密码保存
            response.setPassword(pwordEditText.getText().toString().trim());
            changeRelationPwd(response);
            LogUtil.i("登录用户名:" + response.getRegisterName() + "当前进程:" + android.os.Process.myPid());
            // Ties the stored user to the domain the login went through.
            response.setDomain(curYuming);
            ProcessUtil.addUser(getContext(), response);
            cacheLoginInfo(unameEditText.getText().toString().trim());
        }

        private void changeRelationPwd(User user) {
            // Reads the list that localProccessor saved for this mobile. An empty value, meaning
            // zero or one linked account, skips the update.
            String json = PreferencesUtils.getString(getContext(), "relation_account_info" + user.getMobile(), "");
            if (!TextUtils.isEmpty(json)) {
                TypeToken<List<Friend>> token = new TypeToken<List<Friend>>() {};
                List<Friend> friendList = null;
                try {
                    // A parse failure is only printed. friendList stays null and nothing is
                    // rewritten.
                    friendList = GsonUtil.fromJson(json, token);
                } catch (DataParseError e) {
                    e.printStackTrace();
                }
                if (friendList != null && friendList.size() > 1) {
                    for (int i = 0; i < friendList.size(); i++) {
                        Friend friend = friendList.get(i);
                        if (isCurrentFriend(user, friend)) {
                            friend.setPwd(user.getPassword());
                            // Moves the matching account to the end of the list. For example [A,
                            // B, C] with B matching becomes [A, C, B] with B's new password. The
                            // break stops the loop right after this reorder and the save.
                            friendList.remove(friend);
                            friendList.add(friend);
                            PreferencesUtils.putString(getContext(),
                                    "relation_account_info" + user.getMobile(),
                                    GsonUtil.toJson(friendList));
                            break;
                        }
                    }

                }
            }
        }
    };

    protected ErrorListener signErrorListener = new ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            dismissPD();
            // 判断第三方账户是否已绑定
            String errorMsg = new ErrorHelper().getMessage(LoginActivity.this.getContext(), error);
            // Only this exact server message triggers binding: the QQ openID, the current domain
            // and an "other" value of "2" go to BundleActivity. A result of 100 from it is handled
            // in onActivityResult. Any other message is just shown.
            if ("第三方账户尚未绑定用户".equals(errorMsg)) {
                showToast("账户尚未绑定用户,请进行绑定");
                Intent intent = new Intent(LoginActivity.this, BundleActivity.class);
                intent.putExtra("openID", openID);
                intent.putExtra("doamin",curYuming);
                intent.putExtra("other", "2");
                startActivityForResult(intent, 0);
            } else {
                showToast(errorMsg);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        mCtx = this;
        baseUiListener = new BaseUiListener();
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID",getApplicationContext());
        // Read before the name field is filled so that the prefill below can respect the
        // remember-name setting.
        usernameCached = PreferencesUtils.getBoolean(this, "username_cache", false);
        unameEditText = (LineEditText) findViewById(R.id.et_username);
        // 输入框动作
        unameEditText.setActionListener(new BaseAction() {
            @Override
            public void onAction() {
                unameEditText.setText("");
            }
        });
        pwordEditText = (LineEditText) findViewById(R.id.et_password);
        pwordEditText.setActionListener(new BaseAction() {
            @Override
            public void onAction() {
                pwordEditText.setText("");
            }
        });
        passworkShowIv = (CheckBox) findViewById(R.id.iv_pw_eye);
        unameKeepIv = (CheckBox) findViewById(R.id.iv_uname_remember);
        tvFindPd = (TextView) findViewById(R.id.find_password);
        ivQQ = (ImageView) findViewById(R.id.qq_login);
        ivWX = (ImageView) findViewById(R.id.wx_login);
        tvFindPd.setOnClickListener(this);
        ivWX.setOnClickListener(this);
        ivQQ.setOnClickListener(this);

        broadCast = new MyBroadCast();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.edu.renrentong.activity");
        // Registered with a permission string, so Android only delivers this action from senders
        // that hold that permission. onDestroy unregisters it.
        registerReceiver(broadCast, filter, "com.edu.renrentong.permission.SIGNED_IN", null);

        String loginUserName = PreferencesUtils.getString(this, "login_name");

        // 处理传入的用户名和错误信息
        Bundle extras = getIntent().getExtras();
        // When the intent has extras, its "user_name" replaces the stored name even if that key is
        // missing. In that case loginUserName becomes null and the field is cleared.
        if (extras != null) {
            loginUserName = extras.getString("user_name");
            String error_msg = extras.getString("error_msg");
            if (StringUtil.getNotNullStr(error_msg).length() > 0) {
                showToast(error_msg);
            }
        }

        if (usernameCached && loginUserName != null && loginUserName.trim().length() > 0) {
            unameEditText.setText(loginUserName);
        } else {
            unameEditText.setText("");
        }
        findViewById(R.id.submit).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields must be non-empty before any network work. checkDDNS then makes sure
                // a domain exists before the login starts.
                if (StringUtil.getNotNullStr(unameEditText.getText().toString()).equals("")
                        || StringUtil.getNotNullStr(pwordEditText.getText().toString()).equals("")) {
                    showToast(R.string.empty_account);
                    return;
                }
                checkDDNS();
            }
        });

        // Sets the checkbox before attaching its listener, so restoring the saved state does not
        // write the preference again.
        unameKeepIv.setChecked(usernameCached);
        ((CheckBox) findViewById(R.id.iv_uname_remember))
                .setOnCheckedChangeListener(new OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        usernameCached = isChecked;
                        PreferencesUtils.putBoolean(mCtx, "username_cache",
                                usernameCached);
                    }
                });

        findViewById(R.id.tv_uname_remember).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label toggles the flag itself and then syncs the checkbox. That also fires
                // the checkbox listener, which writes the same value.
                usernameCached = !usernameCached;
                PreferencesUtils.putBoolean(mCtx, "username_cache", usernameCached);
                unameKeepIv.setChecked(usernameCached);
            }
        });
        findViewById(R.id.tv_pw_retake).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                forgetPwd();
            }
        });
        ((CheckBox) findViewById(R.id.iv_pw_eye))
                .setOnCheckedChangeListener(new OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            pwordEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                        } else {
                            pwordEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                        }
                    }
                });
        findViewById(R.id.layout_sign_in).setOnClickListener(this);
        // Fetches domains in the background so a later submit can usually skip the fetch.
        // autoLogin does not wait for it and uses AreaServcie's current domain instead.
        loadDDNS();
        // 自动登录
        autoLogin();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Keeps the name field saved whenever the screen pauses, but only if remembering is on and
        // the field is not blank.
        if (usernameCached && unameEditText != null) {
            String uname = unameEditText.getText().toString().trim();
            if (!TextUtils.isEmpty(uname)) {
                cacheLoginInfo(uname);
            }
        }
    }

    private void forgetPwd() {
        startActivity(new Intent(this, PasswordRetakeActivity.class));
    }

    private void autoLogin() {
        try {
            Bundle extras = getIntent().getExtras();
            // Auto-login only runs when the intent carries "autologin" equal to "1". With no
            // extras at all, the null access throws, and the exception is caught and logged, so
            // nothing happens.
            if (StringUtil.getNotNullStr(extras.getString("autologin")).equals("1")) {
                unameEditText.setText(extras.getString("user_name"));
                pwordEditText.setText(extras.getString("user_password"));
                curYuming = AreaServcie.getInstance().getCurDomain(this);
                routeDoman(curYuming);
                // In onCreate user is normally still null here, so this passes and the
                // linked-account check starts with the name and password from the intent.
                if (user == null || !"1".equals(user.getType()) && !"2".equals(user.getType())) {
                    loginByDomain();
                }
            }
        } catch (Exception e) {
            Log.e("autoLogin:", e.toString());
        }
    }

    private void checkDDNS() {
        // With no domains yet, it fetches them and calls itself again. The second call takes the
        // branch below, so a non-empty response leads straight into the login. An empty response
        // shows the network toast. Failures go to the default error listener.
        if (domainList == null || domainList.size() == 0) {
            UserApi.getDDNS(getContext(),new Listener<List<Domain>>() {
                @Override
                public void onResponse(List<Domain> response) {
                    domainList=response;
                    if (isDDNSEmpty()) {
                        showToast("网络异常");
                    } else {
                        checkDDNS();
                    }
                }
            },getDefaultErrorListener());
            return;
        }
        if(domainList!=null&&domainList.size()!=0){
            // The first domain in the list is always used for a submitted login.
            curYuming=domainList.get(0);
            routeDoman(curYuming);
            loginByDomain();
        }else{
            showToast("网络异常");
        }
    }

    private void showDDNSPop(final boolean isLogin) {
        UIHelper.hideKeyBoard(getContext(), unameEditText);
        // Closes any earlier popup so only one is open at a time.
        if (ddnsPop != null)
            ddnsPop.dismiss();
        ddnsPop = new DDNSPop();
        ddnsPop.setConfimListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup puts the chosen row's index in the view tag. The chosen domain is
                // applied first, then isLogin picks between logging in and opening the password
                // page.
                int selectedItem = (Integer) v.getTag();
                Domain domain = domainList.get(selectedItem);
                ddnsPop.dismiss();
                curYuming = domainList.get(selectedItem);
                routeDoman(curYuming);
                if (isLogin)
                    loginByDomain();
                else
                    modifyPwd();
            }
        });
        ddnsPop.showActionWindow(findViewById(R.id.layout_sign_in), getContext(), domainList);
    }

    private void modifyPwd() {
        // Builds the forgot-password page address from the domain's tms URL and opens it in the
        // web view, flagged with isOtherApp.
        String url = curYuming.getTms_url() + "/tms/ucUser/forgetPwdUxin.do";// 忘记密码地址
        Intent intent = new Intent(this, ZiYuanWebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("isOtherApp", true);// 是否跳转其他APP
        startActivity(intent);
    }

    private void showDDNSPop() {
        showDDNSPop(true);
    }

    private void loginByDomain() {
        String userName = unameEditText.getText().toString();
        checkAcount(userName);
    }

    private void routeDoman(Domain curYuming) {
        // Sets the static service addresses in Init to this domain's api and lp URLs. The other
        // URLs are read out and written back onto the same Domain object.
        Init.SERVICEIP = curYuming.getApi_url();
        Init.SERVICE_CHANGELIANJIE_IP = curYuming.getLp_url();
        String yjtUrl = curYuming.getPls_url();
        String ssoUrl = curYuming.getSso_url();
        String tmsUrl = curYuming.getTms_url();
        String gl_url=curYuming.getGl_url();
        String pat_url=curYuming.getPat_url();
        String cms_url=curYuming.getCms_url();
        String hdxx_url=curYuming.getHdxx_url();
        String lcs_url=curYuming.getLcs_url();
        String tqms_url=curYuming.getTqms_url();
        String eng_url=curYuming.getEng_url();
        String bss_url=curYuming.getBss_url();

        curYuming.setApi_url(Init.SERVICEIP);
        curYuming.setLp_url(Init.SERVICE_CHANGELIANJIE_IP);
        curYuming.setPls_url(yjtUrl);
        curYuming.setSso_url(ssoUrl);
        curYuming.setTms_url(tmsUrl);
        curYuming.setGl_url(gl_url);
        curYuming.setPat_url(pat_url);
        curYuming.setCms_url(cms_url);
        curYuming.setBss_url(bss_url);
        curYuming.setHdxx_url(hdxx_url);
        curYuming.setLcs_url(lcs_url);
        curYuming.setTqms_url(tqms_url);
        curYuming.setEng_url(eng_url);

        // Saves the area name and API host so they can be read back later from preferences.
        PreferencesUtils.putString(getContext(), "area_name", curYuming.getAreaName());
        PreferencesUtils.putString(getContext(), "host_api", Init.SERVICEIP);
    }

    private boolean isDDNSEmpty() {
        return domainList == null||domainList.size() == 0;
    }

    private void loadDDNS() {
        // No error listener is passed, so a failed fetch leaves domainList as it was. A successful
        // non-empty response selects and applies the first domain.
        UserApi.getDDNS(getContext(),new Listener<List<Domain>>() {
            @Override
            public void onResponse(List<Domain> response) {
                domainList= response;
                if (!isDDNSEmpty()) {
                    curYuming=domainList.get(0);
                    routeDoman(curYuming);
                }
            }
        },null);
    }

    private void loadDDNSAndShow() {
        // A list that was already fetched is shown right away. Otherwise a progress dialog covers
        // the fetch, and the popup opens once the response arrives.
        if (domainList != null) {
            showDDNSPop();
        } else {
            showPD("提示", "正在获取域名列表...");
            UserApi.getDDNS(getContext(),new Listener<List<Domain>>() {
                @Override
                public void onResponse(List<Domain> response) {
                    dismissPD();
                    domainList = response;
                    showDDNSPop();
                }
            },getDefaultErrorListener());
        }
    }

    private void checkAcount(String userName) {
        // 检查关联账号
        showPD(R.string.waiting);
        // localProccessor stores the linked-account list, and checkRelationAcountListener decides
        // between logging in, the picker or the not-found toast.
        UserApi.checkRelationAccount(getContext(), userName, checkRelationAcountListener, getDefaultErrorListener(), localProccessor);
    }

    // 显示关联账号
    private void showRelationAcount(final List<Friend> friendList) {
        UIHelper.hideKeyBoard(getContext(), unameEditText);
        final RelationAcountPop relationAcountPop = new RelationAcountPop();
        relationAcountPop.setConfimListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                relationAcountPop.dismiss();
                // The popup stores the row index in the tag. The chosen account's register name is
                // used with the typed password.
                int selectedItem = (Integer) v.getTag();
                Friend friend = friendList.get(selectedItem);
                doLogin(friend.getRegisterName(), pwordEditText.getText().toString().trim());
            }
        });
        relationAcountPop.showActionWindow(findViewById(R.id.layout_sign_in), getContext(), friendList);
    }

    protected void updateContacts() {
        showPD("正在更新通讯录,请稍后...");
        ContactApi.updateContacts(this.getContext(), updateListener, new ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissPD();
                String errorMsg;
                // Only network and no-connection errors get ErrorHelper's message. Every other
                // failure shows a fixed message.
                if (error instanceof NetworkError || error instanceof NoConnectionError) {
                    errorMsg = new ErrorHelper().getMessage(LoginActivity.this.getContext(), error);
                } else {
                    errorMsg = "无数据或服务不可达";
                }
                showToast(errorMsg);
                // Records that the refresh did not complete. The app still moves on to the same
                // next screen as on success.
                user.setFlag_of_updating("true");
                ProcessUtil.updateUser(getContext(), user);
                if (user != null && isFirstUse(user.getType())) {
                    Bundle pBundle = new Bundle();
                    pBundle.putString("type", user.getType());
                    openActivity(NavigateActivity.class, pBundle);
                } else {
                    openActivity(MainActivity.class);
                }
                finish();
            }
        });
    }

    protected void doLogin(String userName, String pwd) {
        UserApi.doLogin(getContext(), userName, pwd, loginListener, signErrorListener, userLocalProcessor);
    }

    protected boolean checkUserIsFirst() {
        boolean reb = false;
        try {
            // Any database exception counts as "no record", so the result is false and the caller
            // refreshes contacts.
            reb = DBO.getInstance(this).recordIsExist("select * from t_groupFriend limit 1");
        } catch (Exception e) {
        }
        return reb;
    }

    private boolean isFirstUse(String userType) {
        if (Init.getInstance().getRoleTeacher().equals(userType)) {
            // A missing preference defaults to true, so a teacher or parent counts as first-use
            // until something stores false.
            return PreferencesUtils.getBoolean(getContext(), "is_frist_teacher_use", true);
        } else if (Init.getInstance().getRoleParent().equals(userType)) {
            return PreferencesUtils.getBoolean(getContext(), "is_frist_parent_use", true);
        } else {
            return false;
        }
    }

    private void cacheLoginInfo(String loginName) {
        PreferencesUtils.putString(this, "login_name", loginName);
    }

    private void cacheLoginInfo() {
        PreferencesUtils.putString(this, "login_name", unameEditText.getText().toString().trim());
        // Unlike the one-argument version, this also stores the password and the current domain.
        PreferencesUtils.putString(this, "login_password", pwordEditText.getText().toString().trim());
        AreaServcie.getInstance().saveDomain(this, curYuming);
    }

    // 判断通讯录中是否是当前用户
    private boolean isCurrentFriend(User user, Friend friend) {
        // Matches by user id. A null user never matches.
        return user != null && friend.getUserId().equals(user.getUserId());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_sign_in:
                // A tap on the sign-in layout closes the soft keyboard.
                InputMethodManager imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                break;
            case R.id.find_password:
                Intent intent = new Intent(this, PdFindBackActivity.class);
                startActivity(intent);
                break;
            case R.id.qq_login:
                loginByQQ();
                break;
            case R.id.wx_login:
                loginByWX();
                break;
        }
    }

    //微信登陆
    private void loginByWX() {
        wxManager = new WXManager(this);
        wxManager.weiXinLogin();
    }

    private void loginByQQ() {
        // Starts a QQ login with the get_user_info scope only when no valid session exists, with
        // results going to baseUiListener. Otherwise it shows a toast.
        if (!mTencent.isSessionValid()) {
            mTencent.login(this, "get_user_info", baseUiListener);
        } else {
            showToast("QQ没有安转，请检查");
        }
    }

    //QQ登录回调
    private class BaseUiListener implements IUiListener {
      //登陆成功
        @Override
        public void onComplete(Object o) {
            // The SDK result is cast straight to JSONObject and handled by doComplete.
            JSONObject jsonResponse = (JSONObject) o;
            doComplete(jsonResponse);
        }

        //登陆出错
        @Override
        public void onError(UiError uiError) {
            Toast.makeText(getApplicationContext(), "登录失败", Toast.LENGTH_SHORT).show();
        }
        //登陆取消
        @Override
        public void onCancel() {
            Toast.makeText(getApplicationContext(), "登录取消", Toast.LENGTH_SHORT).show();
        }
    }

    private void doComplete(JSONObject jsonObject) {
        try {
            int ret = jsonObject.getInt("ret");
            // Only a ret of 0 continues. Missing keys raise JSONException, which is printed, so no
            // login request is sent.
            if (ret == 0) {
                String access_token = jsonObject.getString("access_token");
                String expires_in = jsonObject.getString("expires_in");
                openID = jsonObject.getString("openid");
                // Uses the same listeners and processor as a password login, so success follows
                // loginListener's path and an unbound account reaches signErrorListener with
                // openID already set.
                UserApi.otherLogin(mCtx, "", "", "1", openID, "2", loginListener, signErrorListener, userLocalProcessor);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void getuserInfo() {
        UserInfo qqInfo = new UserInfo(this, mTencent.getQQToken());
        qqInfo.getUserInfo(new IUiListener() {
            @Override
            public void onComplete(Object o) {
                JSONObject object = (JSONObject) o;
            }

            @Override
            public void onError(UiError uiError) {

            }

            @Override
            public void onCancel() {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with these two request codes go to the QQ SDK with baseUiListener, so its
        // onComplete, onError or onCancel runs.
        if (requestCode == 11101
                || requestCode == 10102) {

            Tencent.onActivityResultData(requestCode, resultCode, data, baseUiListener);
        }
        // This is checked for every request code. A result of 100, as from BundleActivity, carries
        // the bound User in its extras, and that user starts the contact refresh.
        if (resultCode == 100) {
            user = (User) data.getExtras().get("user");
            updateContacts();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private class MyBroadCast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The broadcast carries a signed-in User. It gets the current domain and is stored the
            // same way userLocalProcessor stores one, then updateContacts takes it on to the next
            // screen.
            user = (User) intent.getExtras().get("user");
            user.setDomain(curYuming);
            AreaServcie.getInstance().saveDomain(LoginActivity.this, curYuming);
            ProcessUtil.addUser(getContext(), user);
            updateContacts();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        unregisterReceiver(broadCast);
    }
}
