/*
 * A FriendRefreshView subtype that adds nothing of its own: both constructors pass the context and
 * layout attributes straight to the parent.
 */
package com.edu.renrentong.widget.page;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 个人动态页的列表，行为与 FriendRefreshView 相同（监听写作 FriendRefreshView2.OnRefreshListener）
 */
public class FriendRefreshView2 extends FriendRefreshView {

	public FriendRefreshView2(Context context) {
		super(context);
	}

	public FriendRefreshView2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
