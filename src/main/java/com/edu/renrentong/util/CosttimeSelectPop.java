/*
 * Shows a bottom popup with an hour wheel (0 to 23) and a minute wheel (0 to 55 in steps of five),
 * and hands the choice to a listener as a total number of minutes. The wheels' change listeners
 * keep currentValueLeft and currentValueRight up to date, and the confirm button reads them.
 * Confirm acts only after setConfimListener has set a listener.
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

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

/**
 * 时间选择弹框
 * 
 */
public class CosttimeSelectPop {
	PopupWindow popupWindow;
	private PopupWindow pop;
	private int currentValueLeft;
	private int currentValueRight;
	
	public void showActionWindow(View parent, final Context context) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View mMenuView = inflater.inflate(R.layout.pop_double_select_area, null);

		Button btn_cancle = (Button) mMenuView.findViewById(R.id.btn_cancle);
		Button btn_confirm = (Button) mMenuView.findViewById(R.id.btn_confirm);
		btn_cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		btn_confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a listener the click does nothing and the popup stays open.
				if(confirmListener != null){
					dismiss();
					// The result goes to the listener as the view's tag, hours times 60 plus
					// minutes: hour 2 and minute index 3 (15) give 135.
					v.setTag(currentValueLeft * 60 + currentValueRight);
					confirmListener.onClick(v);
				}
			}
		});
		
		List<Integer> tabsLeft = new ArrayList<Integer>();
		for (int i = 0; i < 24; i++) {
			tabsLeft.add(i);
		}
		final WheelView wheelLeft = (WheelView) mMenuView.findViewById(R.id.wheel_left);
		wheelLeft.setViewAdapter(new TextWheelAdapter(context, tabsLeft));
		wheelLeft.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				currentValueLeft=newValue;
            }
		});
		// The listener is attached first so that this preselection of hour 1 can reach
		// currentValueLeft through it.
		wheelLeft.setCurrentItem(1);
		
		List<Integer> tabsRight = new ArrayList<Integer>();
		for (int i = 0; i < 12; i++) {
			tabsRight.add(i*5);
		}
		final WheelView wheelRight = (WheelView) mMenuView.findViewById(R.id.wheel_right);
		wheelRight.setViewAdapter(new TextWheelAdapter(context, tabsRight));
		wheelRight.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// The wheel reports an index, so it is scaled by the step of 5 used to build
				// tabsRight: index 11 gives 55.
				currentValueRight=newValue*5;
            }
		});
		
		// Each call builds a new PopupWindow and overwrites pop, so dismiss only closes the most
		// recent one.
		pop = new PopupWindow(context);
		pop.setContentView(mMenuView);
		pop.setWidth(LayoutParams.MATCH_PARENT);
		pop.setHeight(LayoutParams.WRAP_CONTENT);
		pop.setFocusable(true);
		pop.setAnimationStyle(R.style.AnimBottom);
		ColorDrawable dw = new ColorDrawable(0xB0000000);
		pop.setBackgroundDrawable(dw);
		pop.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
	}
	
	View.OnClickListener confirmListener;

	public void setConfimListener(View.OnClickListener confirmListener) {
		this.confirmListener = confirmListener;
	}
		
	public void dismiss() {
		if (pop != null && pop.isShowing()) {
			pop.dismiss();
		}
	}

	private class TextWheelAdapter extends AbstractWheelTextAdapter {
		private List<Integer> items;

		protected TextWheelAdapter(Context context, List<Integer> items) {
			super(context, R.layout.item_area, R.id.area_name);
			this.items = items;
		}

		@Override
		public int getItemsCount() {
			return items.size();
		}

		@Override
		protected CharSequence getItemText(int index) {
			// Rows show each Integer as plain decimal text.
			return "" + items.get(index);
		}
	}

}
