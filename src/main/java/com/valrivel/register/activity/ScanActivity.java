/*
 * Camera scan screen that reads a card code and checks it with the server through ScanServcie.
 * onResume creates a new CameraManager and starts the camera at once if the surface already
 * exists; otherwise it waits for surfaceCreated. initCamera opens the driver, builds the
 * ScanCaptureActivityHandler and computes the crop rectangle. handleDecode splits each decoded
 * string on a background AsyncTask and passes the data part to scanValidSn; processResult then
 * either saves an SNInfo and moves on, or shows the error and uses reStartScan to post a delayed
 * message to the handler. The "next" button runs the same check on typed input through
 * nextValidSn.
 */
package com.valrivel.register.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.edu.renrentong.R;
import com.edu.renrentong.activity.base.BaseActivity;
import com.edu.renrentong.activity.qrcode.BeepManager;
import com.edu.renrentong.activity.qrcode.CameraManager;
import com.edu.renrentong.activity.qrcode.FinderView;
import com.edu.renrentong.activity.qrcode.InactivityTimer;
import com.edu.renrentong.api.ErrorHelper;
import com.edu.renrentong.entity.CodeMessage;
import com.edu.renrentong.util.DialogUtil;
import com.edu.renrentong.util.LogUtil;
import com.edu.renrentong.util.StringUtil;
import com.valrivel.register.business.BusinessServcie;
import com.valrivel.register.business.RegisterCacheManage;
import com.valrivel.register.business.ScanServcie;
import com.valrivel.register.entity.SNInfo;
import com.valrivel.register.scanhelp.ScanCaptureActivityHandler;

import java.io.IOException;

import org.json.JSONObject;

