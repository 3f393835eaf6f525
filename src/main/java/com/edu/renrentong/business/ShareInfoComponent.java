/*
 * Holds the dialog built for a long-pressed message and its copy, forward and delete buttons, so
 * the caller can attach click handlers and later dismiss the dialog.
 */
package com.edu.renrentong.business;

import android.app.Dialog;
import android.widget.TextView;

/**
 * 长按消息弹出的操作框（复制、转发、删除）：DialogUtil 建好对话框和三个按钮后交给调用者设置各按钮的事件
 */
public class ShareInfoComponent {
	/**
	 * The dialog that contains the three buttons below.
	 */
	private Dialog dialog;
	private TextView copybutton;
	private TextView forwardbutton;
	private TextView deletebutton;

	public Dialog getDialog() {
		return dialog;
	}

	public void setDialog(Dialog dialog) {
		this.dialog = dialog;
	}

	public TextView getCopybutton() {
		return copybutton;
	}

	public void setCopybutton(TextView copybutton) {
		this.copybutton = copybutton;
	}

	public TextView getForwardbutton() {
		return forwardbutton;
	}

	public void setForwardbutton(TextView forwardbutton) {
		this.forwardbutton = forwardbutton;
	}

	public TextView getDeletebutton() {
		return deletebutton;
	}

	public void setDeletebutton(TextView deletebutton) {
		this.deletebutton = deletebutton;
	}
}
