/*
 * Caches child-view lookups for each list row in a SparseArray stored as the row view's tag, so
 * findViewById runs once per id per recycled row.
 */
package com.edu.renrentong.util;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

public class ViewHolder {

	@SuppressWarnings("unchecked")
	public static <T extends View> T get(View converview, int chiled_id) {
		// The row's tag must not be used for anything else, or this cast throws
		// ClassCastException.
		SparseArray<View> view_holder = (SparseArray<View>) converview
				.getTag();
		if (view_holder == null) {
			view_holder = new SparseArray<View>();
			converview.setTag(view_holder);
		}
		View child_View = view_holder.get(chiled_id);
		if (child_View == null) {
			child_View = converview.findViewById(chiled_id);
			view_holder.put(chiled_id, child_View);
		}
		return (T) child_View;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// Returns convertView unchanged.
		return convertView;
	}
}
