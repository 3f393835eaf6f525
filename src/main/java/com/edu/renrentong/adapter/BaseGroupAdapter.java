/*
 * Base list adapter that reads rows from a replaceable Group: the count and items come from it,
 * and each row's id is its position. Subclasses supply getView.
 */
package com.edu.renrentong.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import com.edu.renrentong.entity.ApplicationEntity;
import com.edu.renrentong.entity.Group;

/**
 * 以 Group 为数据的列表适配器; subclasses bind the rows in getView.
 */
public abstract class BaseGroupAdapter<T extends ApplicationEntity> extends BaseAdapter {

	protected Context context;
	protected Group<T> group = new Group<T>();

	public BaseGroupAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		// setGroup may store null, in which case the list shows no rows.
		return group == null ? 0 : group.size();
	}

	@Override
	public T getItem(int position) {
		return group.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they change whenever the group is replaced or reordered.
		return position;
	}

	/**
	 * 替换数据; call notifyDataSetChanged to show it.
	 */
	public void setGroup(Group<T> g) {
		group = g;
	}

	public Group<T> getGroup() {
		return group;
	}
}
