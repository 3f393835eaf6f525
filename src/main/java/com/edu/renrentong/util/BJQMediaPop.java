/*
 * Shows a full-screen popup at the bottom containing a list whose rows show each element of tabs
 * through toString(). The list's item click listener is read from the field when getFsView builds
 * the list, so setOnItemClickListener must be called before showActionWindow. A touch listener on
 * the popup's root closes the popup when the touch lands outside the list's bounds on screen.
 */
package com.edu.renrentong.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.edu.renrentong.R;
import com.valrivel.common.adapter.BaseListAdapter;
import com.edu.renrentong.util.ViewHolder;

import java.util.List;

public class BJQMediaPop<T> {

	PopupWindow popupWindow;
	ListView mContentListView = null;
	AdapterView.OnItemClickListener itemclickListener;
	View.OnClickListener clickListener;
	private BaseAdapter actionAdapter;
	private View.OnClickListener listener;
	Object mData;
	int width = 0;
	public BJQMediaPop(){
		
	}

	public void showActionWindow(View parent, Context context, List<T> tabs) {
		final View viewFs = getFsView(context, tabs);
		// MATCH_PARENT in both directions makes the root cover the screen, so touches outside the
		// list reach the root's touch listener.
		popupWindow = new PopupWindow(viewFs, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		
		popupWindow.setAnimationStyle(R.style.AnimationPreview);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		ColorDrawable dw = new ColorDrawable(Color.alpha(128));
		popupWindow.setBackgroundDrawable(dw);


		viewFs.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				View listView = viewFs.findViewById(R.id.lv_pop);
				// Returning true consumes the touch whether or not the popup closes.
				if(!inRangeOfView(listView, event)){
					popupWindow.dismiss();
				}
				return true;
			}
		});

		popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);

	}
	
	public void dismiss() {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}
	

	@SuppressLint("ResourceAsColor")
	private View getFsView(Context context, List<T> tabs) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View menuView = inflater.inflate(R.layout.pop_bjq, null);

		mContentListView = (ListView) menuView.findViewById(R.id.lv_pop);
		actionAdapter = new ActionAdapter(context, tabs);
		mContentListView.setAdapter(actionAdapter);
		mContentListView.setOnItemClickListener(itemclickListener);
		mContentListView.requestFocus();

		return menuView;

	}

	/**
	 * Null until showActionWindow has built the list.
	 */
	public BaseAdapter getAdapter() {
		return actionAdapter;
	}
	
	
	private class ActionAdapter extends BaseListAdapter<T> {

		public ActionAdapter(Context context, List<T> tabs) {
			super(context, tabs);
		}

		@Override
		protected View bindView(int position, View convertView,
				ViewGroup parent) {
			// A row is inflated only when there is no recycled view to reuse.
			if (convertView == null)
				convertView = mInflater.inflate(
						R.layout.popup_listview_item, null);

			TextView text1 = ViewHolder.get(convertView, android.R.id.text1);
			text1.setText(getItem(position).toString());

			return convertView;
		}
	}
	
	  public void setItemClickListener(View.OnClickListener listener) {
			this.listener = listener;
		}
	  
	  public  void setOnItemClickListener(AdapterView.OnItemClickListener listener){
		  itemclickListener = listener;
	  }
	  
	 /**
	  * Compares the event's raw screen coordinates with the view's rectangle on screen, edges
	  * included; for example, a list at y=800 with height 400 accepts rawY from 800 to 1200.
	  */
	 private boolean inRangeOfView(View view, MotionEvent ev){
		    int[] location = new int[2];
		    view.getLocationOnScreen(location);
		    int x = location[0];
		    int y = location[1];
		    // 如果触屏点在到控件宽高范围，则可操作，否则不
		    if(ev.getRawX() < x || ev.getRawX() > (x + view.getWidth()) || ev.getRawY() < y || ev.getRawY() > (y + view.getHeight()))
		        return false;
		    return true;
		}

}
