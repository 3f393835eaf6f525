/*
 * Stand-in for the wheel picker library's WheelView (kankan.wheel.widget), which no registry serves.
 * Written for this app: a vertical picker that shows a window of the adapter's rows with the
 * current item in the middle (the others dimmed). Dragging up or down moves the current item one
 * row per row height, a tap on a row makes it current, and setCurrentItem moves it from code. Every
 * change of the current item is reported to the changing listeners. A cyclic wheel wraps around at
 * both ends.
 */
package kankan.wheel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

public class WheelView extends LinearLayout {

	private static final int DEFAULT_VISIBLE_ITEMS = 5;
	private static final float DIMMED_ALPHA = 0.4f;

	private AbstractWheelTextAdapter viewAdapter;
	private int visibleItems = DEFAULT_VISIBLE_ITEMS;
	private boolean cyclic;
	private int currentItem;
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	private final int touchSlop;
	private float downY;
	private float stepY;
	private boolean dragging;

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setViewAdapter(AbstractWheelTextAdapter adapter) {
		viewAdapter = adapter;
		int count = getItemsCount();
		if (currentItem >= count) {
			currentItem = 0;
		}
		rebuildRows();
	}

	/** How many rows are shown at once; an even number shows one more so the current row is centred. */
	public void setVisibleItems(int count) {
		visibleItems = Math.max(1, count);
		rebuildRows();
	}

	public void setCyclic(boolean isCyclic) {
		cyclic = isCyclic;
		updateRows();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		if (listener != null) {
			changingListeners.add(listener);
		}
	}

	/**
	 * Makes the item at index current. On a cyclic wheel any index is wrapped into range; otherwise
	 * an index out of range is ignored. The listeners hear of a real change only.
	 */
	public void setCurrentItem(int index) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		if (index < 0 || index >= count) {
			if (!cyclic) {
				return;
			}
			index %= count;
			if (index < 0) {
				index += count;
			}
		}
		if (index == currentItem) {
			return;
		}
		int old = currentItem;
		currentItem = index;
		updateRows();
		for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
			listener.onChanged(this, old, index);
		}
	}

	// ---- rows ---------------------------------------------------------------------------

	private int getItemsCount() {
		return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
	}

	private int rowCount() {
		return visibleItems % 2 == 0 ? visibleItems + 1 : visibleItems;
	}

	private void rebuildRows() {
		removeAllViews();
		if (viewAdapter == null) {
			return;
		}
		int rows = rowCount();
		for (int i = 0; i < rows; i++) {
			View row = viewAdapter.getItem(itemIndexForRow(i), null, this);
			if (row.getLayoutParams() instanceof LinearLayout.LayoutParams) {
				addView(row);
			} else {
				addView(row, new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			}
		}
		updateRows();
	}

	/** Refills the rows around the current item. */
	private void updateRows() {
		if (viewAdapter == null || getChildCount() == 0) {
			return;
		}
		int middle = getChildCount() / 2;
		for (int i = 0; i < getChildCount(); i++) {
			View row = getChildAt(i);
			viewAdapter.getItem(itemIndexForRow(i), row, this);
			row.setAlpha(i == middle ? 1f : DIMMED_ALPHA);
		}
	}

	/** The item shown in row i, or -1 for a blank row past either end of a non-cyclic wheel. */
	private int itemIndexForRow(int row) {
		int count = getItemsCount();
		if (count == 0) {
			return -1;
		}
		int index = currentItem + row - rowCount() / 2;
		if (cyclic) {
			index %= count;
			return index < 0 ? index + count : index;
		}
		return index >= 0 && index < count ? index : -1;
	}

	private void moveBy(int delta) {
		int count = getItemsCount();
		if (count == 0 || delta == 0) {
			return;
		}
		int target = currentItem + delta;
		if (!cyclic) {
			target = Math.max(0, Math.min(count - 1, target));
		}
		setCurrentItem(target);
	}

	private int rowHeight() {
		View first = getChildAt(0);
		if (first != null && first.getHeight() > 0) {
			return first.getHeight();
		}
		return (int) (36 * getResources().getDisplayMetrics().density + 0.5f);
	}

	// ---- touch --------------------------------------------------------------------------

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downY = ev.getY();
				stepY = downY;
				dragging = false;
				return false;
			case MotionEvent.ACTION_MOVE:
				if (Math.abs(ev.getY() - downY) > touchSlop) {
					dragging = true;
					return true;
				}
				return false;
			default:
				return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!isEnabled() || viewAdapter == null) {
			return false;
		}
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downY = ev.getY();
				stepY = downY;
				dragging = false;
				return true;
			case MotionEvent.ACTION_MOVE: {
				float y = ev.getY();
				if (!dragging && Math.abs(y - downY) > touchSlop) {
					dragging = true;
				}
				if (dragging) {
					if (getParent() != null) {
						getParent().requestDisallowInterceptTouchEvent(true);
					}
					int step = rowHeight();
					// Dragging down brings earlier items into the middle, dragging up later ones.
					while (y - stepY >= step) {
						moveBy(-1);
						stepY += step;
					}
					while (stepY - y >= step) {
						moveBy(1);
						stepY -= step;
					}
				}
				return true;
			}
			case MotionEvent.ACTION_UP:
				if (!dragging) {
					int row = rowAt(ev.getY());
					if (row >= 0) {
						moveBy(row - getChildCount() / 2);
					}
					performClick();
				}
				dragging = false;
				return true;
			case MotionEvent.ACTION_CANCEL:
				dragging = false;
				return true;
			default:
				return true;
		}
	}

	@Override
	public boolean performClick() {
		return super.performClick();
	}

	private int rowAt(float y) {
		for (int i = 0; i < getChildCount(); i++) {
			View row = getChildAt(i);
			if (y >= row.getTop() && y < row.getBottom()) {
				return i;
			}
		}
		return -1;
	}
}
