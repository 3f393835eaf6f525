/*
 * Base activity that adds itself to UIManager on create and removes itself on destroy. It listens
 * for the new-message broadcast only between onResume and onPause, so onNewMsg fires only while
 * the screen is in the foreground. It holds one progress dialog in pd and one alert in
 * mAlertDialog; each show call replaces the field, and the dismiss methods act on the latest. Each
 * toast, progress-dialog and alert overload delegates to one fuller overload of its kind.
 */
package com.edu.renrentong.activity.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.edu.renrentong.R;
import com.edu.renrentong.api.ErrorHelper;

import de.greenrobot.event.EventBus;

/**
 * 所有界面的基类：进度框、提示框、Toast、跳转、标题栏返回键，以及收到新消息广播时的 onNewMsg 回调。
 */
public class BaseActivity extends Activity {

	/**
	 * UIHelper.notifyNewMsg broadcasts this same action, so its broadcasts also reach onNewMsg of
	 * any foreground screen.
	 */
	public static final String ACTION_NEW_MSG = "com.edu.renrentong.activity.CHATLIST";

	protected AlertDialog mAlertDialog;
	protected ProgressDialog pd;
	/** 屏幕高度（像素），用于判断软键盘是否弹出 */
	protected int screenHeigh;
	/**
	 * Tracks whether the receiver is registered, because unregisterReceiver throws for a receiver
	 * that is not registered.
	 */
	private boolean newMsgRegistered = false;

