/*
 * Bottom menu for the picture viewer that turns each button into a PicDtailActivity.dealPic action
 * code: 1 QQ share, 2 WeChat share, 3 save, 4 edit, 5 delete. The context passed in must be that
 * activity, because it is cast to it. For another user's pictures the ll_change group is hidden,
 * and a second save button, iv_save1, is shown and mapped to the same code 3.
 */
package com.edu.renrentong.activity.photo;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.edu.renrentong.R;

public class PicMorePopupWindow extends PopupWindow {

	private View mpw;
	private Context ctx;
	private PicDtailActivity activity;

	public PicMorePopupWindow(Activity context,boolean isself) {
		super(context);
		ctx = context;
		activity=(PicDtailActivity) context;
		mpw = View.inflate(context, R.layout.pop_pic_edit, null);
		setContentView(mpw);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		ColorDrawable dw = new ColorDrawable(0x00000000);
		setBackgroundDrawable(dw); // 设置弹出窗体的背景
		setFocusable(true);
		setTouchable(true);
		mpw.findViewById(R.id.iv_share_qq).setOnClickListener(menuItemsOnClick);
		mpw.findViewById(R.id.iv_share_wx).setOnClickListener(menuItemsOnClick);
		mpw.findViewById(R.id.iv_save).setOnClickListener(menuItemsOnClick);
		mpw.findViewById(R.id.iv_edit).setOnClickListener(menuItemsOnClick);
		mpw.findViewById(R.id.iv_dele).setOnClickListener(menuItemsOnClick);
		mpw.findViewById(R.id.iv_cancle).setOnClickListener(menuItemsOnClick);
		if(!isself){
			mpw.findViewById(R.id.ll_change).setVisibility(View.GONE);
			mpw.findViewById(R.id.iv_save1).setVisibility(View.VISIBLE);
			mpw.findViewById(R.id.tv_save).setVisibility(View.VISIBLE);
			mpw.findViewById(R.id.iv_save1).setOnClickListener(menuItemsOnClick);
		}

	}


	protected View.OnClickListener menuItemsOnClick = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_share_qq:
				activity.dealPic(1);
				break;
			case R.id.iv_share_wx:
				activity.dealPic(2);
				break;
			case R.id.iv_save1:
			case R.id.iv_save:
				activity.dealPic(3);
				break;
			case R.id.iv_edit:
				activity.dealPic(4);
				break;
			case R.id.iv_dele:
				activity.dealPic(5);
				break;
			case R.id.iv_cancle:
				dismiss();
				break;
			}
			// Every tap ends here by closing the window, after its action has been started.
			dismiss();
		}
	};
}
