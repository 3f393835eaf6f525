/*
 * Builds and shows the app's dialogs. Static factories configure a Dialog window's gravity, offset
 * and alpha. Two copy/forward/delete action dialogs are placed relative to a view; they wire only
 * the copy button and return the dialog plus all three buttons in a ShareInfoComponent, so the
 * caller attaches forward and delete behaviour. The progress dialog is held in an instance field,
 * so show and dismiss must go through the same DialogUtil, normally the shared getInstance()
 * object.
 */
package com.edu.renrentong.util;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.ClipboardManager;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.edu.renrentong.R;
import com.edu.renrentong.business.ShareInfoComponent;

/**
 * Suppresses lint API-level warnings for the theme-taking dialog constructors used below.
 */
@SuppressLint("NewApi")
public class DialogUtil {

	private static DialogUtil dialogutil = new DialogUtil();

	public static DialogUtil getInstance() {
		return dialogutil;
	}

	public static Dialog showNotitleCustoDialogInWindowCenter(Context context, int layout, int gravity,float toumingdu) {

		Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(layout);
		dialog.setCanceledOnTouchOutside(false);
		

		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(gravity);
		lp.alpha = toumingdu;
		dialogWindow.setAttributes(lp);

		dialog.show();

		return dialog;
	}
	
	/**
	 * Same setup as showNotitleCustoDialogInWindowCenter but returns the dialog unshown, so the
	 * caller can add views or listeners before show().
	 */
	public Dialog createNotitleCustoDialogInWindowCenter(Context context, int layout, int gravity,float toumingdu) {

		Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(layout);
		dialog.setCanceledOnTouchOutside(false);
		

		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(gravity);
		lp.alpha = toumingdu;
		dialogWindow.setAttributes(lp);

		return dialog;
	}
	/**
	 * 分享一个消息
	 * 
	 * @param context
	 * @param view
	 * @param layoutid
	 * @param copyContent
	 * @return
	 */
	public ShareInfoComponent shareNoticeInfo(final Context context, View view, int layoutid, final String copyContent) {
		ShareInfoComponent sic = new ShareInfoComponent();
		final Dialog dialog = new Dialog(context, R.style.Translucent_NoTitle);
		dialog.setContentView(layoutid);
		dialog.setCanceledOnTouchOutside(true);

		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.TOP | Gravity.LEFT);
		// With TOP|LEFT gravity lp.x and lp.y are offsets from the top-left, and the dialog goes
		// the view's height plus 20 pixels above the view: a 40-pixel view at y 500 puts it at y
		// 440. A null view leaves the default position.
		if (view != null) {// 给出view的位置

			int[] location = new int[2];
			view.getLocationInWindow(location);

			int touchx, touchy;
			touchx = location[0];
			touchy = location[1];
			touchy = touchy - view.getHeight() - 20;

			lp.x = touchx; // 新位置X坐标
			lp.y = touchy; // 新位置Y坐标

		}
		lp.alpha = 0.7f;
		dialogWindow.setAttributes(lp);

