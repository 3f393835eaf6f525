/*
 * A vertical index bar that splits its padded height into equal slots, one per entry, and draws
 * each entry centred in its slot. Down and move events map the touch y to a slot. A change of slot
 * updates choose, reports the entry and its index, and redraws. Up or cancel clears choose.
 * InitAllLetters and drawLetters both replace the entries and clear the selection.
 */
package com.edu.renrentong.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 通讯录右侧的字母索引条：↑、A–Z、#。手指按下或滑过某个字母时回调
 * OnTouchingLetterChangedListener（字母和它在索引条中的位置），按住时显示浅灰底色。
 */
public class SideBar extends View {

	/** 字母变化的监听 */
	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s, int pos);
	}

	/** 索引条顶端：回到当前分组开头 */
	public static final String TOP = "\u2191";
	/** 索引条末端：到当前分组结尾 */
	public static final String END = "#";

	private final List<String> letters = new ArrayList<String>();
	private OnTouchingLetterChangedListener listener;
	/**
	 * Index of the slot under the finger, or -1 when not pressed.
	 */
	private int choose = -1;
	private final Paint paint = new Paint();

	public SideBar(Context context) {
		super(context);
		InitAllLetters();
	}

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		InitAllLetters();
	}

	public SideBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		InitAllLetters();
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		this.listener = listener;
	}

	/**
	 * 显示全部字母：↑、A–Z、#
	 */
	public void InitAllLetters() {
		letters.clear();
		letters.add(TOP);
		for (char c = 'A'; c <= 'Z'; c++) {
			letters.add(String.valueOf(c));
		}
		letters.add(END);
		choose = -1;
		invalidate();
	}

	/**
	 * 只显示给出的字母（前后加上 ↑ 和 #）；没有字母时索引条为空
	 */
	public void drawLetters(List<String> list) {
		letters.clear();
		if (list != null && !list.isEmpty()) {
			letters.add(TOP);
			letters.addAll(list);
			letters.add(END);
		}
		choose = -1;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int size = letters.size();
		if (size == 0) {
			return;
		}
		int width = getWidth();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		float singleHeight = height / (float) size;
		float density = getResources().getDisplayMetrics().scaledDensity;
		// Text is 80% of the slot height, capped at 13 sp, so a short bar shrinks the letters.
		float textSize = Math.min(singleHeight * 0.8f, 13 * density);
		if (choose >= 0) {
			// A translucent shade covers the whole bar while it is pressed.
			canvas.drawColor(0x30000000);
		}
		for (int i = 0; i < size; i++) {
			paint.reset();
			paint.setAntiAlias(true);
			paint.setTextSize(textSize);
			paint.setTypeface(Typeface.DEFAULT_BOLD);
			paint.setColor(i == choose ? Color.parseColor("#3399FF") : Color.parseColor("#666666"));
			String letter = letters.get(i);
			float x = (width - paint.measureText(letter)) / 2f;
			// Baseline is the slot top plus half the slot and half the text size, less half the
			// descent, which places the glyph near the slot's middle.
			float y = getPaddingTop() + singleHeight * i + (singleHeight + textSize) / 2f - paint.descent() / 2f;
			canvas.drawText(letter, x, y, paint);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		int size = letters.size();
		// With no entries, touches are not consumed and pass to views below.
		if (size == 0) {
			return false;
		}
		final int action = event.getAction();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		// Example: height 560 with 28 entries and a touch 100 px below the top padding gives slot
		// (100 / 560) × 28 = 5. Touches below the bar give an index of size or more, which is
		// ignored.
		int c = height <= 0 ? -1 : (int) ((event.getY() - getPaddingTop()) / height * size);
		switch (action) {
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				choose = -1;
				invalidate();
				break;
			default:
				// The listener fires only when the slot changes, so moving within one letter does
				// not repeat the callback.
				if (c >= 0 && c < size && c != choose) {
					choose = c;
					if (listener != null) {
						listener.onTouchingLetterChanged(letters.get(c), c);
					}
					invalidate();
				}
				break;
		}
		return true;
	}
}
