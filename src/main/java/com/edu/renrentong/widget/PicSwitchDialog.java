/*
 * A transparent-style dialog with camera, album and optional cancel choices. The constructor's
 * type picks the layout: 1 selects the second layout, and any other value selects the default one.
 * Each click forwards to the PicSwitchListener and then dismisses the dialog.
 */
package com.edu.renrentong.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.edu.renrentong.R;

/**
 * 头像切换Dialog
 */
public class PicSwitchDialog extends Dialog implements View.OnClickListener{

	private PicSwitchListener mListener;
	
	private int mType = 0;		// 默认选择头像对话框
	private String mTitle = "";	// 默认无题目
	
	public PicSwitchDialog(Context context, PicSwitchListener listener) {
		super(context, R.style.Transparent);
		mListener = listener;
	}	
	
	public PicSwitchDialog(Context context, PicSwitchListener listener, int type) {
		super(context, R.style.Transparent);
		mListener = listener;
		mType = type;
	}	
	
	/**
	 * 设置标题
	 * @param title
	 */
	public void setTitle(String title) {
		// A String argument picks this overload over Dialog's setTitle(CharSequence). The title is
		// only applied in onCreate, so it must be set before the dialog is first shown.
		mTitle = title;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		switch (mType) {
		case 0:
			setContentView(R.layout.layout_picswitch_dialog);
			break;
		case 1:
			setContentView(R.layout.layout_picswitch_dialog_second);
			break;
		default:
			setContentView(R.layout.layout_picswitch_dialog);
			break;
		}
		TextView photoTv = (TextView) findViewById(R.id.bt_photo);
		TextView albumsTv = (TextView) findViewById(R.id.bt_pics);
		TextView cancelTv = (TextView)findViewById(R.id.bt_cancel);
		TextView titleTv = (TextView) findViewById(R.id.title);
		photoTv.setOnClickListener(this);	
		albumsTv.setOnClickListener(this);				
		// The cancel and title views may be missing from a layout, so both are null-checked. An
		// empty mTitle leaves the layout's own title text.
		if (null != cancelTv){
			cancelTv.setOnClickListener(this);	
		}
		if (null != titleTv && !mTitle.isEmpty()) {
			titleTv.setText(mTitle);
		}
	}

	@Override
	public void onClick(View view) {
		// The listener is called before dismiss, so the callback runs while the dialog is still
		// showing.
		switch (view.getId()) {
		case R.id.bt_photo:
			mListener.onPhotoClick();
			dismiss();
			break;
		case R.id.bt_pics:
			mListener.onOpenAlbums();
			dismiss();
			break;
		case R.id.bt_cancel:
			mListener.onCancel();
			dismiss();
			break;
		default:
			break;
		}
		
	}
	
}
