/*
 * Callbacks from PicSwitchDialog for choosing the camera, opening the album, or cancelling.
 */
package com.edu.renrentong.widget;

/**
 * 头像切换接口
 */
public interface PicSwitchListener {
	void onPhotoClick();
	void onOpenAlbums();
	void onCancel();
}
