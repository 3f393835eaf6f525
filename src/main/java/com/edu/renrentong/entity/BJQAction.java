/*
 * Lists the two image-source choices, camera and album, each with the Chinese label that toString
 * returns for display.
 */
package com.edu.renrentong.entity;

public enum BJQAction {
	CAMERA("拍照"),
	ALBUM("相册");
	
	private String action_name;

	BJQAction(String action_name) {
		this.action_name = action_name;
	}

	public String getAction_name() {
		return action_name;
	}

	@Override
	public String toString() {
		return this.action_name;
	}
}