		dialog.show();
		sic.setDialog(dialog);
		// The layout must contain button_copy, or setOnClickListener throws on null; the forward
		// and delete lookups may return null and are passed on as they are.
		TextView button_copy = (TextView) dialog.findViewById(R.id.button_copy);
		sic.setCopybutton(button_copy);
		button_copy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(context, "复制成功", Toast.LENGTH_SHORT).show();
				ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
				cmb.setText(copyContent);
				dialog.dismiss();
			}
		});
		TextView button_forward = (TextView) dialog.findViewById(R.id.button_forward);
		sic.setForwardbutton(button_forward);
		TextView button_delete = (TextView) dialog.findViewById(R.id.button_delete);
		sic.setDeletebutton(button_delete);
		return sic;
	}

	/*
	 * 包括转发，复制，删除
	 */
	public ShareInfoComponent shareInfo(final Context context, View view, int layoutid, final String copyContent) {
		ShareInfoComponent sic = new ShareInfoComponent();
		final Dialog dialog = new Dialog(context, R.style.Translucent_NoTitle);
		dialog.setContentView(layoutid);
		dialog.setCanceledOnTouchOutside(true);

		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.TOP | Gravity.LEFT);
		if (view != null) {// 给出view的位置

			int[] location = new int[2];
			view.getLocationInWindow(location);

			int touchx, touchy;
			touchx = location[0];
			touchy = location[1];
			// The dialog moves 80dp up and 70dp left of the view, and an x below 0 is clamped to
			// 15dp: a view at x 30px at density 1 gives -40, then 15.
			touchy = touchy - DensityUtil.dip2px(context, 80);
			touchx = touchx - DensityUtil.dip2px(context, 70);
			if (touchx < 0)
				touchx = DensityUtil.dip2px(context, 15);

			lp.x = touchx; // 新位置X坐标
			lp.y = touchy; // 新位置Y坐标

		}
		lp.alpha = 0.7f;
		dialogWindow.setAttributes(lp);

		dialog.show();
		sic.setDialog(dialog);
		TextView button_copy = (TextView) dialog.findViewById(R.id.button_copy);
		sic.setCopybutton(button_copy);
		button_copy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(context, "复制成功", Toast.LENGTH_SHORT).show();
				ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
				cmb.setText(copyContent);
				dialog.dismiss();
			}
		});
		TextView button_forward = (TextView) dialog.findViewById(R.id.button_forward);
		sic.setForwardbutton(button_forward);
		TextView button_delete = (TextView) dialog.findViewById(R.id.button_delete);
		sic.setDeletebutton(button_delete);
		return sic;
	}


	
	private ProgressDialog mProgressDialog;
	
	public void showProgressDialog(Context context, String tip) {
		// Only one progress dialog is kept, and while one is held further calls are ignored, even
		// with a new tip, until dismissProgressDialog clears the field.
		if (mProgressDialog == null) {
			 mProgressDialog = new ProgressDialog(context, ProgressDialog.THEME_HOLO_LIGHT);
			 mProgressDialog.setMessage(tip);
			 mProgressDialog.setCanceledOnTouchOutside(false);
			 mProgressDialog.setIndeterminate(false);
			 // Back can cancel it, but that does not clear mProgressDialog, so later shows stay
			 // ignored until dismissProgressDialog runs.
			 mProgressDialog.setCancelable(true);
			 mProgressDialog.show();
		}
	}
	
	/**
	 * With nothing held, the null dereference is swallowed by the catch. If dismiss throws, the
	 * field is still cleared.
	 */
	public void dismissProgressDialog() {
		try {
			mProgressDialog.dismiss();
		} catch (Exception e) {
		} finally {
			mProgressDialog = null;
		}
	}

	public static void showDialog(Context context, String tip) {
		// Shows a title-only alert whose OK button closes it, and nothing is reported back to the
		// caller.
		new AlertDialog.Builder(context, ProgressDialog.THEME_HOLO_LIGHT).setTitle(tip).setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				try {
					dialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).show();
	}

	public static Dialog showCustoDialog(Context context, String title, int layout, int gravity) {

		Dialog dialog = new Dialog(context, android.R.style.Theme_Holo_Light_Dialog);
		dialog.setContentView(layout);
		dialog.setTitle(title);

		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(gravity);
		// The window is drawn at 70% opacity.
		lp.alpha = 0.7f;
		dialogWindow.setAttributes(lp);

		dialog.show();

		return dialog;
	}
	
	/**
	 * Like showCustoDialog, but sets no title and keeps alpha at 1.
	 */
	public static Dialog showNoTitleCustoDialog(Context context, int layout, int gravity) {

		Dialog dialog = new Dialog(context, android.R.style.Theme_Holo_Light_Dialog);
		dialog.setContentView(layout);

		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(gravity);
		lp.alpha = 1f;
		dialogWindow.setAttributes(lp);

		dialog.show();

		return dialog;
	}
	
	public static Dialog showNoTitleDialog(Context context, int layout, int xpos, int ypos) {

		Dialog dialog = new Dialog(context, android.R.style.Theme_Holo_Light_Dialog);
		dialog.setContentView(layout);

		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.x = xpos; // 新位置X坐标
		lp.y = ypos; // 新位置Y坐标
		// The window is fixed at 100 by 100 pixels at 70% opacity, whatever the layout's own size.
		lp.width = 100;
		lp.height = 100;
		lp.alpha = 0.7f;
		dialogWindow.setAttributes(lp);

		dialog.show();

		return dialog;
	}
	
	public static Dialog showFullScreenDialog(Context context, String title, int layout, int gravity, float alpha) {
		Dialog dialog = new Dialog(context, android.R.style.Theme_Holo_Light_Dialog);
		dialog.setContentView(layout);
		dialog.setTitle(title);

		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(gravity);
		lp.alpha = alpha;
		dialogWindow.setAttributes(lp);

		// The window animation is set before show() so it applies to the opening transition.
		dialog.getWindow().setWindowAnimations(R.style.dialog_anim);

		dialog.show();
		return dialog;
	}
}
