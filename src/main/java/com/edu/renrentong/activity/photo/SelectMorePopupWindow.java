/*
 * A drop-down menu for the album detail screen with two items, one forwarding to the host
 * activity's manage action and the other to its edit action. The constructor inflates the menu
 * layout, takes its width from a dimension resource, makes it focusable with a transparent
 * background and wires both items to one shared listener. setPositonDownTitle then shows it below
 * a given view.
 */
package com.edu.renrentong.activity.photo;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.edu.renrentong.R;
import com.edu.renrentong.entity.User;
import com.edu.renrentong.util.ProcessUtil;

public class SelectMorePopupWindow extends PopupWindow {

	private AblumDtailActivity act;	
	private View mMenuView;
	private Context mCxt;
	private User mUser;

	/**
	 * Calls back into the host activity first and then dismisses the popup, so the menu closes
	 * whichever item was chosen.
	 */
	protected View.OnClickListener menuItemsOnClick = new View.OnClickListener() {

		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.photo_manger:
				act.startmanager();
				break;
			case R.id.photo_edit:
				act.startedit();
				break;
			}
			SelectMorePopupWindow.this.dismiss();
		}

	};

	@SuppressWarnings("deprecation")
	public SelectMorePopupWindow(Activity context) {
		super(context);
		mCxt = context;
		// The passed activity must be an AblumDtailActivity; any other activity makes this cast
		// throw ClassCastException.
		act=(AblumDtailActivity) context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.item_photo_more, null);
		int popWidth = context.getResources().getDimensionPixelOffset(
				R.dimen.popupWindow_width);

		// 设置SelectPicPopupWindow的View
		this.setContentView(mMenuView);
		// 设置SelectPicPopupWindow弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置SelectPicPopupWindow弹出窗体的宽
		this.setWidth(popWidth);
		// 设置SelectPicPopupWindow弹出窗体可点击
		this.setFocusable(true);
		// 设置SelectPicPopupWindow弹出窗体动画效果
		this.setAnimationStyle(R.style.popwindow_style);
		// 实例化一个ColorDrawable颜色为透明
		ColorDrawable dw = new ColorDrawable(0);
		// 设置SelectPicPopupWindow弹出窗体的背景
		this.setBackgroundDrawable(dw);
		mMenuView.findViewById(R.id.photo_manger).setOnClickListener(
				menuItemsOnClick);
		mMenuView.findViewById(R.id.photo_edit).setOnClickListener(
				menuItemsOnClick);
		mUser = ProcessUtil.getUser(context);

	}

	/**
	 * Anchors the popup at the top right, 5 pixels in from the edge. The y offset is the view's
	 * height plus the status bar height (the top of the visible display frame), less 15. For
	 * example, a 120-pixel view under a 50-pixel status bar gives y = 155.
	 */
	public void setPositonDownTitle(View view) {
		Rect frame = new Rect();
		((Activity) mCxt).getWindow().getDecorView()
				.getWindowVisibleDisplayFrame(frame);
		int statusBarHeight = frame.top;

		showAtLocation((View) view, Gravity.RIGHT | Gravity.TOP, 5,
				view.getHeight() + statusBarHeight - 15);
	}

}
