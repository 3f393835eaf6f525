/*
 * A shared, lazily created instance handles only DOWN and UP events that land on a ClickableSpan.
 * DOWN records the time and selects the link's text as a pressed highlight. UP clears the
 * highlight and fires the link only if it came before the long-press timeout. Any other event, or
 * a touch outside a link, returns false, so the row's own click and long-click handling still run.
 * downTime is one field on the shared instance, so it relates each UP to the most recent DOWN on
 * any widget.
 */
package com.edu.renrentong.widget;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.TextView;

/**
 * 只处理链接点按的 MovementMethod：点在链接上时打开链接，点在其他文字上时不消费事件
 * （列表行的点按、长按照常生效），也不滚动文字。按住超过长按时间后抬起不算点按链接。
 */
public class CustomLinkClickMethod extends LinkMovementMethod {

	private static CustomLinkClickMethod sInstance;

	private long downTime;

	public static CustomLinkClickMethod getInstance() {
		if (sInstance == null) {
			sInstance = new CustomLinkClickMethod();
		}
		return sInstance;
	}

	@Override
	public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
		int action = event.getAction();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
			ClickableSpan[] links = findLinks(widget, buffer, event);
			if (links.length != 0) {
				if (action == MotionEvent.ACTION_DOWN) {
					downTime = event.getEventTime();
					Selection.setSelection(buffer, buffer.getSpanStart(links[0]), buffer.getSpanEnd(links[0]));
				} else {
					Selection.removeSelection(buffer);
					// For example, with a 500 ms timeout, a press held 300 ms opens the link and
					// one held 600 ms does not.
					if (event.getEventTime() - downTime < ViewConfiguration.getLongPressTimeout()) {
						links[0].onClick(widget);
					}
				}
				return true;
			}
			// A touch outside any link still clears a highlight left by an earlier DOWN.
			Selection.removeSelection(buffer);
		}
		return false;
	}

	private static ClickableSpan[] findLinks(TextView widget, Spannable buffer, MotionEvent event) {
		// Touch coordinates are moved into layout space by removing the padding and adding the
		// scroll. A tap at x=120 with 20 px left padding and no scroll becomes x=100.
		int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
		int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
		Layout layout = widget.getLayout();
		if (layout == null) {
			return new ClickableSpan[0];
		}
		int line = layout.getLineForVertical(y);
		// A tap in the empty space past a line's end or before its start hits nothing. Without
		// this check, getOffsetForHorizontal would snap to the nearest character and could fire a
		// link there.
		if (x < layout.getLineLeft(line) || x > layout.getLineRight(line)) {
			return new ClickableSpan[0];
		}
		int off = layout.getOffsetForHorizontal(line, x);
		return buffer.getSpans(off, off, ClickableSpan.class);
	}
}
