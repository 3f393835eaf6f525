/*
 * Draws the scan overlay and supplies the scan region. The frame square is worked out from the
 * view size, the area around it is dimmed with a translucent fill, and it gets an outline, corner
 * marks and a line that moves down on each redraw. getScanImageRect scales the same square into
 * preview-image coordinates, so decoding looks at what the user sees inside the box. onDraw
 * schedules its own next redraw, which keeps the line moving.
 */
package com.edu.renrentong.activity.qrcode;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * 扫码取景框：在预览画面上盖一层半透明遮罩，中间留出一个方框（带四角标记和上下移动的扫描线），
 * 只识别方框内的画面。
 */
public class FinderView extends View {

	/** 扫描线每帧移动的距离（dp） */
	private static final int SCAN_STEP_DP = 4;
	/**
	 * Delay between redraws of the scan line, about 50 redraws per second.
	 */
	private static final long ANIMATION_DELAY_MS = 20L;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Cached frame in view pixels, set again on every size change and empty until the first
	 * layout.
	 */
	private final Rect frame = new Rect();
	private final float density;
	/**
	 * Top of the scan line: -1 until the view has a size, and onDraw puts it back at frame.top
	 * whenever it leaves the frame.
	 */
	private int scanLineTop = -1;

	public FinderView(Context context) {
		this(context, null);
	}

	public FinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		density = context.getResources().getDisplayMetrics().density;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		computeFrame(w, h);
		scanLineTop = frame.top;
	}

	/**
	 * 方框：边长为短边的 3/5，水平居中，竖直方向略偏上
	 */
	private void computeFrame(int w, int h) {
		// E.g. a 1080x1920 view gives side 648, left 216 and top (1920 - 648) * 2 / 5 = 508.
		int side = Math.min(w, h) * 3 / 5;
		int left = (w - side) / 2;
		int top = Math.max(0, (h - side) * 2 / 5);
		frame.set(left, top, left + side, top + side);
	}

	/**
	 * 取景方框在视图中的位置
	 */
	public Rect getFrameRect() {
		// Computed on demand when called before onSizeChanged; a copy is returned so callers
		// cannot move the cached frame.
		if (frame.isEmpty()) {
			computeFrame(getWidth(), getHeight());
		}
		return new Rect(frame);
	}

	/**
	 * 取景方框换算到预览画面（按屏幕方向，宽 cameraWidth、高 cameraHeight）中的位置。
	 * 视图还没有大小时给出整幅画面。
	 */
	public Rect getScanImageRect(int cameraWidth, int cameraHeight) {
		int w = getWidth();
		int h = getHeight();
		if (w <= 0 || h <= 0) {
			return new Rect(0, 0, cameraWidth, cameraHeight);
		}
		Rect f = getFrameRect();
		// Each axis is scaled on its own, as though the preview is stretched to fill the view.
		// E.g. a 1080x1920 view over a 720x1280 preview gives sx = sy = 0.667, so frame left 216
		// maps to 144.
		float sx = cameraWidth / (float) w;
		float sy = cameraHeight / (float) h;
		Rect r = new Rect((int) (f.left * sx), (int) (f.top * sy), (int) (f.right * sx), (int) (f.bottom * sy));
		// Clipped to the image; if there is no overlap, intersect leaves r as it was.
		r.intersect(0, 0, cameraWidth, cameraHeight);
		return r;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		if (w <= 0 || h <= 0) {
			return;
		}
		Rect f = getFrameRect();
		// 遮罩
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(0x60000000);
		// Four rectangles cover everything outside the frame without painting over it, so the
		// frame itself stays undimmed.
		canvas.drawRect(0, 0, w, f.top, paint);
		canvas.drawRect(0, f.top, f.left, f.bottom, paint);
		canvas.drawRect(f.right, f.top, w, f.bottom, paint);
		canvas.drawRect(0, f.bottom, w, h, paint);

		// 边框和四角
		paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(density);
		canvas.drawRect(f, paint);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(0xff3f9fe0);
		// Each corner is marked with two bars, 16dp long and 4dp thick.
		int len = (int) (16 * density);
		int thick = (int) (4 * density);
		canvas.drawRect(f.left, f.top, f.left + len, f.top + thick, paint);
		canvas.drawRect(f.left, f.top, f.left + thick, f.top + len, paint);
		canvas.drawRect(f.right - len, f.top, f.right, f.top + thick, paint);
		canvas.drawRect(f.right - thick, f.top, f.right, f.top + len, paint);
		canvas.drawRect(f.left, f.bottom - thick, f.left + len, f.bottom, paint);
		canvas.drawRect(f.left, f.bottom - len, f.left + thick, f.bottom, paint);
		canvas.drawRect(f.right - len, f.bottom - thick, f.right, f.bottom, paint);
		canvas.drawRect(f.right - thick, f.bottom - len, f.right, f.bottom, paint);

		// 扫描线
		if (scanLineTop < f.top || scanLineTop >= f.bottom) {
			scanLineTop = f.top;
		}
		// The line is inset by the corner thickness and is at least 1 pixel tall.
		canvas.drawRect(f.left + thick, scanLineTop, f.right - thick, scanLineTop + Math.max(1, (int) (2 * density)), paint);
		scanLineTop += (int) (SCAN_STEP_DP * density);
		// Only the frame area is invalidated for the next animation step.
		postInvalidateDelayed(ANIMATION_DELAY_MS, f.left, f.top, f.right, f.bottom);
	}
}
