/*
 * Stand-in for the pull-to-refresh library's PullToRefreshExpandableListView
 * (com.handmark.pulltorefresh.library), which no registry serves. Written for this app: a
 * pull-to-refresh widget around an ExpandableListView. Subclasses may build their own inner list
 * by overriding createRefreshableView.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

public class PullToRefreshExpandableListView extends PullToRefreshAdapterViewBase<ExpandableListView> {

	public PullToRefreshExpandableListView(Context context) {
		this(context, null);
	}

	public PullToRefreshExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ExpandableListView createRefreshableView(Context context, AttributeSet attrs) {
		ExpandableListView lv = new ExpandableListView(context, attrs);
		lv.setId(android.R.id.list);
		return lv;
	}
}
