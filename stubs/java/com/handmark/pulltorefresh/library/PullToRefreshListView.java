/*
 * Stand-in for the pull-to-refresh library's PullToRefreshListView
 * (com.handmark.pulltorefresh.library), which no registry serves. Written for this app: a
 * pull-to-refresh widget around a ListView. The pull texts sit in the list itself, as its first
 * header row and its last footer row (zero high while hidden), so the app's own header rows and
 * item positions start at 1.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshAdapterViewBase<ListView> {

	public PullToRefreshListView(Context context) {
		this(context, null);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView lv = new ListView(context, attrs);
		lv.setId(android.R.id.list);
		return lv;
	}

	@Override
	protected void addLoadingLabels(View startHolder, View endHolder) {
		ListView lv = getRefreshableView();
		lv.addHeaderView(startHolder, null, false);
		lv.addFooterView(endHolder, null, false);
	}
}
