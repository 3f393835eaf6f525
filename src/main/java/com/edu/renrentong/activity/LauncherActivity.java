/*
 * Portrait splash screen that waits one second, routes the user, and then finishes itself so that
 * back does not return here. A stored user goes to NavigateActivity on the first use of a teacher
 * or parent role, to MainActivity for type codes "3", "4" and "8", and to LoginActivity otherwise.
 * With no stored user, LoginActivity receives the saved name and password, plus an autologin flag
 * when both are non-empty.
 */
package com.edu.renrentong.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.ImageView;

import com.edu.renrentong.R;
import com.edu.renrentong.activity.base.BaseActivity;
import com.edu.renrentong.activity.rrt.LoginActivity;
import com.edu.renrentong.entity.User;
import com.edu.renrentong.util.Init;
import com.edu.renrentong.util.LogUtil;
import com.edu.renrentong.util.PreferencesUtils;
import com.edu.renrentong.util.ProcessUtil;

import java.lang.ref.WeakReference;

/**
 * app启动界面
 */
public class LauncherActivity extends BaseActivity {
    private Context context;
    private ImageView iv_welcome;
    private UIHandler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        LogUtil.d("context:" + context);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.act_launcher);
        iv_welcome = (ImageView) findViewById(R.id.iv_welcome);
        showWindow();
    }

    private void showWindow() {
        showDeleayNext();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        LogUtil.v("onTrimMemory:level=" + level);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Dropping pending callbacks stops the delayed showNext from launching an activity
            // after this one is destroyed.
            handler.removeCallbacksAndMessages(null);
        }
        if (iv_welcome != null) {
            // Resource id 0 removes the welcome background, so the view no longer holds that
            // drawable.
            iv_welcome.setBackgroundResource(0);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void showDeleayNext() {
        handler = new UIHandler(this) {
        };
        // After 1000 ms the Runnable runs on the thread that created the handler, which here is
        // the main thread.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                showNext();
            }
        }, 1000);
    }

    private void showNext() {
        User curUser = ProcessUtil.getUser(this);
        if (curUser != null) {
            if (isFirstUse(curUser.getType())) {
                Bundle pBundle = new Bundle();
                pBundle.putString("type", curUser.getType());
                openActivity(NavigateActivity.class, pBundle);
            } else {
                // A stored user whose type is none of these three and who is past first use is
                // still sent to login.
                if ("3".equals(curUser.getType()) || "4".equals(curUser.getType()) || "8".equals(curUser.getType())) {
                    startActivity(new Intent(this, MainActivity.class));
                } else {
                    startActivity(new Intent(this, LoginActivity.class));
                }
            }
        } else {
            Intent intent = new Intent(this,LoginActivity.class);
            String user_name = PreferencesUtils.getString(this, "login_name");
            String user_password = PreferencesUtils.getString(this, "login_password");
            intent.putExtra("user_name", user_name);
            intent.putExtra("user_password", user_password);
            // Autologin is requested only when both saved values are non-empty.
            if (!user_name.equals("") && !user_password.equals(""))
                intent.putExtra("autologin", "1");
            startActivity(intent);
        }
        // Reached on every branch, so the launcher leaves the back stack.
        finish();
    }

    /**
     * A missing preference counts as first use, because the default is true; roles other than
     * teacher and parent never count as first use.
     */
    private boolean isFirstUse(String userType) {
        boolean isFirst = false;
        if (Init.getInstance().getRoleTeacher().equals(userType)) {
            isFirst = PreferencesUtils.getBoolean(getContext(), "is_frist_teacher_use", true);
        } else if (Init.getInstance().getRoleParent().equals(userType)) {
            isFirst = PreferencesUtils.getBoolean(getContext(), "is_frist_parent_use", true);
        }
        return isFirst;
    }

    private boolean haveIp() {
        boolean flag = false;
        // As a side effect, the saved host_api is loaded into the static Init.SERVICEIP even when
        // it is empty.
        Init.SERVICEIP = PreferencesUtils.getString(context, "host_api");

        if (!TextUtils.isEmpty(Init.SERVICEIP)) {
            flag = true;
        }
        return flag;
    }

    private static class UIHandler extends Handler {

        /**
         * The weak reference does not by itself keep the activity from being collected.
         */
        private WeakReference<Activity> mact;

        private UIHandler(Activity act) {
            mact = new WeakReference<Activity>(act);
        }
    }
}
