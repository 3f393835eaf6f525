/*
 * Shows a full-screen popup listing templates, one row per item, each showing the item's toString
 * text. showActionWindow inflates the layout through getFsView, wires the list and a dismiss
 * button, and then shows the window centred on the parent. The item click listener is read when
 * the list is built, so setOnItemClickListener must be called before showActionWindow for clicks
 * to reach it. A touch outside the list's bounds closes the window.
 */
package com.edu.renrentong.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.edu.renrentong.R;
import com.edu.renrentong.entity.TemplateContent;
import com.valrivel.common.adapter.BaseListAdapter;

import java.util.List;

/**
 * 个人业绩模板选择
 */
public class PerformTemplatePop {
	// 弹出窗口全局控件
	private PopupWindow popupWindow;
	/**
	 * Created anew on each showActionWindow call. getAdapter returns null until the first show.
	 */
	private BaseAdapter actionAdapter;
	private ListView mContentListView;
	private AdapterView.OnItemClickListener itemclickListener;
	PerformTemplatePop templatePop;

	/**
	 * 显示模板选择弹出窗口
	 * 
	 * @param parent
	 */
	public void showActionWindow(View parent, Context context, List<TemplateContent> tabs) {
		final View viewFs = getFsView(context, tabs);
		// 创建一个PopupWindow
		popupWindow = new PopupWindow(viewFs, android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		// 窗口样式
		popupWindow.setAnimationStyle(R.style.AnimBottom); // 设置窗口显示的动画效果
		popupWindow.setFocusable(true); // 获取焦点，点击屏幕或物理按钮，窗口消失
		popupWindow.setOutsideTouchable(true); // 点击外部消失
		popupWindow.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(
				R.color.transparent_background))); // 设置背景,使点击外部起作用
		// The content fills the screen, so "outside" means outside the list view within this root.
		// Touches on the list itself go to the list, and only the remaining area reaches this
		// listener.
		viewFs.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				View listView = viewFs.findViewById(R.id.lv_template);
				if (!inRangeOfView(listView, event)) {
					popupWindow.dismiss();
				}
				// Returning true consumes every touch that reaches the root, including ones inside
				// the list's bounds.
				return true;
			}
		});

		popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);

	}

	/**
	 * 判断坐标是否在给定的view当中
	 * 
	 * @param view
	 * @param ev
	 * @return
	 */
	private boolean inRangeOfView(View view, MotionEvent ev) {
		// Compares raw screen coordinates with the view's on-screen position, and the edges count
		// as inside. A view at x 100 with width 300 contains raw x 400 but not 401.
		int location[] = new int[2];
		view.getLocationOnScreen(location);
		int x = location[0];
		int y = location[1];
		if (ev.getRawX() < x || ev.getRawX() > (x + view.getWidth()) || ev.getRawY() < y
				|| ev.getRawY() > (y + view.getHeight())) {
			return false;
		}
		return true;
	}

	// 取消
	public void dismiss() {
		// Safe to call before the window exists or after it has closed. The edit button calls
		// this.
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}

	/**
	 * 模板列表视图
	 * 
	 */
	@SuppressLint("ResourceAsColor")
	private View getFsView(Context context, List<TemplateContent> tabs) {
		// 获取LayoutInflater对象
		LayoutInflater mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// 由layout文件创建一个View对象
		View menuView = mLayoutInflater.inflate(R.layout.pop_perform_template, null);
		mContentListView = (ListView) menuView.findViewById(R.id.lv_template);
		Button btn_edit_self = (Button) menuView.findViewById(R.id.btn_edit_self);
        btn_edit_self.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		// ListView
		mContentListView = (ListView) menuView.findViewById(R.id.lv_template);
		// A fresh adapter over the given list. The listener is attached now, so a later
		// setOnItemClickListener does not affect this window.
		actionAdapter = new ActionAdapter<TemplateContent>(context, tabs);
		mContentListView.setAdapter(actionAdapter);
		mContentListView.setOnItemClickListener(itemclickListener);
		// 获取焦点
		mContentListView.requestFocus();
		return menuView;
	}

	public BaseAdapter getAdapter() {
		return actionAdapter;
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		this.itemclickListener = listener;
	}

	/**
	 * Reuses recycled row views. Each row shows the item's toString in the standard text1 view,
	 * looked up through the ViewHolder helper.
	 */
	private class ActionAdapter<T> extends BaseListAdapter<T> {

		public ActionAdapter(Context context, List<T> tabs) {
			super(context, tabs);
		}

		@Override
		protected View bindView(int position, View convertView, ViewGroup parent) {

			// The inflater comes from BaseListAdapter. Rows are inflated only when there is no
			// view to recycle.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.popup_listview_item, null);
			}
			TextView text1 = com.edu.renrentong.util.ViewHolder.get(convertView, android.R.id.text1);
			text1.setText(getItem(position).toString());
			return convertView;
		}

	}

}
