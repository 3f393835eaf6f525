/*
 * Pull-to-refresh wrapper whose inner list is a CommentEXListView with no group indicator, a
 * transparent selector and the id android.R.id.list. setAdapter hands the adapter to that inner
 * list, opens every group and blocks group clicks, which the adapter repeats on each data change.
 */
package com.edu.renrentong.widget.comment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ExpandableListView;

import com.edu.renrentong.R;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;

/**
 * 自定义PullToRefreshExpandableListView
 * 
 */
public class CommentExpandableListView extends PullToRefreshExpandableListView {

	public CommentExpandableListView(Context context) {
		this(context, null);
	}

	public CommentExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdapter(CommentExpandAdapter adapter) {
		ExpandableListView eListView = getRefreshableView();
		// A null adapter is ignored, leaving the inner list unchanged.
		if (adapter == null) {
			return;
		}
		eListView.setAdapter(adapter);
		for (int i = 0; i < adapter.getGroupCount(); i++) {
			eListView.expandGroup(i);
		}
		eListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// Consuming the click keeps every group expanded.
				return true;
			}
		});
	}

	@Override
	protected ExpandableListView createRefreshableView(Context context,
			AttributeSet attrs) {
		ExpandableListView lv = new CommentEXListView(context, attrs);
		lv.setGroupIndicator(null);
		lv.setId(android.R.id.list);
		lv.setSelector(R.color.transparent);
		return lv;
	}
}