public final class ScanActivity extends BaseActivity implements
		SurfaceHolder.Callback, InterfaceRegisterOper, ScanCaptureActivityHandler.ScanPage {
	private CameraManager cameraManager;
	private ScanCaptureActivityHandler handler;
	private InactivityTimer inactivityTimer;
	private BeepManager beepManager;
	private SurfaceView scanPreview = null; // 创建照相部件
	private FinderView scanFinderCropView; // 创建定位布局部件
	private Button flashswitch; // 创建打开闪光灯开关
	private boolean isTrue = false; // 判别是否打开闪光灯
	/**
	 * When true, nextValidSn skips the server check and forwards at once.
	 */
	private boolean checkSnOk = false; // 是否校验Sn码ok，已经进入了下一页

	/**
	 * Stays null until initCrop runs after the camera opens; it is read through getCropRect.
	 */
	private Rect mCropRect = null;
	/**
	 * Set by surfaceCreated and cleared by surfaceDestroyed; onResume uses it to choose between
	 * starting the camera now and waiting for the callback.
	 */
	private boolean isHasSurface = false;

	/**
	 * Holds the last successful validation result built in processResult.
	 */
	SNInfo sninfo = null;

	/**
	 * Returns null between onPause and the next initCamera.
	 */
	public Handler getHandler() {
		return handler;
	}

	public CameraManager getCameraManager() {
		return cameraManager;
	}

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		RegisterCacheManage.getInstance().addRegisterActivity(this);
		
		// Orientation comes from the "isLandSpace" extra and defaults to portrait when the extra
		// is missing.
		if (getIntent().getBooleanExtra("isLandSpace", false))
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		else
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.act_register_scan);
		init();

		// Created once here; onResume and onPause switch it on and off, and onDestroy shuts it
		// down.
		inactivityTimer = new InactivityTimer(this);
		beepManager = new BeepManager(this);

	}

	/*
	 * 初始化标题、输入框提示和扫描视图
	 */
	public final void init() {
		showFanhui();
		showNextButton();

		((TextView) findViewById(R.id.title)).setText(R.string.registerscantitletip);
		EditText sn = (EditText) findViewById(R.id.sn);
		TextView tip = (TextView) findViewById(R.id.tip);
		
		int curBusinesType = BusinessServcie.getInstance().getCurBusinessType(ScanActivity.this);

		// Types that have no case here, such as 2, keep the hint and tip text set in the layout.
		switch (curBusinesType) {
		case 1:
			sn.setHint(R.string.registerinputsntip);
			tip.setText(getString(R.string.registerdianzixueshengzhengscantip));
			break;
		case 3:
			sn.setHint(R.string.registerinputpingantongcardnotip);
			tip.setText(getString(R.string.registerpingantongscantip));
			break;
		case 4:
			sn.setHint(R.string.xuexika_card_no);
			tip.setText(getString(R.string.hint_xuexika_scan));
			break;
		}

		// 如果不是换机才会自动填入sn码
		if (getIntent().getExtras() == null
				|| !StringUtil.getNotNullStr(
						getIntent().getExtras().getString("comefrom")).equals(
						"huanji")) {
			// Prefills the field with the sn that ScanServcie.saveSn stored after an earlier
			// successful check, if one exists.
			SNInfo si = ScanServcie.getInstance().getSninfo(this);
			if (si != null)
				sn.setText(si.getSn());
		}

		scanPreview = (SurfaceView) findViewById(R.id.surface_view);
		scanFinderCropView = (FinderView) findViewById(R.id.finder_view);

	}

	@Override
	protected void onResume() {
		super.onResume();

		try {
			LogUtil.d("begin new cameraManger");
			// A new manager is created on each resume because onPause closes the driver of the
			// previous one.
			cameraManager = new CameraManager(getApplication());

			// Recreated because onPause closes the previous BeepManager.
			beepManager = new BeepManager(this);

			// Cleared so that initCamera builds a fresh capture handler for this resume.
			handler = null;
			if (isHasSurface) {
				// The surface still exists, so surfaceCreated() won't be
				// called; init the camera here.
				LogUtil.d("surfaceCreated() won't be called，initCamera");
				initCamera(scanPreview.getHolder());
			} else {
				// Install the callback and wait for surfaceCreated() to init the
				// camera.
				LogUtil.d("wait for surfaceCreated() to init Camera");
				scanPreview.getHolder().addCallback(this);
				scanPreview
						.getHolder()
						.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
			}

			// Any exception in this setup is only printed, so the screen stays open without a
			// camera.
			inactivityTimer.onResume();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onPause() {
		// The capture handler, built with cameraManager, is stopped before the camera driver is
		// closed further down.
		if (handler != null) {
			handler.quitSynchronously();
			handler = null;
		}
		inactivityTimer.onPause();
		if (isTrue)
			flashswitch.setTextColor(Color.rgb(250, 250, 255));
		beepManager.close();
		cameraManager.closeDriver();
		// The callback is removed only when no surface exists, which matches the onResume branch
		// that added it.
		if (!isHasSurface) {
			scanPreview.getHolder().removeCallback(this);
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		inactivityTimer.shutdown();
		super.onDestroy();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// A null holder is only logged here; initCamera then throws IllegalStateException for it.
		if (holder == null) {
			LogUtil.e("*** WARNING *** surfaceCreated() gave us a null surface!");
		}
		// The flag stops a second surfaceCreated from opening the camera twice.
		if (!isHasSurface) {
			isHasSurface = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		isHasSurface = false;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	/**
	 * 获取条形码/二维码的结果
	 */
	public void handleDecode(String rawResult, Bundle bundle) {
		// Restarts the inactivity timer and beeps, then moves the parsing off the UI thread.
		inactivityTimer.onActivity();
		beepManager.playBeepSoundAndVibrate();
		/* Begin AsyncTask For Retrieve Data */
		new AsyncResultHandler().execute(rawResult);
		/* End AsyncTask For Retrieve Data */
	}

	// 解析扫描结果
	private class AsyncResultHandler extends AsyncTask<String, Void, Void> {
		/**
		 * Starts as "", so input that yields no data part is reported as unrecognized in
		 * onPostExecute.
		 */
		private String sData = "";
		private int nType = -1;

		@Override
		protected Void doInBackground(String... params) {
			// Expects "type=N|data=X". For example, with "type=64|data=ABC" typeEnd is 7, which is
			// greater than 5, so nType becomes 64 and sData becomes the text from index 13, "ABC".
			// Without "|data=", typeEnd is -1, nType stays -1 and sData is the text from index 5
			// onward.
			String ret = params[0];
			if ((ret != null) && (ret.length() > 0)) {
				int typeEnd = ret.indexOf("|data=");
				if (typeEnd > ("type=").length()) {
					nType = Integer.parseInt(ret.substring(
							("type=").length(), typeEnd));
				}
				sData = ret.substring(typeEnd + ("|data=").length());
				// The type only chooses the log line; every type goes on to validation in the same
				// way.
				switch (nType) {
				case 0:
					LogUtil.d("未知   : " + sData);
					break;
				case 10:
					LogUtil.d("ISBN10图书查询  :   " + sData);
					break;
				case 14:
					LogUtil.d("ISBN13图书查询   : " + sData);
					break;
				case 38:
					LogUtil.d("条形码  " + sData);
					break;
				case 64:
					LogUtil.d("QR码二维码  :" + sData);
					break;
				case 128:
					LogUtil.d("128编码格式二维码:  " + sData);
					break;
				default:
					LogUtil.d("其他:   " + sData);
					break;
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			super.onPostExecute(result);
			// Runs on the UI thread, which scanValidSn needs because it updates the EditText.
			if (sData != null && !sData.equals("")) {
				scanValidSn(sData);
			} else {
				LogUtil.e("无法识别");
			}

		}
	}

	/**
	 * 初始化摄像头并开始预览
	 */
	private void initCamera(SurfaceHolder surfaceHolder) {
		if (surfaceHolder == null) {
			throw new IllegalStateException("No SurfaceHolder provided");
		}
		// Returns early when the camera is already open, so a late surface callback does not
		// reopen it.
		if (cameraManager.isOpen()) {
			LogUtil.w("initCamera() while already open -- late SurfaceView callback?");
			return;
		}
		try {
			cameraManager.openDriver(surfaceHolder);
			// Creating the handler starts the preview, which can also throw a
			// RuntimeException.
			if (handler == null) {
				// Creating the handler starts the preview; onResume nulls it first, so each resume
				// gets a new one.
				handler = new ScanCaptureActivityHandler(this, cameraManager,
						768);
			}
			// Must follow openDriver, because the crop is scaled to the camera resolution, which
			// is only read after the driver is open.
			initCrop();
		} catch (IOException ioe) {
			LogUtil.e(ioe);
			displayFrameworkBugMessageAndExit();
		} catch (RuntimeException e) {
			LogUtil.e("Unexpected error initializing camera");
			displayFrameworkBugMessageAndExit();
		}
	}

	/**
	 * Only the dialog's cancel listener finishes the activity.
	 */
	private void displayFrameworkBugMessageAndExit() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("二维码/条码扫描器");
		builder.setMessage("相机打开出错，请稍后重试");
		final AlertDialog alertDialog = builder.create();
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				alertDialog.dismiss();
			}
		});
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				ScanActivity.this.finish();
			}
		});
		builder.show();
	}

	public Rect getCropRect() {
		return mCropRect;
	}

	/**
	 * Asks the finder view to map its scan frame onto camera-resolution coordinates.
	 */
	private void initCrop() {

		int cameraWidth = cameraManager.getCameraResolution().x;
		int cameraHeight = cameraManager.getCameraResolution().y;

		mCropRect = scanFinderCropView.getScanImageRect(cameraWidth,
				cameraHeight);
	}

	// 根据名称和类型获取资源ID，找不到时返回0
	public static int getResourceId(Context context, String name, String type) {
		int id = 0;
		PackageManager pm = context.getPackageManager();
		try {
			id = pm.getResourcesForApplication(
					context.getApplicationContext().getPackageName())
					.getIdentifier(name, type,
							context.getApplicationContext().getPackageName());
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return id;
	}

	// 此函数主要重写了返回键对应的函数，可以对返回部件进行一些调整
	@Override
	public void onBackPressed() {
		finish();
	}

	/**
	 * 校验sn信息
	 * 
	 * @param sn
	 */
	private void scanValidSn(final String sn) {
		// Writes the scanned code into the field first, so it stays visible even if validation
		// fails.
		try {
			EditText et = (EditText) findViewById(R.id.sn);
			et.setText(sn);

			Response.Listener<String> successListener = new Response.Listener<String>() {
				@Override
				public void onResponse(String result) {
					try {
						processResult(result, true);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};

			Response.ErrorListener errorListener = new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					try {
						// Errors go through ErrorHelper for the toast text, and then scanning
						// resumes.
						DialogUtil.getInstance().dismissProgressDialog();
						String errorMsg = new ErrorHelper().getMessage(
								ScanActivity.this.getContext(), error);
						showToast(errorMsg);
						reStartScan();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			ScanServcie.getInstance().validSn(this, sn, successListener,
					errorListener);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void reStartScan() {
		// Sends message 68 to the capture handler after 5000 ms; the failure paths of scanValidSn
		// and processResult resume scanning this way.
		handler.sendEmptyMessageDelayed(68,
				5000);
	}

	/**
	 * Error checks run in order: a numeric error_code above 0 comes first, then an "error" object
	 * with a "message", and otherwise success. For example, {"error_code":"0"} parses to 0, which
	 * is not above 0, so it falls through to the later checks. A missing card_id, sn or type
	 * throws JSONException and lands in the catch below.
	 */
	private void processResult(String result, boolean isClickNextButton) {
		try {
			DialogUtil.getInstance().dismissProgressDialog();
			JSONObject jo = new JSONObject(result);
			if (jo.has("error_code")
					&& StringUtil.parseInt(jo.getString("error_code")) > 0) {
				Toast.makeText(ScanActivity.this, jo.getString("error_msg"),
						Toast.LENGTH_LONG).show();
				reStartScan();
			} else if (jo.has("error")) {
				JSONObject jo2 = new JSONObject(jo.getString("error"));
				Toast.makeText(ScanActivity.this, jo2.getString("message"),
						Toast.LENGTH_LONG).show();
				reStartScan();
			} else {

				JSONObject jsinfo = new JSONObject(result);
				sninfo = new SNInfo();
				sninfo.setCard_id(jsinfo.getString("card_id"));
				sninfo.setSn(jsinfo.getString("sn"));
				sninfo.setType(jsinfo.getString("type"));

				EditText et = (EditText) findViewById(R.id.sn);
				et.setText(sninfo.sn);

				// Persisting the result lets init prefill this sn the next time the screen opens.
				ScanServcie.getInstance().saveSn(this, sninfo);
				forwardActivity(isClickNextButton);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(ScanActivity.this, "校验失败，请稍后重试",
					Toast.LENGTH_LONG).show();
			// The null check skips the restart when the screen is paused and the handler has been
			// released.
			if (handler != null)
				reStartScan();
		}
	}

	/**
	 * 主要是点击下一步按钮时，那么久判断sn码是否正确，在跳转到下一页，如果sn码为空，那么就不跳转
	 * 
	 * @param sn
	 */
	private void nextValidSn(final String sn) {
		String sndata = StringUtil.getNotNullStr(sn);
		sndata = sndata.trim();
		// Input made only of spaces counts as empty after trimming.
		if (sndata.length() <= 0)// sn码为空
		{
			Toast.makeText(this, getString(R.string.registersnisnulltip),
					Toast.LENGTH_LONG).show();
		} else {
			if (checkSnOk) // sn码有效，进入下一步
			{
				forwardActivity(true);
			} else {
				Response.Listener<String> successListener = new Response.Listener<String>() {
					@Override
					public void onResponse(String result) {
						processResult(result, true);
					}
				};
				// Unlike the scan path, this error path does not restart scanning; it only shows a
				// toast.
				Response.ErrorListener errorListener = new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						try {
							DialogUtil.getInstance().dismissProgressDialog();
							String errorMsg = new ErrorHelper().getMessage(
									ScanActivity.this.getContext(), error);
							showToast(errorMsg);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				};

				// This progress dialog is dismissed by processResult on success or by the error
				// listener.
				DialogUtil.getInstance().showProgressDialog(this,
						getString(R.string.registervalidsntip));
				ScanServcie.getInstance().validSn(this, sn, successListener,
						errorListener);
			}
		}
	}

	/**
	 * 跳转到下一页
	 */
	private void forwardActivity(boolean isClickNext) {
		// When "comefrom" is "huanji", the flow goes to updateCardSn instead of the next
		// registration screen; otherwise AcountInfoActivity starts only when isClickNext is true,
		// and every caller in this class passes true.
		if (getIntent().getExtras() != null
				&& StringUtil.getNotNullStr(
						getIntent().getExtras().getString("comefrom")).equals(
						"huanji")) {
			updateCardSn();
		} else {
			if (isClickNext)
				startActivity(new Intent(ScanActivity.this, AcountInfoActivity.class));
		}
	}

	private void updateCardSn() {
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		};

		Response.Listener<CodeMessage> listener = new Response.Listener<CodeMessage>() {
			@Override
			public void onResponse(CodeMessage response) {
				// The response message is shown only when the code equals "1".
				if (response.getCode().equals("1")) {
					Toast.makeText(ScanActivity.this, response.getMessage(),
							Toast.LENGTH_LONG).show();
				}
			}
		};

		String pcardid = ScanServcie.getInstance().getSninfo(this).getSn();

	}

	@Override
	public void showNextButton() {
		// The sn is read from the field when the button is tapped, so typed input and scanned
		// input follow the same check.
		Button button = (Button) findViewById(R.id.btn_right);
		button.setText(getString(R.string.next));
		button.setVisibility(View.VISIBLE);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String sn = ((EditText) findViewById(R.id.sn)).getText().toString();
				nextValidSn(sn);
			}
		});
	}

}
