/*
 * Shows a looping GIF. setResource clears the current movie and starts a thread that reads the
 * bytes, then posts them back to the main thread. There they are decoded into a Movie only if the
 * path is still the current resource. onMeasure sizes the view to the movie's aspect ratio. onDraw
 * picks the frame from elapsed uptime and schedules the next redraw while the view is visible.
 */
package com.edu.renrentong.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 播放 GIF 动图。setResource 接受网址或本地路径：图片在后台线程读取
 * （网址先找 Universal Image Loader 的磁盘缓存），读完后按控件宽度等比缩放、居中循环播放。
 */
public class GifView extends View {

	/**
	 * Connect and read timeout for direct downloads, in milliseconds.
	 */
	private static final int TIME_OUT = 15000;

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private Movie movie;
	private long movieStart;
	private String resource;

	public GifView(Context context) {
		super(context);
		init();
	}

	public GifView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public GifView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// Movie 只能画在软件画布上
		setLayerType(LAYER_TYPE_SOFTWARE, null);
	}

	/**
	 * 播放网址或本地路径所指的 GIF
	 */
	public void setResource(final String path) {
		// Clearing the movie before the read starts makes the view fall back to default measuring
		// and draw nothing until the new image is decoded.
		resource = path;
		movie = null;
		movieStart = 0;
		requestLayout();
		invalidate();
		if (path == null || path.length() == 0) {
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				final byte[] data = readBytes(path);
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						// Results from an older call that finish after a newer setResource are
						// dropped. A failed read leaves the view empty.
						if (data == null || !path.equals(resource)) {
							return;
						}
						Movie m = Movie.decodeByteArray(data, 0, data.length);
						// Only movies with positive dimensions are kept, because onMeasure divides
						// by the width and onDraw divides by both dimensions.
						if (m != null && m.width() > 0 && m.height() > 0) {
							movie = m;
							movieStart = 0;
							requestLayout();
							invalidate();
						}
					}
				});
			}
		}, "GifView").start();
	}

	/**
	 * Returns the whole content, or null on any IOException; the finally block closes the stream
	 * and disconnects any connection.
	 */
	private static byte[] readBytes(String path) {
		InputStream in = null;
		HttpURLConnection conn = null;
		try {
			if (path.startsWith("http://") || path.startsWith("https://")) {
				File cached = null;
				// With the image loader not initialised, there is no cache lookup and the bytes
				// are downloaded directly.
				if (ImageLoader.getInstance().isInited()) {
					cached = ImageLoader.getInstance().getDiskCache().get(path);
				}
				if (cached != null && cached.exists()) {
					in = new FileInputStream(cached);
				} else {
					conn = (HttpURLConnection) new URL(path).openConnection();
					conn.setConnectTimeout(TIME_OUT);
					conn.setReadTimeout(TIME_OUT);
					in = conn.getInputStream();
				}
			} else {
				String local = path.startsWith("file://") ? path.substring("file://".length()) : path;
				in = new FileInputStream(local);
			}
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int len;
			while ((len = in.read(buf)) != -1) {
				bos.write(buf, 0, len);
			}
			return bos.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (movie == null) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		int w = movie.width();
		int h = movie.height();
		int maxW = MeasureSpec.getSize(widthMeasureSpec);
		// Width is the movie's own width when unspecified, otherwise the offered size, and height
		// follows the aspect ratio. For example, a 200×100 GIF offered 600 px gets 600×300, which
		// AT_MOST may reduce or EXACTLY replace.
		int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? w : maxW;
		int height = width * h / w;
		int maxH = MeasureSpec.getSize(heightMeasureSpec);
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
			height = maxH;
		} else if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
			height = Math.min(height, maxH);
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (movie == null) {
			return;
		}
		long now = SystemClock.uptimeMillis();
		// Zero means not yet started, so the first frame drawn becomes the time origin.
		if (movieStart == 0) {
			movieStart = now;
		}
		int duration = movie.duration();
		// A non-positive duration is replaced with one second so the modulo below never divides by
		// zero.
		if (duration <= 0) {
			duration = 1000;
		}
		// The modulo makes the animation loop: 2500 ms after start, a 1000 ms GIF shows time 500.
		movie.setTime((int) ((now - movieStart) % duration));
		// The smaller ratio fits the whole movie inside the view, and the translate centres it. A
		// zero-sized view gives scale 0 and nothing is drawn.
		float scale = Math.min(getWidth() / (float) movie.width(), getHeight() / (float) movie.height());
		if (scale <= 0) {
			return;
		}
		canvas.save();
		canvas.translate((getWidth() - movie.width() * scale) / 2f, (getHeight() - movie.height() * scale) / 2f);
		canvas.scale(scale, scale);
		movie.draw(canvas, 0, 0);
		canvas.restore();
		// Each frame requests the next one only while the view is visible; once hidden, the loop
		// stops until something invalidates the view again.
		if (getVisibility() == VISIBLE) {
			postInvalidateOnAnimation();
		}
	}
}
