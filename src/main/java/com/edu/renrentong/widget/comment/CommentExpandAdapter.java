/*
 * Base adapter for an expandable list inside a pull-to-refresh wrapper. On every data change it
 * expands every group again and makes group clicks do nothing, so groups added later also appear
 * open.
 */
package com.edu.renrentong.widget.comment;

import android.view.View;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;

import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;

public abstract class CommentExpandAdapter extends BaseExpandableListAdapter {
	private final PullToRefreshExpandableListView exListView;

	public CommentExpandAdapter(PullToRefreshExpandableListView exListView) {
		this.exListView = exListView;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		ExpandableListView lv = exListView.getRefreshableView();
		// Runs after super.notifyDataSetChanged, so it uses the updated group count.
		for (int i = 0; i < getGroupCount(); i++) {
			lv.expandGroup(i);
		}
		lv.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				return true;
			}
		});
	}
}
