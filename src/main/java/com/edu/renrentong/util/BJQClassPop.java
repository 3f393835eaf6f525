/*
 * Shows a bottom popup with a wheel listing classes and reports the chosen index to a confirm
 * listener. showActionWindow builds the view and fills the wheel from tabs. It then scrolls the
 * wheel to the entry whose classId matches the current class and shows the window. The wheel's
 * changing listener keeps currentValue up to date. On confirm the popup closes and the index
 * reaches the listener as the clicked view's tag.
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
import com.edu.renrentong.entity.SSOClassInfo;

import java.util.List;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

public class BJQClassPop {

	private PopupWindow pop;
	PopupWindow popupWindow;
	private WheelView wheel;
	private Context context;
	private SSOClassInfo curClassInfos;
	
	private int currentValue;
	View.OnClickListener confirmListener;
	/**
	 * Wheel adapter that shows each class's className in the item_area layout.
	 */
	private class TextWheelAdapter extends AbstractWheelTextAdapter {

		private List<SSOClassInfo> items;
		private int crurrentPos;
		
		protected TextWheelAdapter(Context context, List<SSOClassInfo> items) {
			super(context, R.layout.item_area, R.id.area_name);
			this.items = items;
		}
		@Override
		public int getItemsCount() {
			return items.size();
		}
		@Override
		protected CharSequence getItemText(int index) {
			crurrentPos = index;
			return items.get(index).className;
		}
		
	}

	public void showActionWindow(View parent, Context context, List<SSOClassInfo> tabs, SSOClassInfo curClassInfos) {
		 this.context = context;
		 this.curClassInfos = curClassInfos;
		 this.currentValue = 0;
		 
		 LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
				// Without a confirm listener, the confirm button does nothing and the popup stays
				// open.
				if (confirmListener!=null) {
					dismiss();
					// currentValue is an index into tabs and changes only through the wheel's
					// changing listener. It is reset to 0 each time the popup is shown.
					v.setTag(currentValue );
					confirmListener.onClick(v);
				}

			}
		 });
		 wheel = (WheelView) mMenuView.findViewById(R.id.wheel);
		 wheel.setViewAdapter(new TextWheelAdapter(context, tabs));
		 wheel.setVisibleItems(8);
		 wheel.addChangingListener(new OnWheelChangedListener() {
			
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				currentValue = newValue;
			}
		});
		 
		 // The loop checks every entry, so if classIds repeat, the last matching entry is the one
		 // selected.
		 for (int i = 0; i < tabs.size(); i++) {
				final SSOClassInfo classInfo = tabs.get(i);
				if (isCurSelected(classInfo)) {
					wheel.setCurrentItem(i);
				}
		 }
		 // 实例化PopupWindow
		 pop = new PopupWindow(context);
		 // 设置PopupWindow的视图内容
		 pop.setContentView(mMenuView);
		 // 设置PopupWindow弹出窗体的宽
		 pop.setWidth(LayoutParams.MATCH_PARENT);
		 // 设置PopupWindow弹出窗体的高
		 pop.setHeight(LayoutParams.WRAP_CONTENT);
		 // 设置PopupWindow弹出窗体可点击
		 pop.setFocusable(true);
		 // 设置SelectPicPopupWindow弹出窗体动画效果
		 pop.setAnimationStyle(R.style.AnimBottom);
		 // 实例化一个ColorDrawable颜色为半透明
		 ColorDrawable dw = new ColorDrawable(0xb0000000);
		 // 设置SelectPicPopupWindow弹出窗体的背景
		 pop.setBackgroundDrawable(dw);
		 // Anchored to the bottom of parent's window with no offset, full width and as tall as its
		 // content.
		 pop.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
	}

  /**
   * 判断传入的班级列表中的Item是否为当前选中的Item
   * @param classInfo
   * @return
   */
	private boolean isCurSelected(SSOClassInfo classInfo) {
		
		// A null current class matches nothing; a non-null one needs a non-null classId, because
		// equals is called on it.
		return curClassInfos != null && curClassInfos.classId.equals(classInfo.classId) ;
	}

  /**
   * The listener is read when confirm is clicked, so it may also be set after showActionWindow.
   */
  public void setConfimListener(View.OnClickListener confirmListener){
	  this.confirmListener = confirmListener;
  }
	public void dismiss() {
		 // Does nothing if the popup was never shown or is already closed.
		 if (pop != null && pop.isShowing()) {
			 pop.dismiss();
		 }
	 }

}
