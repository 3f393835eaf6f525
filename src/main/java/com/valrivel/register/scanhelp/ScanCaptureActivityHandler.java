package com.valrivel.register.scanhelp;

import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.edu.renrentong.activity.qrcode.CameraManager;
import com.edu.renrentong.util.LogUtil;
import com.valrivel.register.activity.ScanActivity;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * 扫码页面的识别流程：创建时开始预览，把预览帧交给后台识别线程，识别出内容后交给
 * {@link ScanActivity#handleDecode(String, Bundle)}（内容为 "type=类型码|data=内容"，类型码与 ZBar 的编号一致：
 * 64 二维码，128 Code128，13 EAN-13，14 ISBN-13 …），之后停下；收到消息 {@link #RESTART_PREVIEW}（68）时重新开始识别。
 * <p>
 * 识别用 ZXing（com.google.zxing:core）。它不在本应用的依赖中时，识别线程只记一条日志、不再取帧，
 * 用户仍可手动输入序列号。
 */
public final class ScanCaptureActivityHandler extends Handler {

	/** 识别一维条码 */
	public static final int BARCODE_MODE = 256;
	/** 识别二维码 */
	public static final int QRCODE_MODE = 512;
	/** 一维条码和二维码都识别 */
	public static final int ALL_MODE = BARCODE_MODE | QRCODE_MODE;

	/** 重新开始预览和识别（ScanActivity 识别失败 5 秒后发送） */
	public static final int RESTART_PREVIEW = 68;

	private static final int DECODE = 1;
	private static final int DECODE_SUCCEEDED = 2;
	private static final int DECODE_FAILED = 3;
	private static final int QUIT = 4;

	private enum State {
		PREVIEW, SUCCESS, DONE
	}

	private final ScanActivity activity;
	private final CameraManager cameraManager;
	private final HandlerThread decodeThread;
	private final Handler decodeHandler;
	private State state;

	public ScanCaptureActivityHandler(ScanActivity activity, CameraManager cameraManager, int decodeMode) {
		super(Looper.getMainLooper());
		this.activity = activity;
		this.cameraManager = cameraManager;
		decodeThread = new HandlerThread("scan-decode");
		decodeThread.start();
		decodeHandler = new DecodeHandler(decodeThread.getLooper(), this, cameraManager, activity, decodeMode);
		cameraManager.startPreview();
		restartPreviewAndDecode();
	}

	@Override
	public void handleMessage(Message message) {
		switch (message.what) {
		case RESTART_PREVIEW:
			restartPreviewAndDecode();
			break;
		case DECODE_SUCCEEDED:
			if (state == State.PREVIEW) {
				state = State.SUCCESS;
				Bundle bundle = message.getData();
				activity.handleDecode((String) message.obj, bundle);
			}
			break;
		case DECODE_FAILED:
			// 这一帧没有识别出内容，取下一帧
			if (state == State.PREVIEW) {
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
		state = State.DONE;
		cameraManager.stopPreview();
		Message.obtain(decodeHandler, QUIT).sendToTarget();
		try {
			decodeThread.join(500L);
		} catch (InterruptedException e) {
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
		private final ScanActivity activity;
		private final FrameDecoder decoder;
		private boolean running = true;

		DecodeHandler(Looper looper, Handler resultHandler, CameraManager cameraManager, ScanActivity activity,
				int decodeMode) {
			super(looper);
			this.resultHandler = resultHandler;
			this.cameraManager = cameraManager;
			this.activity = activity;
			this.decoder = FrameDecoder.create(decodeMode);
		}

		@Override
		public void handleMessage(Message message) {
			if (!running) {
				return;
			}
			switch (message.what) {
			case DECODE:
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
			if (decoder == null) {
				return;
			}
			int rotation = cameraManager.getRotation();
			byte[] lum = data;
			int w = width;
			int h = height;
			if (rotation % 360 != 0) {
				lum = rotate(data, width, height, rotation);
				if (rotation % 180 != 0) {
					w = height;
					h = width;
				}
			}
			Rect crop = activity.getCropRect();
			if (crop == null || crop.isEmpty() || crop.right > w || crop.bottom > h) {
				crop = new Rect(0, 0, w, h);
			}
			String raw = decoder.decode(lum, w, h, crop);
			if (raw != null) {
				Message msg = Message.obtain(resultHandler, DECODE_SUCCEEDED, raw);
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
			byte[] out = new byte[width * height];
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					byte v = data[y * width + x];
					switch (rotation % 360) {
					case 90:
						out[x * height + (height - 1 - y)] = v;
						break;
					case 180:
						out[(height - 1 - y) * width + (width - 1 - x)] = v;
						break;
					default: // 270
						out[(width - 1 - x) * height + y] = v;
						break;
					}
				}
			}
			return out;
		}
	}

	/**
	 * 用 ZXing 识别一帧亮度数据；ZXing 不在类路径上时 {@link #create} 给出 null。
	 * ZXing 是可选的依赖，因此通过反射调用。
	 */
	static final class FrameDecoder {
		private static final String PKG = "com.google.zxing.";
		private static final String[] BARCODE_FORMATS = {"EAN_13", "EAN_8", "UPC_A", "UPC_E", "CODE_39", "CODE_93",
				"CODE_128", "ITF", "CODABAR"};

		private final Object reader;
		private final Method decodeWithState;
		private final Method reset;
		private final Class<?> sourceClass;
		private final Class<?> luminanceSourceClass;
		private final Class<?> binarizerClass;
		private final Class<?> hybridBinarizerClass;
		private final Class<?> binaryBitmapClass;

		private FrameDecoder(int decodeMode) throws ReflectiveOperationException {
			Class<?> readerClass = Class.forName(PKG + "MultiFormatReader");
			@SuppressWarnings({"unchecked", "rawtypes"})
			Class<Enum> hintType = (Class<Enum>) Class.forName(PKG + "DecodeHintType");
			@SuppressWarnings({"unchecked", "rawtypes"})
			Class<Enum> formatType = (Class<Enum>) Class.forName(PKG + "BarcodeFormat");
			List<Object> formats = new ArrayList<Object>();
			if ((decodeMode & BARCODE_MODE) != 0) {
				for (String f : BARCODE_FORMATS) {
					formats.add(Enum.valueOf(formatType, f));
				}
			}
			if ((decodeMode & QRCODE_MODE) != 0 || formats.isEmpty()) {
				formats.add(Enum.valueOf(formatType, "QR_CODE"));
			}
			@SuppressWarnings({"unchecked", "rawtypes"})
			Map hints = new EnumMap(hintType);
			hints.put(Enum.valueOf(hintType, "POSSIBLE_FORMATS"), formats);
			hints.put(Enum.valueOf(hintType, "CHARACTER_SET"), "UTF-8");
			reader = readerClass.getConstructor().newInstance();
			readerClass.getMethod("setHints", Map.class).invoke(reader, hints);
			binaryBitmapClass = Class.forName(PKG + "BinaryBitmap");
			decodeWithState = readerClass.getMethod("decodeWithState", binaryBitmapClass);
			reset = readerClass.getMethod("reset");
			sourceClass = Class.forName(PKG + "PlanarYUVLuminanceSource");
			luminanceSourceClass = Class.forName(PKG + "LuminanceSource");
			binarizerClass = Class.forName(PKG + "Binarizer");
			hybridBinarizerClass = Class.forName(PKG + "common.HybridBinarizer");
		}

		static FrameDecoder create(int decodeMode) {
			try {
				return new FrameDecoder(decodeMode);
			} catch (ReflectiveOperationException e) {
				LogUtil.w("没有条码识别库（ZXing），只能手动输入序列号: " + e);
				return null;
			} catch (RuntimeException e) {
				LogUtil.w("条码识别库初始化失败: " + e);
				return null;
			}
		}

		/**
		 * 识别出的内容，"type=类型码|data=内容"；没有识别出时为 null
		 */
		String decode(byte[] lum, int width, int height, Rect crop) {
			try {
				Object source = sourceClass.getConstructor(byte[].class, int.class, int.class, int.class, int.class,
						int.class, int.class, boolean.class).newInstance(lum, width, height, crop.left, crop.top,
						crop.width(), crop.height(), false);
				Object binarizer = hybridBinarizerClass.getConstructor(luminanceSourceClass).newInstance(source);
				Object bitmap = binaryBitmapClass.getConstructor(binarizerClass).newInstance(binarizer);
				Object result = decodeWithState.invoke(reader, bitmap);
				String text = (String) result.getClass().getMethod("getText").invoke(result);
				Object format = result.getClass().getMethod("getBarcodeFormat").invoke(result);
				if (text == null) {
					return null;
				}
				return "type=" + zbarType(String.valueOf(format), text) + "|data=" + text;
			} catch (InvocationTargetException e) {
				// NotFoundException 等：这一帧没有可识别的内容
				return null;
			} catch (ReflectiveOperationException e) {
				LogUtil.w("识别出错: " + e);
				return null;
			} finally {
				try {
					reset.invoke(reader);
				} catch (ReflectiveOperationException ignored) {
					// 只是清理
				}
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
			return 0;
		}
	}
}
