/*
 * Drives the device camera for scanning. openDriver picks a back-facing camera, sets the preview
 * size, focus mode and display rotation, and attaches the surface. startPreview and stopPreview
 * switch the preview and the repeating auto-focus loop on and off, and requestPreviewFrame hands
 * one frame to a caller's Handler. Every public method and the focus task lock on the instance, so
 * they never run over each other. The intended order is openDriver, startPreview, any number of
 * requestPreviewFrame calls, then closeDriver, which stops the preview itself; configure fills
 * previewSize and rotation during openDriver for the getters and the frame callback.
 */
package com.edu.renrentong.activity.qrcode;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.edu.renrentong.util.LogUtil;

import java.io.IOException;
import java.util.List;

/**
 * 扫码用的摄像头：打开后置摄像头、设置预览尺寸、对焦方式和显示方向，开始/停止预览，并按需取一帧预览数据。
 * <p>
 * 竖屏时摄像头画面要转 90 度显示，{@link #getCameraResolution()} 给出的是按屏幕方向的预览尺寸
 * （竖屏时宽高已对调），与取景框的坐标一致；{@link #requestPreviewFrame} 交出的帧仍是摄像头方向的原始数据，
 * 同时带上原始宽高和是否需要转向。
 */
public final class CameraManager {

	/** 自动对焦的间隔 */
	private static final long AUTO_FOCUS_INTERVAL_MS = 2000L;
	/** 预览尺寸的下限（像素数），太小的尺寸识别不了 */
	private static final int MIN_PREVIEW_PIXELS = 480 * 320;

	/**
	 * Holds the application context rather than the one passed in, so resources and the window
	 * service are read without keeping a reference to the calling activity.
	 */
	private final Context context;
	/**
	 * Non-null only between a successful openDriver and closeDriver; isOpen and every camera call
	 * test it.
	 */
	private Camera camera;
	/**
	 * True between startPreview and stopPreview; it stops a second start, and it lets the focus
	 * task and frame requests return early when no preview is running.
	 */
	private boolean previewing;
	/** 摄像头方向的预览尺寸 */
	private Point previewSize;
	/** 预览画面相对屏幕需要转的角度（0/90/180/270） */
	private int rotation;
	/**
	 * Built without a Looper argument, so it runs on the thread that constructs this manager; that
	 * thread must have a Looper, and the focus loop runs there.
	 */
	private final Handler focusHandler = new Handler();
	/**
	 * Set by configure only when the camera falls back to FOCUS_MODE_AUTO; continuous-picture mode
	 * focuses by itself and needs no loop.
	 */
	private boolean useAutoFocus;

	public CameraManager(Context context) {
		this.context = context.getApplicationContext();
	}

	/**
	 * 打开摄像头并把预览接到 holder 上；没有可用摄像头时抛 IOException，
	 * 摄像头被占用等情况抛 RuntimeException（由 Camera.open 抛出）。
	 */
	public synchronized void openDriver(SurfaceHolder holder) throws IOException {
		// A second call while open keeps the existing camera and ignores the new holder.
		if (camera != null) {
			return;
		}
		int cameraId = findBackCamera();
		// findBackCamera gives -1 only when the device reports no cameras; then the no-argument
		// open is tried, which returns null when there is no back camera.
		Camera theCamera = cameraId >= 0 ? Camera.open(cameraId) : Camera.open();
		if (theCamera == null) {
			throw new IOException("没有可用的摄像头");
		}
		// If configuring or binding the surface throws, the camera is released before rethrowing,
		// so it is not left locked; camera stays null and a later openDriver can try again.
		try {
			configure(theCamera, cameraId);
			theCamera.setPreviewDisplay(holder);
		} catch (IOException e) {
			theCamera.release();
			throw e;
		} catch (RuntimeException e) {
			theCamera.release();
			throw e;
		}
		// Assigned only after every step has succeeded, so isOpen never reports a half-configured
		// camera.
		camera = theCamera;
	}

	public synchronized boolean isOpen() {
		return camera != null;
	}

	/**
	 * 停止预览并释放摄像头；没有打开时什么也不做
	 */
	public synchronized void closeDriver() {
		// The preview is stopped, and the pending focus task removed, before the camera is
		// released.
		stopPreview();
		if (camera != null) {
			camera.release();
			camera = null;
		}
	}

