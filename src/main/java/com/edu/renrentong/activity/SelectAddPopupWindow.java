/*
 * Builds a drop-down action menu from act_addmenu_layout, which setPositonDownTitle shows below
 * the title bar at the top right. Its four items use the caller's click listener when one is
 * passed. Otherwise they use menuItemsOnClick, which opens a send screen with a message_type code
 * and a title extra, then dismisses the menu. The current user from ProcessUtil decides what is
 * visible: a user who is neither teacher nor teacher-parent sees only the saoyisao item. A touch
 * released above the pop_layout2 block also dismisses the menu.
 */
package com.edu.renrentong.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.edu.renrentong.R;
import com.edu.renrentong.activity.notice.PerformSendActivity;
import com.edu.renrentong.activity.rrt.MessageSendActivity;
import com.edu.renrentong.entity.User;
import com.edu.renrentong.util.LogUtil;
import com.edu.renrentong.util.ProcessUtil;

import java.io.File;

public class SelectAddPopupWindow extends PopupWindow {

	private View mMenuView;
	private Context mCxt;
	private File tmpFile;
	private File thumbnail;
	private User mUser;
	private File sampOriginalPic;
	/**
	 * Default handler: group_chat sends type 7 and photo_share type 6 to MessageSendActivity,
	 * perform_send sends type 4 to PerformSendActivity, and saoyisao passes type 9 in a Bundle to
	 * GroupTreeActivity. Every click, matched or not, ends with dismiss.
	 */
	protected View.OnClickListener menuItemsOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			LogUtil.i("add menu onclick! view: " + view.toString());
			switch (view.getId()) {
			case R.id.group_chat:
				mCxt.startActivity(new Intent(mCxt, MessageSendActivity.class)
						.putExtra("message_type", 7).putExtra("title", "发作业"));
				break;
			case R.id.photo_share:
				mCxt.startActivity(new Intent(mCxt, MessageSendActivity.class)
						.putExtra("message_type", 6).putExtra("title", "发通知"));

				break;
			case R.id.perform_send:
				mCxt.startActivity(new Intent(mCxt, PerformSendActivity.class)
						.putExtra("message_type", 4).putExtra("title", "日常表现"));
				break;
			case R.id.saoyisao:
				Bundle bundle = new Bundle();
				bundle.putString("title", "发消息");
				bundle.putInt("message_type", 9);
				Intent intentGroupMsg = new Intent(mCxt,
						GroupTreeActivity.class);
				intentGroupMsg.putExtras(bundle);
				mCxt.startActivity(intentGroupMsg);

				break;
			}
			dismiss();
		}

	};

	/**
	 * mCxt always holds the Activity passed here, which setPositonDownTitle relies on when casting
	 * it back. When itemsOnClick is given, nothing in this class dismisses the window on an item
	 * click.
	 */
	public SelectAddPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
		super(context);
		this.mCxt = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.act_addmenu_layout, null);
		int h = context.getWindowManager().getDefaultDisplay().getHeight();
		int w = context.getWindowManager().getDefaultDisplay().getWidth();
		int popWidth = context.getResources().getDimensionPixelOffset(
				R.dimen.popupWindow_width);
		// 设置弹出窗体的View
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽
		this.setWidth(popWidth);
		// 设置弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// 设置弹出窗体动画效果
		this.setAnimationStyle(R.style.popwindow_style);
		// 实例化一个透明的ColorDrawable
		ColorDrawable dw = new ColorDrawable(0x00000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);

		// 设置按钮监听

		if (itemsOnClick != null) {
			mMenuView.findViewById(R.id.group_chat).setOnClickListener(
					itemsOnClick);
			mMenuView.findViewById(R.id.photo_share).setOnClickListener(
					itemsOnClick);
			mMenuView.findViewById(R.id.saoyisao).setOnClickListener(
					itemsOnClick);

		} else {
			mMenuView.findViewById(R.id.group_chat).setOnClickListener(
					menuItemsOnClick);
			mMenuView.findViewById(R.id.photo_share).setOnClickListener(
					menuItemsOnClick);
			mMenuView.findViewById(R.id.saoyisao).setOnClickListener(
					menuItemsOnClick);

		}
		// perform_send follows the same listener choice as the other three items.
		mMenuView.findViewById(R.id.perform_send).setOnClickListener(itemsOnClick != null ? itemsOnClick : menuItemsOnClick);
		mUser = ProcessUtil.getUser(context);
		if (!mUser.isTeacher() && !mUser.isTeacherParent()) {
			mMenuView.findViewById(R.id.group_chat).setVisibility(View.GONE);
			mMenuView.findViewById(R.id.photo_share).setVisibility(View.GONE);
			mMenuView.findViewById(R.id.perform_send).setVisibility(View.GONE);
		}

		// 点击菜单上方区域时关闭窗口
		mMenuView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The top of pop_layout2, in menu-view coordinates, is the boundary: with that top
				// at 60, a release at y 40 dismisses and a release at y 80 does not.
				int height = mMenuView.findViewById(R.id.pop_layout2).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				// Returning true consumes every touch on the menu view, including touches that do
				// not dismiss it.
				return true;
			}
		});

	}

	/**
	 * 在标题栏下方右侧弹出菜单
	 */
	public void setPositonDownTitle(View view) {
		Rect frame = new Rect();
		((Activity) mCxt).getWindow().getDecorView()
				.getWindowVisibleDisplayFrame(frame);
		int statusBarHeight = frame.top;

		// Example: a 48px anchor and a 25px status bar give y = 48 + 25 - 15 = 58, with the menu
		// offset 5px from the right edge.
		this.showAtLocation(view, Gravity.RIGHT | Gravity.TOP, 5,
				view.getHeight() + statusBarHeight - 15);

	}

}
