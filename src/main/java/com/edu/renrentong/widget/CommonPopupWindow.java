/*
 * A full-screen-width popup that shows a list from the popwindow_common layout on a transparent
 * background. Callers set an adapter and an item listener, then call setPositonDownTitle to drop
 * the popup below an anchor view. A touch released above the list's top edge dismisses it.
 */
package com.edu.renrentong.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.edu.renrentong.R;

/**
 * 通用弹出窗口
 */
public class CommonPopupWindow extends PopupWindow{
	
	private View mMenuView;
	private ListView mContentLV;
	
	private Context mCxt;

	public CommonPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
		super(context);
		mCxt = context;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.popwindow_common, null);
		int h = context.getWindowManager().getDefaultDisplay().getHeight();
		int w = context.getWindowManager().getDefaultDisplay().getWidth();
		// The popup is as wide as the display, and its height wraps the content.
		int popupWidth = w;
		// 设置弹出窗体的View
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽
		this.setWidth(popupWidth);
		// 设置弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// 设置弹出窗体动画效果
		this.setAnimationStyle(R.style.popwindow_style);
		// 实例化一个ColorDrawable颜色为透明
		ColorDrawable dw = new ColorDrawable(0x00000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		
		// mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
		mMenuView.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {

				// The list's top edge inside mMenuView is the dismiss boundary. For example, with
				// the list top at 120, an ACTION_UP at y 50 closes the popup, while one at y 200
				// does not.
				int height = mMenuView.findViewById(R.id.content).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				// Returning true consumes every touch that reaches the container view itself.
				return true;
			}
		});
		
		mContentLV = (ListView) mMenuView.findViewById(R.id.content);
	}

	/** 设置适配器 */
	public void setAdatper(BaseAdapter mAdapter) {
		mContentLV.setAdapter(mAdapter);
	}
	
	/** 设置每一条目点击事件 */
	public void setOnItemClickListener(AdapterView.OnItemClickListener mItemClickLis){
		mContentLV.setOnItemClickListener(mItemClickLis);
	}

	/** 设置显示位置 */
	public void setPositonDownTitle(View view){
		Rect frame = new Rect();
		((Activity) mCxt).getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		int statusBarHeight = frame.bottom;
		// The popup is placed directly under the anchor, with no horizontal offset and 5 pixels
		// down. The display frame read above does not change where it appears.
		this.showAsDropDown(view, 0, 5);
	}
	
}