	public synchronized void startPreview() {
		if (camera != null && !previewing) {
			camera.startPreview();
			previewing = true;
			if (useAutoFocus) {
				// One post starts the focus loop; each autoFocus callback posts the task again, so
				// it keeps running until stopPreview.
				focusHandler.post(autoFocusTask);
			}
		}
	}

	public synchronized void stopPreview() {
		// Removed first and without condition, so a focus task that is already queued is dropped
		// even when no preview is running.
		focusHandler.removeCallbacks(autoFocusTask);
		if (camera != null && previewing) {
			try {
				// cancelAutoFocus can throw a RuntimeException; the failure is only logged so the
				// preview still stops.
				camera.cancelAutoFocus();
			} catch (RuntimeException e) {
				LogUtil.w("cancelAutoFocus: " + e);
			}
			// Clears a pending one-shot request, so no frame reaches a handler after the stop.
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			previewing = false;
		}
	}

	/**
	 * 取下一帧预览数据：到达时向 handler 发送 what 为 message 的消息，obj 为数据（NV21），
	 * arg1/arg2 为摄像头方向的宽和高。没有在预览时什么也不做。
	 */
	public synchronized void requestPreviewFrame(final Handler handler, final int message) {
		if (camera == null || !previewing) {
			return;
		}
		// One-shot: only the next frame is delivered, so the caller must ask again for every frame
		// it wants.
		camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
			@Override
			public void onPreviewFrame(byte[] data, Camera cam) {
				// The width and height sent are camera-oriented, e.g. 1280 and 720 even in
				// portrait, matching the layout of the frame bytes.
				Point size = previewSize;
				if (handler != null && size != null && data != null) {
					Message msg = handler.obtainMessage(message, size.x, size.y, data);
					msg.sendToTarget();
				}
			}
		});
	}

	/**
	 * 按屏幕方向的预览尺寸（竖屏时宽高对调）；没有打开过摄像头时为 null
	 */
	public synchronized Point getCameraResolution() {
		if (previewSize == null) {
			return null;
		}
		// Worked example: previewSize 1280x720 with rotation 90 gives 720x1280, and with rotation
		// 0 or 180 it stays 1280x720. A new Point is returned each time, so callers cannot change
		// previewSize.
		return rotation % 180 == 0 ? new Point(previewSize.x, previewSize.y) : new Point(previewSize.y, previewSize.x);
	}

	/**
	 * 预览画面相对屏幕需要转的角度
	 */
	public synchronized int getRotation() {
		return rotation;
	}

	/**
	 * Runs on focusHandler's thread under the manager's lock, and checks the state again because
	 * it can fire after stopPreview or closeDriver.
	 */
	private final Runnable autoFocusTask = new Runnable() {
		@Override
		public void run() {
			synchronized (CameraManager.this) {
				if (camera == null || !previewing) {
					return;
				}
				try {
					camera.autoFocus(new Camera.AutoFocusCallback() {
						@Override
						public void onAutoFocus(boolean success, Camera cam) {
							// The next attempt is scheduled only after this one finishes, so
							// attempts never overlap; if the preview has stopped, the reposted run
							// returns at its state check.
							focusHandler.postDelayed(autoFocusTask, AUTO_FOCUS_INTERVAL_MS);
						}
					});
				} catch (RuntimeException e) {
					LogUtil.w("autoFocus: " + e);
					// When autoFocus throws, the task is retried after the same interval instead
					// of ending the loop.
					focusHandler.postDelayed(autoFocusTask, AUTO_FOCUS_INTERVAL_MS);
				}
			}
		}
	};

	/**
	 * Returns the first back-facing camera id; when there is none it falls back to id 0 if any
	 * camera exists, and -1 otherwise.
	 */
	private static int findBackCamera() {
		int count = Camera.getNumberOfCameras();
		Camera.CameraInfo info = new Camera.CameraInfo();
		for (int i = 0; i < count; i++) {
			Camera.getCameraInfo(i, info);
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
				return i;
			}
		}
		return count > 0 ? 0 : -1;
	}

	/**
	 * Rotation is worked out first because the wanted size depends on orientation. Size and focus
	 * mode are then applied together, and the preview size is read back from the camera, falling
	 * back to the chosen size and then to the screen-based target.
	 */
	private void configure(Camera theCamera, int cameraId) {
		Camera.Parameters parameters = theCamera.getParameters();
		Point screen = screenSize();
		boolean portrait = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
		rotation = displayRotation(cameraId, portrait);

		// 摄像头的预览尺寸按横向给出：竖屏时拿屏幕的长边对宽
		Point wanted = portrait ? new Point(screen.y, screen.x) : screen;
		// E.g. a 1080x1920 portrait screen asks for 1920x1080, a ratio of about 1.78.
		Camera.Size best = bestPreviewSize(parameters.getSupportedPreviewSizes(), wanted);
		if (best != null) {
			parameters.setPreviewSize(best.width, best.height);
		}

		List<String> focusModes = parameters.getSupportedFocusModes();
		// Reset on each configure, so a reopened camera does not keep an earlier camera's choice.
		useAutoFocus = false;
		if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
			parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
		} else if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
			parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
			useAutoFocus = true;
		}
		theCamera.setParameters(parameters);
		// This turns only the on-screen preview; the frame bytes stay in camera orientation.
		theCamera.setDisplayOrientation(rotation);

		Camera.Size actual = theCamera.getParameters().getPreviewSize();
		if (actual != null) {
			previewSize = new Point(actual.width, actual.height);
		} else if (best != null) {
			previewSize = new Point(best.width, best.height);
		} else {
			previewSize = wanted;
		}
		LogUtil.d("camera preview " + previewSize.x + "x" + previewSize.y + " rotation " + rotation);
	}

	private Point screenSize() {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Clamped to at least 1, so the ratio in bestPreviewSize never divides by zero.
		return new Point(Math.max(1, dm.widthPixels), Math.max(1, dm.heightPixels));
	}

	/**
	 * Combines the display's rotation with the sensor's mounting angle from CameraInfo to get the
	 * clockwise angle for setDisplayOrientation.
	 */
	private int displayRotation(int cameraId, boolean portrait) {
		int degrees = 0;
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		if (wm != null && wm.getDefaultDisplay() != null) {
			switch (wm.getDefaultDisplay().getRotation()) {
			case Surface.ROTATION_90:
				degrees = 90;
				break;
			case Surface.ROTATION_180:
				degrees = 180;
				break;
			case Surface.ROTATION_270:
				degrees = 270;
				break;
			default:
				degrees = 0;
				break;
			}
		}
		if (cameraId < 0) {
			// With no camera id to query, portrait gets 90 and landscape 0.
			return portrait ? 90 : 0;
		}
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(cameraId, info);
		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			// Front camera: the preview is mirrored, so the angle is negated. E.g. sensor
			// orientation 270 with display rotation 0 gives (360 - 270) % 360 = 90.
			return (360 - (info.orientation + degrees) % 360) % 360;
		}
		// Back camera: e.g. sensor orientation 90 gives 90 at display rotation 0, and (90 - 90 +
		// 360) % 360 = 0 at rotation 90.
		return (info.orientation - degrees + 360) % 360;
	}

	/**
	 * 宽高比最接近 wanted、像素数不小于下限的尺寸；没有时取最大的尺寸
	 */
	private static Camera.Size bestPreviewSize(List<Camera.Size> sizes, Point wanted) {
		if (sizes == null || sizes.isEmpty()) {
			return null;
		}
		// Both ratios are long side over short side: wanted already comes long side first, and
		// each size is put in that order with max and min below.
		double wantedRatio = (double) wanted.x / wanted.y;
		Camera.Size best = null;
		double bestDiff = Double.MAX_VALUE;
		Camera.Size largest = null;
		for (Camera.Size s : sizes) {
			// Tracked over every size, including those under the pixel floor, so it can serve as
			// the fallback.
			if (largest == null || s.width * s.height > largest.width * largest.height) {
				largest = s;
			}
			if (s.width * s.height < MIN_PREVIEW_PIXELS) {
				continue;
			}
			int w = Math.max(s.width, s.height);
			int h = Math.min(s.width, s.height);
			double diff = Math.abs((double) w / h - wantedRatio);
			// Ratios within 1e-6 of each other count as equal, and the tie goes to the larger
			// area. E.g. wanting 1.78 from 1280x720 and 1920x1080 (both 1.78) picks 1920x1080,
			// while 640x480 (1.33) loses to either.
			if (diff < bestDiff - 1e-6 || (Math.abs(diff - bestDiff) <= 1e-6 && best != null
					&& s.width * s.height > best.width * best.height)) {
				best = s;
				bestDiff = diff;
			}
		}
		return best != null ? best : largest;
	}
}
