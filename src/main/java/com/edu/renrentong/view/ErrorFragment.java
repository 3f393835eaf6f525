/*
 * Shows a centered line of text that fills the whole area. The message travels in the arguments
 * Bundle under ARG_MSG and is read back when the view is created.
 */
package com.edu.renrentong.view;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 没有内容的页：居中显示一行提示文字
 */
public class ErrorFragment extends Fragment {

	private static final String ARG_MSG = "msg";

	/**
	 * The framework calls this no-argument constructor when it recreates the fragment, and it
	 * restores the arguments, so the message survives.
	 */
	public ErrorFragment() {
	}

	public ErrorFragment(String msg) {
		Bundle args = new Bundle();
		args.putString(ARG_MSG, msg);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		TextView tv = new TextView(inflater.getContext());
		tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		tv.setGravity(Gravity.CENTER);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		tv.setTextColor(Color.parseColor("#999999"));
		Bundle args = getArguments();
		// A fragment made with the empty constructor has no arguments, and it then shows empty
		// text.
		tv.setText(args != null ? args.getString(ARG_MSG, "") : "");
		return tv;
	}
}
