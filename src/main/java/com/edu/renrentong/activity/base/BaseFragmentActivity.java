/*
 * Base for fragment-hosting activities: when an already open screen receives a new Intent with
 * extras, it becomes the screen's Intent and onNewMsg(Intent) is called. It also keeps one
 * progress dialog that is closed on destroy.
 */
package com.edu.renrentong.activity.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

/**
 * 含 Fragment 的界面的基类：进度框、Toast、跳转；再次打开时（onNewIntent）回调 onNewMsg(Intent)。
 */
public class BaseFragmentActivity extends FragmentActivity {

	private ProgressDialog pd;

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Without this, getIntent would keep returning the Intent that first started the screen
		// instead of the new one.
		setIntent(intent);
		if (intent != null && intent.getExtras() != null) {
			onNewMsg(intent);
		}
	}

	/**
	 * 界面已打开时又收到带数据的 Intent（如点击通知）时调用
	 */
	protected void onNewMsg(Intent intent) {
	}

	@Override
	protected void onDestroy() {
		dismissPD();
		super.onDestroy();
	}

	protected final Context getContext() {
		return this;
	}

	protected void showToast(String msg) {
		Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
	}

	protected void openActivity(Class<?> pClass, android.os.Bundle pBundle) {
		Intent intent = new Intent(this, pClass);
		if (pBundle != null) {
			intent.putExtras(pBundle);
		}
		startActivity(intent);
	}

	protected ProgressDialog showPD(int pMessageID) {
		return showPD(null, getResources().getString(pMessageID));
	}

	protected ProgressDialog showPD(String pTitle, String pMessage) {
		// Same behavior as in BaseActivity: cancelable by the back key but not by a touch outside,
		// replacing any earlier pd.
		pd = ProgressDialog.show(this, pTitle, pMessage, true, true);
		pd.setCancelable(true);
		pd.setCanceledOnTouchOutside(false);
		return pd;
	}

	protected void dismissPD() {
		if (pd != null && pd.isShowing())
			pd.dismiss();
	}
}
