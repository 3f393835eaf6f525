/*
 * Shows a small action popup beside a list row, offering like and comment actions for one Topic.
 * The constructor captures the row view, the topic, its liked state and the row position.
 * showActionWindow inflates the menu, takes the width from a dimension resource and places the
 * popup to the left of the anchor view. Each click closes the popup and, if a FloatPopListener has
 * been set, is passed on to it.
 */
package com.edu.renrentong.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.edu.renrentong.R;
import com.edu.renrentong.adapter.listener.FloatPopListener;
import com.edu.renrentong.entity.Topic;

public class BJQFloatPop {

	PopupWindow popupWindow;

	private Topic topic;
	/**
	 * Liked state as this popup sees it; each like tap flips it, and the new value goes to the
	 * listener.
	 */
	private boolean misLiked;
	private int pos;
	private View convertView;
	private FloatPopListener mfloatPopListener;

	int width = 0;

	public BJQFloatPop(View convertView, Topic topic, boolean isLiked, int pos) {

		this.misLiked = isLiked;
		this.topic = topic;
		this.pos = pos;
		this.convertView = convertView;
	}

	public void showActionWindow(View parent, Context context) {

		View viewFs = getFsView(context);
		int popWidth = context.getResources().getDimensionPixelOffset(
				R.dimen.popupWindow_width);
		popupWindow = new PopupWindow(viewFs, popWidth,
				LayoutParams.WRAP_CONTENT);

		popupWindow.setAnimationStyle(R.style.AnimationPreview);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		ColorDrawable dw = new ColorDrawable(Color.alpha(128));
		popupWindow.setBackgroundDrawable(dw);

		final WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		int xoff = (int) context.getResources().getDimension(
				R.dimen.margin_popwindow);
		Rect location = locateView(parent);

		parent.getHeight();

		int h = parent.getWidth();
		// With no gravity, the offsets are screen coordinates. The popup's left edge sits popWidth
		// plus the margin to the left of the anchor, top-aligned with it; for example, an anchor
		// at x=600 with popWidth 300 and margin 20 gives x=280.
		popupWindow.showAtLocation(parent, 0, location.left - popWidth - xoff,
				location.top);

	}

	/**
	 * Returns the view's bounds on screen, or null for a null view or when getLocationOnScreen
	 * throws NullPointerException.
	 */
	public Rect locateView(View v) {
		int[] loc_int = new int[2];
		if (v == null)
			return null;
		try {
			v.getLocationOnScreen(loc_int);
		} catch (NullPointerException npe) {
			// Happens when the view doesn't exist on screen anymore.
			return null;
		}
		Rect location = new Rect();
		location.left = loc_int[0];
		location.top = loc_int[1];
		location.right = location.left + v.getWidth();
		location.bottom = location.top + v.getHeight();
		return location;
	}

	public void dismiss() {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}

	@SuppressLint("ResourceAsColor")
	private View getFsView(Context context) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View menuView = inflater.inflate(R.layout.pop_bjq_float, null);

		TextView tv_like = (TextView) menuView.findViewById(R.id.tv_like);
		TextView tv_comment = (TextView) menuView.findViewById(R.id.tv_comment);
		tv_like.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
				// The flip is kept on this instance, so a second like tap on the same popup flips
				// it back.
				misLiked = !misLiked;
                if (mfloatPopListener!=null) {
					mfloatPopListener.onLikedChanged(v , topic , misLiked);                	
                }
				
				dismiss();
			}

		});

		tv_comment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();

				if (mfloatPopListener != null) {
					// convertView and pos tell the listener which list row the comment belongs to.
					mfloatPopListener.onComment(convertView, v, topic, pos);
				}

			}
		});

		return menuView;

	}

	

	/**
	 * The listener is read when a click happens, so it can be set after showActionWindow.
	 */
	public void setFLoatPopListener(FloatPopListener floatPopListener) {

		mfloatPopListener = floatPopListener;

	}

}
