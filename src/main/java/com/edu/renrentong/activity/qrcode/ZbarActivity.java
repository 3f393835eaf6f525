/*
 * Ties the scan screen together. onResume makes a fresh CameraManager and opens it once the
 * preview surface exists, either at once or from surfaceCreated; initCamera then starts the
 * decoding handler and maps the finder square into preview coordinates for getCropRect. A decoded
 * result and a typed entry both end in deliver, which returns the text to the caller or opens the
 * result screen, then finishes. onPause tears down in reverse order: decoder first, then camera.
 */
package com.edu.renrentong.activity.qrcode;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.edu.renrentong.R;
import com.edu.renrentong.activity.base.BaseActivity;
import com.valrivel.register.scanhelp.ScanCaptureActivityHandler;

/**
 * 扫一扫：取得二维码 / 条码的内容。
 * <p>
 * 打开时用后置摄像头预览，预览帧由 ScanCaptureActivityHandler（ZXing）识别取景框内的二维码和条码；
 * 摄像头不可用时，可在输入框中手动输入内容后点“确定”。
 * <p>
 * 以 startActivityForResult 打开时（HomePageActivity.openZxing），结果以 RESULT_OK 和 Intent 的
 * String "data" 交回；返回键取消，不带 Intent。不是为结果打开时，结果在 QrFinderResultActivity
 * （"result"）中显示。
 */
public class ZbarActivity extends BaseActivity implements SurfaceHolder.Callback,
		ScanCaptureActivityHandler.ScanPage {

	/** 交回调用者的结果字段 */
	public static final String EXTRA_DATA = "data";

	private EditText mInput;
	private SurfaceView mPreview;
	private FinderView mFinder;
	private CameraManager cameraManager;
	private ScanCaptureActivityHandler handler;
	/**
	 * Records whether the surface exists now, since surfaceCreated can come before or after
	 * onResume.
	 */
	private boolean hasSurface;
	/**
	 * Scan region in screen-oriented preview pixels; null until the camera opens, and it stays
	 * null when opening fails.
	 */
	private Rect mCropRect;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_zbar);
		findViewById(R.id.image_btn_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancel();
			}
		});
		mInput = (EditText) findViewById(R.id.zbar_input);
		mInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					confirmInput();
					return true;
				}
				return false;
			}
		});
		findViewById(R.id.btn_right).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmInput();
			}
		});
		mPreview = (SurfaceView) findViewById(R.id.surface_view);
		mFinder = (FinderView) findViewById(R.id.finder_view);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A new manager on every resume, because onPause closed the previous one's camera.
		cameraManager = new CameraManager(this);
		if (hasSurface) {
			initCamera(mPreview.getHolder());
		} else {
			// The surface is not ready yet, so surfaceCreated will open the camera.
			mPreview.getHolder().addCallback(this);
		}
	}

	@Override
	protected void onPause() {
		if (handler != null) {
			// The decoder is stopped and dropped before closeDriver releases the camera it was
			// given.
			handler.quitSynchronously();
			handler = null;
		}
		cameraManager.closeDriver();
		// Removes the callback added in onResume only when it never fired; while the surface
		// exists, the callback stays so surfaceDestroyed can clear hasSurface.
		if (!hasSurface) {
			mPreview.getHolder().removeCallback(this);
		}
		super.onPause();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Guarded so that a repeated callback does not open the camera a second time.
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	/**
	 * 打开摄像头并开始识别；摄像头不可用时提示手动输入
	 */
	private void initCamera(SurfaceHolder holder) {
		// Both onResume and surfaceCreated lead here, and this check keeps the camera opened only
		// once.
		if (cameraManager.isOpen()) {
			return;
		}
		try {
			cameraManager.openDriver(holder);
			// Made after openDriver, so the handler is given a manager that is already open.
			handler = new ScanCaptureActivityHandler(this, cameraManager, ScanCaptureActivityHandler.ALL_MODE);
			// getCameraResolution is screen-oriented like the finder view, so the scaling between
			// them needs no rotation.
			Point size = cameraManager.getCameraResolution();
			mCropRect = mFinder.getScanImageRect(size.x, size.y);
		} catch (Exception e) {
			((TextView) findViewById(R.id.tip)).setText(R.string.zbar_camera_unavailable);
		}
	}

	@Override
	public Rect getCropRect() {
		return mCropRect;
	}

	/**
	 * 识别出的内容（"type=类型码|data=内容"）中的内容交回
	 */
	@Override
	public void handleDecode(String rawResult, Bundle bundle) {
		// Keeps everything after the first "|data=", e.g. "type=X|data=abc" gives "abc".
		deliver(rawResult.substring(rawResult.indexOf("|data=") + "|data=".length()));
	}

	private void confirmInput() {
		String text = mInput.getText().toString().trim();
		if (TextUtils.isEmpty(text)) {
			showToast(R.string.zbar_input_empty);
			return;
		}
		deliver(text);
	}

	/**
	 * 交出扫描结果并关闭
	 */
	private void deliver(String text) {
		// getCallingActivity is non-null only when the screen was started for a result.
		if (getCallingActivity() != null) {
			setResult(Activity.RESULT_OK, new Intent().putExtra(EXTRA_DATA, text));
		} else {
			startActivity(new Intent(this, QrFinderResultActivity.class).putExtra("result", text));
		}
		finish();
	}

	private void cancel() {
		// No Intent goes with the cancel, so the caller's data is null.
		setResult(Activity.RESULT_CANCELED);
		finish();
	}

	@Override
	public void onBackPressed() {
		// Back always cancels, in place of the default finish.
		cancel();
	}
}
