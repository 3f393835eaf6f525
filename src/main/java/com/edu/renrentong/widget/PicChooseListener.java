/*
 * Callback for an image choice: onResult receives the chosen image path, and onCancel reports that
 * no image was chosen.
 */
package com.edu.renrentong.widget;

/**
 * 头像选择接口
 */
public interface PicChooseListener {
	void onResult(String imgPath);
	void onCancel();
}
