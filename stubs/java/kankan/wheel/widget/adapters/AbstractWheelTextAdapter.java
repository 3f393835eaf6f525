/*
 * Stand-in for the wheel picker library's AbstractWheelTextAdapter (kankan.wheel.widget.adapters),
 * which no registry serves. Written for this app: gives a WheelView its rows. Each row is the given
 * layout inflated, with the item's text put into the TextView of the given id; subclasses give the
 * count and the text of each item.
 */
package kankan.wheel.widget.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public abstract class AbstractWheelTextAdapter {

	private final Context context;
	private final int itemResource;
	private final int itemTextResource;

	/**
	 * @param context          the context to inflate rows with
	 * @param itemResource     the layout of one row
	 * @param itemTextResource the id of the TextView inside that layout that shows the item text
	 */
	protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
		this.context = context;
		this.itemResource = itemResource;
		this.itemTextResource = itemTextResource;
	}

	/** The number of items. */
	public abstract int getItemsCount();

	/** The text of the item at index. */
	protected abstract CharSequence getItemText(int index);

	/**
	 * The row for the item at index, made from convertView when one is given. Used by WheelView.
	 */
	public View getItem(int index, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			row = LayoutInflater.from(context).inflate(itemResource, parent, false);
		}
		TextView text = itemTextResource != 0 ? (TextView) row.findViewById(itemTextResource) : null;
		if (text == null && row instanceof TextView) {
			text = (TextView) row;
		}
		if (text != null) {
			text.setText(index >= 0 && index < getItemsCount() ? getItemText(index) : "");
		}
		return row;
	}
}
