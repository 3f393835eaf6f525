/*
 * Shows a full-width menu from act_addmenu_blog_layout that lets the user post a short topic or
 * write a blog. The host Activity must be a BJQActivity: the constructor casts it, and each item
 * starts its screen through bjq.startAct and then dismisses the window. setPositonDownTitle places
 * the menu below the title bar on the right.
 */
package com.edu.renrentong.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.edu.renrentong.R;
import com.edu.renrentong.activity.messages.BJQActivity;
import com.edu.renrentong.activity.messages.SendTopicActivity;
import com.edu.renrentong.activity.rrt.SendBlogActivity;
import com.edu.renrentong.entity.User;
import com.edu.renrentong.util.LogUtil;
import com.edu.renrentong.util.ProcessUtil;

import java.io.File;

public class SelectBlogPopupWindow extends PopupWindow {

	private View mMenuView;
	private Context mCxt;
	private File tmpFile;
	private File thumbnail;
	private User mUser;
	private File sampOriginalPic;
	private BJQActivity bjq;

	/**
	 * Topic and blog clicks build an Intent for SendTopicActivity or SendBlogActivity and hand it
	 * to bjq.startAct; every click ends in dismiss.
	 */
	protected View.OnClickListener menuItemsOnClick = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			LogUtil.i("add menu onclick! view: " + view.toString());
			switch (view.getId()) {
			case R.id.iv_send_shuo:
				// 说一说
				Intent intent = new Intent(mCxt, SendTopicActivity.class);
				bjq.startAct(intent);
				break;
			case R.id.iv_send_photo:// 传照片
								 Toast.makeText(mCxt, "传照片", Toast.LENGTH_SHORT).show();
				break;
			case R.id.iv_send_blog:
				// 写博客
				Intent intent1 = new Intent(mCxt, SendBlogActivity.class);
				bjq.startAct(intent1);
				break;
			}
			//執行完成后关闭窗口
			dismiss();
		}

	};

	public SelectBlogPopupWindow(Activity context) {
		super(context);
		this.mCxt = context;
		// Throws ClassCastException unless the given Activity is a BJQActivity.
		bjq = (BJQActivity) context;

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.act_addmenu_blog_layout, null);

		// 设置弹出窗体的View
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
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

		mMenuView.findViewById(R.id.iv_send_shuo).setOnClickListener(
				menuItemsOnClick);
		// Only the topic and blog views are given menuItemsOnClick here.
		mMenuView.findViewById(R.id.iv_send_blog).setOnClickListener(
				menuItemsOnClick);

		mUser = ProcessUtil.getUser(context);

	}

	/**
	 * 在标题栏下方右侧弹出菜单
	 */
	public void setPositonDownTitle(View view) {
		Rect frame = new Rect();
		((Activity) mCxt).getWindow().getDecorView()
				.getWindowVisibleDisplayFrame(frame);
		int statusBarHeight = frame.top;

		// Same placement as the add menu: 5px from the right, with y equal to the anchor height
		// plus the status bar height minus 15.
		this.showAtLocation(view, Gravity.RIGHT | Gravity.TOP, 5,
				view.getHeight() + statusBarHeight - 15);
	}

}
