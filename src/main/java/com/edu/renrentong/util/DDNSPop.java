/*
 * Shows a bottom popup with one cyclic wheel listing Domain area names, and reports the chosen
 * list index. showActionWindow keeps the context and fills the wheel. It preselects the entry
 * whose area name matches the stored "area_name" preference, then shows the popup. The wheel's
 * change listener keeps currentValue in step for the confirm button, which acts only when a
 * listener was set through setConfimListener.
 */
package com.edu.renrentong.util;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;

import com.edu.renrentong.R;
import com.edu.renrentong.entity.Domain;

import java.util.List;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

/**
 * 动态域名运营商选择框
 * 
 */
public class DDNSPop {
	PopupWindow popupWindow;
	private PopupWindow pop;
	private WheelView wheel;
	private Context context;

	public void showActionWindow(View parent, final Context context, final List<Domain> tabs) {
		// Stored before the preselection loop because isDDNSSelected reads the preference through
		// this field.
		this.context=context;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View mMenuView = inflater.inflate(R.layout.pop_select_area, null);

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
				if(confirmListener != null){
					dismiss();
					// The tag is the wheel index into tabs, not the Domain itself, so the caller
					// must map it back with the same list.
					v.setTag(currentValue);
					confirmListener.onClick(v);
				}
			}
		});
		
		wheel = (WheelView) mMenuView.findViewById(R.id.wheel);
		wheel.setViewAdapter(new TextWheelAdapter(context, tabs));
		wheel.setVisibleItems(8);
		wheel.setCyclic(true);
		
		// Registered before the preselection loop so the setCurrentItem call there can update
		// currentValue through it.
		wheel.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				currentValue=newValue;
            }
		});
		// Every match calls setCurrentItem, so with duplicate area names the last match wins; with
		// no match or an empty list no preselection is made.
		for (int i = 0; i < tabs.size(); i++) {
			Domain domain=tabs.get(i);
			if(isDDNSSelected(domain)){
				wheel.setCurrentItem(i);
			}
		}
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
		private List<Domain> items;
		private int crurrentPos;//最近一次取文字的item位置
		
		protected TextWheelAdapter(Context context, List<Domain> items) {
			super(context, R.layout.item_area, R.id.area_name);
			this.items = items;
		}

		@Override
		public int getItemsCount() {
			return items.size();
		}

		@Override
		protected CharSequence getItemText(int index) {
			crurrentPos=index;
			return items.get(index).getAreaName();
		}
	}
	
	private int currentValue;
	
	private boolean isDDNSSelected(Domain info) {
		// The preference is read again for each Domain the loop checks.
		String ddnsInfo=PreferencesUtils.getString(context, "area_name");
		if(TextUtils.isEmpty(ddnsInfo)){
			return false;
		}
		// A null area name on the Domain gives false here, since equals(null) is false.
		if(ddnsInfo.equals(info.getAreaName())){
			return true;
		}
		return false;
	}
}