	private BroadcastReceiver newMsgReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			onNewMsg();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UIManager.getInstance().addActivity(this);
		// Read once at creation, in pixels; it does not follow later size changes.
		screenHeigh = getResources().getDisplayMetrics().heightPixels;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registered on every resume and paired with the unregister in onPause, so registrations
		// never pile up.
		registerReceiver(newMsgReceiver, new IntentFilter(ACTION_NEW_MSG));
		newMsgRegistered = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (newMsgRegistered) {
			unregisterReceiver(newMsgReceiver);
			newMsgRegistered = false;
		}
	}

	@Override
	protected void onDestroy() {
		// The progress dialog is dismissed before the activity is torn down, so its window is not
		// left attached to a destroyed activity.
		dismissPD();
		UIManager.getInstance().removeActivity(this);
		super.onDestroy();
	}

	/**
	 * 注册到 EventBus，接收 onEvent* 事件；与 unRegistEventBus 成对调用
	 */
	protected void registEventBus() {
		// EventBus rejects a second registration of the same subscriber, so this check makes
		// repeated calls harmless.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
	}

	protected void unRegistEventBus() {
		EventBus.getDefault().unregister(this);
	}

	/**
	 * 收到新消息（CHATLIST 广播）时调用，界面在前台时才会收到
	 */
	protected void onNewMsg() {
	}

	/**
	 * 取消该类型的通知栏消息
	 */
	protected void cancleNotice(int type) {
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification id used here is the message type itself.
		nm.cancel(type);
	}

	protected void showToast(String msg) {
		showToast(msg, Toast.LENGTH_SHORT);
	}

	protected void showToast(int strId) {
		showToast(getContext().getString(strId), Toast.LENGTH_SHORT);
	}

	protected void showToast(String msg, int duration) {
		Toast.makeText(getContext(), msg, duration).show();
	}

	protected final Context getContext() {
		// Final and returning the activity itself, so anonymous listeners inside subclasses can
		// use it as their context.
		return this;
	}

	protected void openActivity(Class<?> pClass) {
		openActivity(pClass, null);
	}

	protected void openActivity(Class<?> pClass, Bundle pBundle) {
		Intent intent = new Intent(this, pClass);
		if (pBundle != null) {
			intent.putExtras(pBundle);
		}
		startActivity(intent);
	}

	/**
	 * 打开界面并等待其返回结果（请求码 0），返回后由 onActivityResult 处理
	 */
	public void startAct(Intent intent) {
		// Every call uses request code 0, so onActivityResult cannot tell these requests apart by
		// code.
		startActivityForResult(intent, 0);
	}

	/**
	 * 标题栏左侧的返回键
	 */
	protected void showFanhui() {
		View returnButton = findViewById(R.id.image_btn_left);
		// Layouts without a back button are skipped silently.
		if (returnButton == null) {
			return;
		}
		returnButton.setVisibility(View.VISIBLE);
		returnButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * 返回键，并在其旁显示返回到的界面名（标题不变）
	 */
	protected void showBackWithTitle(String title) {
		showFanhui();
		TextView backLabel = (TextView) findViewById(R.id.back_label);
		if (backLabel != null) {
			backLabel.setText(title);
		}
	}

	/**
	 * 默认的网络错误处理：关闭进度框并提示错误
	 */
	protected Response.ErrorListener getDefaultErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Closes the progress dialog first, so a failed request does not leave the screen
				// blocked, then shows the text ErrorHelper derives from the error.
				dismissPD();
				showToast(new ErrorHelper().getMessage(getContext(), error));
			}
		};
	}

	protected ProgressDialog showPD(String title, String pMessage) {
		return showPD(title, pMessage, null);
	}

	protected ProgressDialog showPD(String pMessage) {
		return showPD(null, pMessage, null);
	}

	protected ProgressDialog showPD(int pMessageID) {
		return showPD(null, getResources().getString(pMessageID), null);
	}

	protected ProgressDialog showPD(String pTitle, String pMessage, DialogInterface.OnCancelListener pCancelClickListener) {
		// The dialog is indeterminate and cancelable, and it replaces pd, so a dialog shown
		// earlier can no longer be closed through dismissPD.
		pd = ProgressDialog.show(this, pTitle, pMessage, true, true);
		pd.setOnCancelListener(pCancelClickListener);
		pd.setCancelable(true);
		// The back key cancels the dialog, but a touch outside it does not.
		pd.setCanceledOnTouchOutside(false);
		return pd;
	}

	protected void dismissPD() {
		// Safe to call when no dialog was ever shown or it is already closed.
		if (pd != null && pd.isShowing())
			pd.dismiss();
	}

	protected AlertDialog showAlertDialog(String title, String message) {
		return showAlertDialog(title, message, null, null, null);
	}

	protected AlertDialog showAlertDialog(int titleId, String message, DialogInterface.OnClickListener pOkClickListener) {
		return showAlertDialog(getString(titleId), message, pOkClickListener, null, null);
	}

	protected AlertDialog showAlertDialog(String pTitle, String pMessage,
			DialogInterface.OnClickListener pOkClickListener,
			DialogInterface.OnClickListener pCancelClickListener,
			DialogInterface.OnDismissListener pDismissListener) {
		// The button labels come from the platform's own ok and cancel strings.
		return showAlertDialog(pTitle, pMessage, getString(android.R.string.ok), getString(android.R.string.cancel),
				pOkClickListener, pCancelClickListener, pDismissListener);
	}

	protected AlertDialog showAlertDialog(String pTitle, String pMessage, String pOkText, String pCancelText,
			DialogInterface.OnClickListener pOkClickListener,
			DialogInterface.OnClickListener pCancelClickListener,
			DialogInterface.OnDismissListener pDismissListener) {
		// The builder's show() both creates and displays the dialog; the dismiss listener is
		// attached afterwards and only when one is given.
		mAlertDialog = new AlertDialog.Builder(this).setTitle(pTitle).setMessage(pMessage)
				.setPositiveButton(pOkText, pOkClickListener)
				.setNegativeButton(pCancelText, pCancelClickListener).show();
		if (null != pDismissListener) {
			mAlertDialog.setOnDismissListener(pDismissListener);
		}
		return mAlertDialog;
	}

	protected void dismissAlert() {
		if (mAlertDialog != null && mAlertDialog.isShowing()) {
			mAlertDialog.dismiss();
		}
	}
}
