/*
 * Lets a user change their password. The typed old password must equal the one passed in the
 * intent, and the two new-password fields must be non-empty, equal and accepted by
 * StringUtil.isValidePwd. The request then goes through LoginApi.forgetPwd, and the screen
 * finishes on success. Each new-password field toggles between masked and visible text through its
 * action icon; the state is kept in etNPChecked and etNPCChecked.
 */
package com.edu.renrentong.activity.rrt;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.edu.renrentong.R;
import com.edu.renrentong.activity.base.BaseActivity;
import com.edu.renrentong.api.rrt.LoginApi;
import com.edu.renrentong.api.rrt.bean.BaseBean;
import com.edu.renrentong.util.StringUtil;
import com.edu.renrentong.widget.LineEditText;
import com.edu.renrentong.widget.listener.BaseAction;

public class PasswordModifyActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Value of the extra "pwd". submit compares the typed old password with it locally, before any
     * network call.
     */
    private String oldPwd;
    private LineEditText etOldPwd;
    private LineEditText etNewPwd;
    private LineEditText etNewPwdConfirm;
    /**
     * Visibility toggles for the new-password and confirm fields, where false means masked. They
     * start false, so the first tap reveals the text.
     */
    boolean etNPChecked = false;
    boolean etNPCChecked = false;
    /**
     * Value of the extra "from", used as the back label; init falls back to the hint_me string
     * when it is empty or absent.
     */
    private String backTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_pwd_modify);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        initIntent();
        init();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the soft keyboard when leaving the screen, but only if some view has focus to
        // supply a window token.
        View focus = getCurrentFocus();
        if (focus != null) {
            ((InputMethodManager)getSystemService("input_method")).hideSoftInputFromWindow(focus.getWindowToken(),2);
        }
    }

    private void initIntent(){
        if(getIntent().getExtras()!=null){
            oldPwd = getIntent().getExtras().getString("pwd");
            backTitle = getIntent().getExtras().getString("from");
        }
    }

    private void init() {
        TextView titleView = (TextView) findViewById(R.id.title);
        titleView.setText(R.string.hint_change_password);
        super.showBackWithTitle(TextUtils.isEmpty(backTitle) ? getResources().getString(R.string.hint_me):backTitle);

        etOldPwd = (LineEditText)findViewById(R.id.et_old_pwd);
        // The old-password field shows its text unmasked and gets no toggle.
        etOldPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        etNewPwd = (LineEditText)findViewById(R.id.et_new_pwd);
        etNewPwd.setActionListener(new BaseAction() {
            @Override
            public void onAction() {
                etNPChecked = !etNPChecked;
                setCheckedStatus(etNPChecked,etNewPwd);
            }
        });
        etNewPwdConfirm = (LineEditText)findViewById(R.id.et_new_pwd_confirm);
        etNewPwdConfirm.setActionListener(new BaseAction() {
            @Override
            public void onAction() {
                etNPCChecked = !etNPCChecked;
                setCheckedStatus(etNPCChecked,etNewPwdConfirm);
            }
        });
        findViewById(R.id.submit).setOnClickListener(this);
    }

    /**
     * true shows the eye_on icon with plain text; false shows eye_off with masked dots. Bounds are
     * set explicitly because setCompoundDrawables draws nothing for drawables without bounds.
     */
    private void setCheckedStatus(boolean status,EditText view){
        Drawable d= null;
        d = getResources().getDrawable(R.drawable.eye_on);
        d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
        Drawable d2= null;
        d2 = getResources().getDrawable(R.drawable.eye_off);
        d2.setBounds(0, 0, d2.getMinimumWidth(), d2.getMinimumHeight());

        Drawable d3 = null;
        d3 = getResources().getDrawable(R.drawable.news_password);
        d3.setBounds(0, 0, d3.getMinimumWidth(), d3.getMinimumHeight());
        if(status){
            view.setCompoundDrawables(d3, null, d,null);
            view.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        }else{
            view.setCompoundDrawables(d3, null, d2,null);
            view.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.submit:
                submit();
                break;

            default:
                break;
        }
    }

    private void submit(){
        String username = etOldPwd.getText().toString().trim();
        // The mismatch check runs before the emptiness check. An empty entry passes it only when
        // oldPwd is also empty; otherwise the mismatch toast shows and the field is cleared.
        if(!username.equals(oldPwd)){
            showToast(R.string.pwd);
            etOldPwd.setText("");
            return;
        }
        if (TextUtils.isEmpty(username)) {
            showToast(R.string.errorinfo_no_oldpwd);
            return;
        }
        String newpwdStr1 = etNewPwd.getText().toString().trim();
        String newpwdStr2 = etNewPwdConfirm.getText().toString().trim();

        // Checks run in order: both fields non-empty, then equal, then the format rule. The first
        // failure shows its toast and stops.
        if (TextUtils.isEmpty(newpwdStr1) || TextUtils.isEmpty(newpwdStr2)) {
            showToast(R.string.errorinfo_no_pwd);
            return;
        }else{
            if(!newpwdStr1.equals(newpwdStr2)){
                showToast(R.string.errorinfo_pwd_confirm);
                return;
            }else if(!StringUtil.isValidePwd(newpwdStr1)){
                showToast(R.string.errorinfo_pwd_error);
                return;
            }
        }

        showPD(R.string.waiting);
        // Sends the typed old-password text as the first argument, with the new password. Both
        // callbacks dismiss the progress dialog. Only a non-null successful response closes the
        // screen; a false result and a network error show the same failure toast and keep the
        // input.
        LoginApi.forgetPwd(getContext(), username, newpwdStr1, new Response.Listener<BaseBean>() {
            @Override
            public void onResponse(BaseBean response) {
                dismissPD();
                if (response != null && response.isSuccess()) {
                    showToast(R.string.pwd_modify_ok);
                    finish();
                } else {
                    showToast(R.string.errorinfo_retake_fail);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissPD();
                showToast(R.string.errorinfo_retake_fail);
            }
        });
    }
}
