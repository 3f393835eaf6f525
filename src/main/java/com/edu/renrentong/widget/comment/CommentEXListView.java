/*
 * An ExpandableListView with a white background that, once given an adapter, keeps every group
 * expanded and ignores group clicks. It can also estimate a bottom coordinate that takes in child
 * rows below a given row. The two public bottom methods start from a view's bottom and add the
 * measured heights of later children, which they get fresh from the adapter; any exception makes
 * them return 0. The private helpers find a group row on screen, using the visible child when the
 * position is on screen and asking the adapter for a new view otherwise.
 */
package com.edu.renrentong.widget.comment;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.edu.renrentong.util.LogUtil;

/**
 * 自定义ExpandableListView
 */
public class CommentEXListView extends ExpandableListView {
	public CommentEXListView(Context context) {
		this(context, null);
	}

	public CommentEXListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CommentEXListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setBackgroundColor(Color.parseColor("#ffffff"));
	}

	/**
	 * 重写setAdapter，展开所有组并屏蔽组的点击收起
	 */
	@Override
	public void setAdapter(ExpandableListAdapter adapter) {
		// A null adapter is ignored, so the current adapter and listener stay in place.
		if (adapter == null) {
			return;
		}
		super.setAdapter(adapter);
		// Runs after super.setAdapter so the group count comes from the new adapter.
		for (int i = 0; i < adapter.getGroupCount(); i++) {
			this.expandGroup(i);
		}
		this.setOnGroupClickListener(new OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// Returning true consumes the click, so a group can never be collapsed by tapping
				// it.
				return true;
			}
		});
	}

	/**
	 * 根据子项返回底部坐标
	 * 
	 * @param v
	 * @param groupPosition
	 * @param childPosition
	 * @return
	 */
	public int getBottomByChildPosition(View v, int groupPosition,
			int childPosition) {
		int bottom = 0;
		try {
			bottom = v.getBottom();
			ExpandableListAdapter adapter = getExpandableListAdapter();
			int childCount = adapter.getChildrenCount(groupPosition);
			// Counts the children after childPosition: with 5 children and childPosition 1, childs
			// is 3, and the heights of indexes 2, 3 and 4 are added.
			int childs = childCount - childPosition - 1;
			if (childs > 0) { // 此子项之后还有子项
				int totalHeight = 0;
				for (int index = childPosition + 1; index < childCount; index++) {
					// Each child view is new (null convertView) and is measured unconstrained, so
					// its natural height is used. That height can differ from the row as actually
					// laid out.
					View childView = adapter.getChildView(groupPosition, index,
							false, null, this);
					childView.measure(
							MeasureSpec.makeMeasureSpec(0,
									MeasureSpec.UNSPECIFIED),
							MeasureSpec.makeMeasureSpec(0,
									MeasureSpec.UNSPECIFIED));
					totalHeight += childView.getMeasuredHeight();
					LogUtil.d("totalHeight=" + totalHeight);
				}
				bottom += totalHeight;
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, such as a null view, gives 0 rather than a partial sum.
			bottom = 0;
		}
		return bottom;
	}

	/**
	 * 根据组返回底部坐标
	 * 
	 * @param v
	 * @param groupPosition
	 * @return
	 */
	public int getBottomByGroupPosition(View v, int groupPosition) {
		int bottom = 0;
		try {
			bottom = v.getBottom();
			ExpandableListAdapter adapter = getExpandableListAdapter();
			int childCount = adapter.getChildrenCount(groupPosition);
			// Unlike getBottomByChildPosition, this adds the heights of all children of the group.
			if (childCount > 0) { // 此项包含子项
				int totalHeight = 0;
				for (int index = 0; index < childCount; index++) {
					View childView = adapter.getChildView(groupPosition, index,
							false, null, this);
					childView.measure(
							MeasureSpec.makeMeasureSpec(0,
									MeasureSpec.UNSPECIFIED),
							MeasureSpec.makeMeasureSpec(0,
									MeasureSpec.UNSPECIFIED));
					totalHeight += childView.getMeasuredHeight();
					LogUtil.d("totalHeight=" + totalHeight);
				}
				bottom += totalHeight;
			}
		} catch (Exception e) {
			e.printStackTrace();
			bottom = 0;
		}
		return bottom;
	}

	/**
	 * 根据组位置获取当前父项的底部坐标
	 * 
	 * @param groupPosition
	 * @return
	 */
	private int getGroupBottomByPosition(int groupPosition) {
		int bottom = 0;
		try {
			View group = getViewByPosition(groupPosition);
			if (group != null) {
				int[] location = new int[2];
				group.getLocationOnScreen(location);
				int height = group.getHeight();
				// This is the screen Y of the row's bottom edge; it stays 0 when no view is found.
				bottom = location[1] + height;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bottom;
	}

	/**
	 * 根据组位置获取当前父项view
	 * 
	 * @param position
	 * @return
	 */
	private View getViewByPosition(int position) {
		int firstListItemPosition = this.getFirstVisiblePosition();
		int lastListItemPosition = firstListItemPosition
				+ this.getChildCount() - 1;
		if (position < firstListItemPosition || position > lastListItemPosition) {
			return this.getAdapter().getView(position, null, this);
		} else {
			// getChildAt indexes only the visible rows, so the position is shifted: with first
			// visible 10, position 12 maps to child 2.
			final int childIndex = position - firstListItemPosition;
			return this.getChildAt(childIndex);
		}
	}
}
