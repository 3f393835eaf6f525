/*
 * Shows a small popup menu below a title bar with two entries, and each entry opens
 * SubmitFeedbackActivity with its own message_type and title plus the task, inbox and child ids
 * stored on the popup. Callers are expected to call setTaskId before the user taps an entry, then
 * call setPositonDownTitle to show the menu. A listener passed to the constructor replaces the
 * built-in handler for both entries. Lifting a finger above the pop_layout2 container dismisses
 * the window.
 */
package com.edu.renrentong.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.edu.renrentong.R;
import com.edu.renrentong.activity.rrt.SubmitFeedbackActivity;
import com.edu.renrentong.entity.User;
import com.edu.renrentong.util.LogUtil;

import java.io.File;

public class SelectFeedbackPopupWindow extends PopupWindow {

	private File sampOriginalPic;
	private File thumbnail;
	private File tmpFile;

	private String mTaskId;
	private String mChildId;
	private String mInboxPersionId;
	private Context mCxt;
	private View mMenuView;
	private User mUser;

	/**
	 * Built-in handler, attached only when the constructor gets a null listener. It reads mTaskId,
	 * mInboxPersionId and mChildId when the tap happens, so without an earlier setTaskId call
	 * those extras are null.
	 */
	protected View.OnClickListener menuItemsOnClick = new View.OnClickListener() {

		public void onClick(View v) {
			LogUtil.i("add menu onclick! view: " + v.toString());
			switch (v.getId()) {
			case R.id.hand_in_homework_layout:
				// A child id of "0" blocks the homework entry with a toast. The early return skips
				// dismiss(), so the popup stays open.
				if("0".equals(mChildId)){
					//没有孩子不能交作业
					Toast.makeText(mCxt, R.string.sub_error, Toast.LENGTH_SHORT).show();
					return;
				}
				mCxt.startActivity(new Intent(mCxt, SubmitFeedbackActivity.class)
				.putExtra("message_type", 7)
				.putExtra("title", "交作业")
				.putExtra("inboxPersionId", mInboxPersionId)
				.putExtra("taskId", mTaskId)
				.putExtra("childId", mChildId)					
				);
				break;
			case R.id.learning_feedback_layout:
					// Sends the same three ids as the homework entry but a different message_type
					// and title, and has no child-id check.
					mCxt.startActivity(new Intent(mCxt, SubmitFeedbackActivity.class)
					.putExtra("message_type", 19)
					.putExtra("title", "学习反馈")
					.putExtra("inboxPersionId", mInboxPersionId)
					.putExtra("taskId", mTaskId)
					.putExtra("childId", mChildId)
							);
				break;
			default:
				break;
			}
			// Reached after either launch and for any other view id, so a handled tap always
			// closes the menu.
			dismiss();
		}

	};

	public SelectFeedbackPopupWindow(Activity context,
			View.OnClickListener itemsOnClick) {
		super(context);

		this.mCxt = context;
		// 加载布局对象
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// 加哉布局文件
		mMenuView = inflater.inflate(R.layout.act_addmenu_feedback_layout, null);

		int h = context.getWindowManager().getDefaultDisplay().getHeight();
		int w = context.getWindowManager().getDefaultDisplay().getWidth();
		// Width comes from a dimension resource, while height wraps the inflated content.
		int popWidth = context.getResources().getDimensionPixelOffset(R.dimen.popupWindow_width);
		// 设置SelectFeedbackPopupWindow的View
		this.setContentView(mMenuView);
		// 设置SelectFeedbackPopupWindow弹出窗体的宽
		this.setWidth(popWidth);
		// 设置SelectFeedbackPopupWindow弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置SelectFeedbackPopupWindow弹出窗体可点击
		this.setFocusable(true);
		// 设置SelectFeedbackPopupWindow弹出窗体动画效果
		this.setAnimationStyle(R.style.popwindow_style);
		// 实例化一个ColorDrawable颜色为透明
		ColorDrawable dw = new ColorDrawable(android.graphics.Color.TRANSPARENT);
		// 设置SelectFeedbackPopupWindow弹出窗体的背景
		this.setBackgroundDrawable(dw);
		// When the caller's listener is used, menuItemsOnClick is never attached and the popup
		// does not dismiss itself on a tap.
		if (itemsOnClick != null) {
			mMenuView.findViewById(R.id.hand_in_homework_layout).setOnClickListener(itemsOnClick);
			mMenuView.findViewById(R.id.learning_feedback_layout).setOnClickListener(itemsOnClick);
		}else{
			mMenuView.findViewById(R.id.hand_in_homework_layout).setOnClickListener(menuItemsOnClick);
			mMenuView.findViewById(R.id.learning_feedback_layout).setOnClickListener(menuItemsOnClick);
		}
		// mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
		mMenuView.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {

				// Top of the inner container in mMenuView coordinates. The touch y is in the same
				// coordinates, so y < height means the finger lifted in the area above the menu
				// body.
				int height = mMenuView.findViewById(R.id.pop_layout2).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				// Consumes every touch on the root view, including ones that do not dismiss.
				return true;
			}
		});


	}

	public void setPositonDownTitle(View view) {

		Log.e("LEE:", "View:" + view);
		Rect frame = new Rect();
		((Activity) mCxt).getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		// The top of the visible display frame is taken as the status bar height.
		int statusBarHeight = frame.top;
		// Anchors 5px from the right edge at anchor height + status bar − 15. For example, a 48px
		// anchor and a 24px status bar give y = 57. The cast of mCxt holds because the constructor
		// only accepts an Activity.
		showAtLocation(view, Gravity.RIGHT | Gravity.TOP, 5, view.getHeight() + statusBarHeight - 15);
	}
	
	 /**
	  * Parameter order is taskId, inbox id, child id. The child id is also what the homework entry
	  * checks against "0".
	  */
	 public void setTaskId (String taskId,String ibxPid ,String childId){
			mTaskId = taskId;
			mChildId = childId;
			this.mInboxPersionId = ibxPid;
			Log.e("Lee:"," taskId:"+taskId);			
		} 

}
