/*
 * Runs the scan loop between the main thread and one background decode thread. The constructor
 * starts the thread and the preview and requests a frame. The decode thread rotates and crops each
 * frame, tries ZXing on it and posts success or failure back here. A failure requests the next
 * frame while the state is PREVIEW; a success moves to SUCCESS and passes the text to the page,
 * and no further frames are requested until RESTART_PREVIEW. quitSynchronously sets the final DONE
 * state, after which restart requests do nothing.
 */
package com.valrivel.register.scanhelp;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.edu.renrentong.activity.qrcode.CameraManager;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.valrivel.register.activity.ScanActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * 扫码页面（{@link ScanActivity}、ZbarActivity）的识别流程：创建时开始预览，把预览帧交给后台识别线程，识别出内容后交给
 * {@link ScanPage#handleDecode(String, Bundle)}（内容为 "type=类型码|data=内容"，类型码与 ZBar 的编号一致：
 * 64 二维码，128 Code128，13 EAN-13，14 ISBN-13 …），之后停下；收到消息 {@link #RESTART_PREVIEW}（68）时重新开始识别。
 * <p>
 * 识别用 ZXing（com.google.zxing:core）。
 */
public final class ScanCaptureActivityHandler extends Handler {

	/** 识别一维条码 */
	public static final int BARCODE_MODE = 256;
	/** 识别二维码 */
	public static final int QRCODE_MODE = 512;
	/** 一维条码和二维码都识别 */
	public static final int ALL_MODE = BARCODE_MODE | QRCODE_MODE;

	/** 扫码页面：接收识别结果，给出取景框在预览帧中的位置（null 时识别整帧） */
	public interface ScanPage {
		/**
		 * Called on the main thread at most once per PREVIEW round, with an empty Bundle.
		 */
		void handleDecode(String rawResult, Bundle bundle);

		/**
		 * Called on the decode thread for every frame. Its coordinates are in the frame after
		 * rotation.
		 */
		Rect getCropRect();
	}

	/** 重新开始预览和识别（ScanActivity 识别失败 5 秒后发送） */
	public static final int RESTART_PREVIEW = 68;

	/**
	 * Private message codes; RESTART_PREVIEW (68) shares the same what space, and only this
	 * handler acts on it.
	 */
	private static final int DECODE = 1;
	private static final int DECODE_SUCCEEDED = 2;
	private static final int DECODE_FAILED = 3;
	private static final int QUIT = 4;

	/**
	 * PREVIEW accepts results and keeps requesting frames, SUCCESS drops late results, and DONE is
	 * final.
	 */
	private enum State {
		PREVIEW, SUCCESS, DONE
	}

	private final ScanPage activity;
	private final CameraManager cameraManager;
	private final HandlerThread decodeThread;
	private final Handler decodeHandler;
	private State state;

	public ScanCaptureActivityHandler(ScanPage activity, CameraManager cameraManager, int decodeMode) {
		// Bound to the main looper, so handleDecode and restarts run on the UI thread whichever
		// thread builds this handler.
		super(Looper.getMainLooper());
		this.activity = activity;
		this.cameraManager = cameraManager;
		decodeThread = new HandlerThread("scan-decode");
		decodeThread.start();
		// The thread is started first because HandlerThread.getLooper returns null for a thread
		// that is not alive.
		decodeHandler = new DecodeHandler(decodeThread.getLooper(), this, cameraManager, activity, decodeMode);
		cameraManager.startPreview();
		// The state starts as null, not DONE, so this first restart goes ahead.
		restartPreviewAndDecode();
	}

	@Override
	public void handleMessage(Message message) {
		switch (message.what) {
		case RESTART_PREVIEW:
			restartPreviewAndDecode();
			break;
		case DECODE_SUCCEEDED:
			// The check drops results that arrive after a success or after quitting, so the page
			// is told only once per round.
			if (state == State.PREVIEW) {
				state = State.SUCCESS;
				Bundle bundle = message.getData();
				activity.handleDecode((String) message.obj, bundle);
			}
			break;
		case DECODE_FAILED:
			// 这一帧没有识别出内容，取下一帧
			if (state == State.PREVIEW) {
				// Only one frame is requested at a time, so at most one decode is ever in flight.
				cameraManager.requestPreviewFrame(decodeHandler, DECODE);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 停止预览和识别线程，等识别线程结束（最多半秒）
	 */
	public void quitSynchronously() {
		// DONE is set first, so failure or restart messages already queued request no more frames.
		state = State.DONE;
		cameraManager.stopPreview();
		Message.obtain(decodeHandler, QUIT).sendToTarget();
		try {
			// The wait is bounded. A decode still running after 500 ms may post later, but those
			// messages are ignored because the state is DONE.
			decodeThread.join(500L);
		} catch (InterruptedException e) {
			// Restores the interrupt flag that the join cleared.
			Thread.currentThread().interrupt();
		}
		removeMessages(DECODE_SUCCEEDED);
		removeMessages(DECODE_FAILED);
		removeMessages(RESTART_PREVIEW);
	}

	private void restartPreviewAndDecode() {
		if (state == State.DONE) {
			return;
		}
		state = State.PREVIEW;
		cameraManager.startPreview();
		cameraManager.requestPreviewFrame(decodeHandler, DECODE);
	}

	/**
	 * 识别线程：把一帧转成屏幕方向、截取取景框部分后识别
	 */
	private static final class DecodeHandler extends Handler {
		private final Handler resultHandler;
		private final CameraManager cameraManager;
		private final ScanPage activity;
		private final FrameDecoder decoder;
		private boolean running = true;

		DecodeHandler(Looper looper, Handler resultHandler, CameraManager cameraManager, ScanPage activity,
				int decodeMode) {
			super(looper);
			this.resultHandler = resultHandler;
			this.cameraManager = cameraManager;
			this.activity = activity;
			this.decoder = new FrameDecoder(decodeMode);
		}

		@Override
		public void handleMessage(Message message) {
			// After QUIT, any DECODE messages still queued are ignored.
			if (!running) {
				return;
			}
			switch (message.what) {
			case DECODE:
				// The frame bytes come in obj, the width in arg1 and the height in arg2.
				decode((byte[]) message.obj, message.arg1, message.arg2);
				break;
			case QUIT:
				running = false;
				Looper looper = Looper.myLooper();
				if (looper != null) {
					looper.quit();
				}
				break;
			default:
				break;
			}
		}

		private void decode(byte[] data, int width, int height) {
			int rotation = cameraManager.getRotation();
			byte[] lum = data;
			int w = width;
			int h = height;
			if (rotation % 360 != 0) {
				lum = rotate(data, width, height, rotation);
				// For a quarter turn the sides swap: a 640x480 frame rotated by 90 is decoded as
				// 480x640.
				if (rotation % 180 != 0) {
					w = height;
					h = width;
				}
			}
			Rect crop = activity.getCropRect();
			// The whole frame is used when the crop is null, empty or too large. For example, a
			// crop of 0,0,500,500 on a frame 480 wide is too wide, so the whole frame is decoded.
			if (crop == null || crop.isEmpty() || crop.right > w || crop.bottom > h) {
				crop = new Rect(0, 0, w, h);
			}
			String raw = decoder.decode(lum, w, h, crop);
			if (raw != null) {
				Message msg = Message.obtain(resultHandler, DECODE_SUCCEEDED, raw);
				// An empty Bundle is attached, so the page never receives a null bundle.
				msg.setData(new Bundle());
				msg.sendToTarget();
			} else {
				Message.obtain(resultHandler, DECODE_FAILED).sendToTarget();
			}
		}

		/**
		 * 转动亮度平面（NV21 的前 width*height 字节）
		 */
		private static byte[] rotate(byte[] data, int width, int height, int rotation) {
			// Only the luminance plane is copied; the chroma bytes after width*height are dropped,
			// because decoding reads luminance alone.
			byte[] out = new byte[width * height];
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					byte v = data[y * width + x];
					switch (rotation % 360) {
					case 90:
						// Quarter turn clockwise, with the new rows height long. With width 4 and
						// height 2, pixel (0,0) lands at out[1], the top-right of the 2-wide
						// result.
						out[x * height + (height - 1 - y)] = v;
						break;
					case 180:
						// Half turn: both the row and the column are mirrored, and the size stays
						// width*height.
						out[(height - 1 - y) * width + (width - 1 - x)] = v;
						break;
					default: // 270
						// Any other remainder, such as 270, is treated as a quarter turn
						// counter-clockwise: pixel (x,y) goes to row width-1-x, column y.
						out[(width - 1 - x) * height + y] = v;
						break;
					}
				}
			}
			return out;
		}
	}

	/**
	 * 用 ZXing 识别一帧亮度数据
	 */
	static final class FrameDecoder {
		private static final BarcodeFormat[] BARCODE_FORMATS = {BarcodeFormat.EAN_13, BarcodeFormat.EAN_8,
				BarcodeFormat.UPC_A, BarcodeFormat.UPC_E, BarcodeFormat.CODE_39, BarcodeFormat.CODE_93,
				BarcodeFormat.CODE_128, BarcodeFormat.ITF, BarcodeFormat.CODABAR};

		private final MultiFormatReader reader = new MultiFormatReader();

		FrameDecoder(int decodeMode) {
			List<BarcodeFormat> formats = new ArrayList<BarcodeFormat>();
			if ((decodeMode & BARCODE_MODE) != 0) {
				formats.addAll(Arrays.asList(BARCODE_FORMATS));
			}
			// A mode with neither bit set, such as 0, falls back to QR, so the reader is never
			// given an empty format list.
			if ((decodeMode & QRCODE_MODE) != 0 || formats.isEmpty()) {
				formats.add(BarcodeFormat.QR_CODE);
			}
			Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
			hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
			hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
			reader.setHints(hints);
		}

		/**
		 * 识别出的内容，"type=类型码|data=内容"；没有识别出时为 null
		 */
		String decode(byte[] lum, int width, int height, Rect crop) {
			try {
				// The crop becomes the source window, and the final false means no horizontal
				// mirroring.
				PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(lum, width, height, crop.left,
						crop.top, crop.width(), crop.height(), false);
				Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
				String text = result.getText();
				if (text == null) {
					return null;
				}
				// For example, a QR code reading "abc" yields "type=64|data=abc".
				return "type=" + zbarType(result.getBarcodeFormat().name(), text) + "|data=" + text;
			} catch (ReaderException e) {
				// 这一帧没有可识别的内容
				return null;
			} finally {
				// The reader is reset after every frame, whether it succeeded or failed, before
				// the next call.
				reader.reset();
			}
		}

		/**
		 * ZXing 的格式名换成 ZBar 的类型码
		 */
		static int zbarType(String format, String text) {
			if ("QR_CODE".equals(format)) {
				return 64;
			} else if ("CODE_128".equals(format)) {
				return 128;
			} else if ("EAN_13".equals(format)) {
				// EAN-13 values starting 978 or 979 are reported as ISBN-13 (14); all other EAN-13
				// values are reported as 13.
				return text.startsWith("978") || text.startsWith("979") ? 14 : 13;
			} else if ("EAN_8".equals(format)) {
				return 8;
			} else if ("UPC_A".equals(format)) {
				return 12;
			} else if ("UPC_E".equals(format)) {
				return 9;
			} else if ("CODE_39".equals(format)) {
				return 39;
			} else if ("CODE_93".equals(format)) {
				return 93;
			} else if ("ITF".equals(format)) {
				return 25;
			} else if ("CODABAR".equals(format)) {
				return 38;
			}
			// Any format not listed gives 0.
			return 0;
		}
	}
}
