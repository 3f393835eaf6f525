/*
 * Shows a popup anchored to the bottom of the screen with a wheel of CommonType names, and reports
 * the chosen index to a caller-set listener as the confirm button's tag. showActionWindow inflates
 * the layout, wires cancel and confirm, and fills the wheel through TextWheelAdapter. The wheel's
 * change listener tracks the scroll position in currentValue. setConfimListener must be called
 * before confirm has any effect.
 */
package com.edu.renrentong.util;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;

import com.edu.renrentong.R;
import com.edu.renrentong.entity.CommonType;

import java.util.List;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

/**
 * 
 * 描述：选择科目弹出
 */
public class SubjectSelectPop {
	PopupWindow popupWindow;
	// 全局变量：存储当前滚动到的位置
	private int currentValue;

	/**
	 * While this is null, confirm neither reports nor closes the popup.
	 */
	View.OnClickListener confirmListener;

	private PopupWindow pop = null;

	public void showActionWindow(View parent, Context context,
			final List<CommonType> tabs) {

		// Reset on every showing so that a position from an earlier showing does not carry over;
		// confirming without scrolling reports 0, the first item.
		currentValue = 0;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View mMenuView = inflater.inflate(R.layout.pop_select_area, null);

		Button btn_cancle = (Button) mMenuView.findViewById(R.id.btn_cancle);
		Button btn_confirm = (Button) mMenuView.findViewById(R.id.btn_confirm);
		// 取消按钮
		btn_cancle.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 销毁弹出框
				dismiss();
			}
		});
		// 确定按钮
		btn_confirm.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (confirmListener != null) {
					dismiss();
					// The tag is an index into tabs; the caller gets the subject code with
					// tabs.get(index).getId().
					v.setTag(currentValue);
					confirmListener.onClick(v);
				}
			}
		});
		WheelView wheel = (WheelView) mMenuView.findViewById(R.id.wheel);
		wheel.setViewAdapter(new TextWheelAdapter(context, tabs));

		wheel.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				currentValue = newValue;

			}
		});
		// A new popup is built on every call and replaces pop, so dismiss only reaches the latest
		// one.
		pop = new PopupWindow(context);
		pop.setContentView(mMenuView);
		pop.setWidth(LayoutParams.MATCH_PARENT);
		pop.setHeight(LayoutParams.WRAP_CONTENT);
		pop.setFocusable(true);
		pop.setAnimationStyle(R.style.AnimBottom);
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		pop.setBackgroundDrawable(dw);
		// 在底部显示
		pop.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
	}

	public void setConfimListener(View.OnClickListener confirmListener) {
		this.confirmListener = confirmListener;
	}

	/**
	 * Adapter for strings
	 */
	private class TextWheelAdapter extends AbstractWheelTextAdapter {
		private List<CommonType> items;

		/**
		 * Constructor
		 */
		protected TextWheelAdapter(Context context, List<CommonType> items) {
			super(context, R.layout.item_area, R.id.area_name);
			this.items = items;
		}

		@Override
		public int getItemsCount() {
			return items.size();
		}

		@Override
		protected CharSequence getItemText(int index) {
			// Each row is labelled with the CommonType's name.
			return items.get(index).getName();
		}

	}

	public void dismiss() {
		// Does nothing if no popup exists or it is already hidden.
		if (pop != null && pop.isShowing()) {
			pop.dismiss();
		}
	}

}
