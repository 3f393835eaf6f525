package com.edu.renrentong.entity;

/**
 * 最近消息列表的一行：type 1 为分组标题（message_id 为 "-1" 的固定项），0 为消息
 */
public class MessageLatestZhuliuItem {

	public int type;
	private String text;
	private int sectionPosition;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public int getSectionPosition() {
		return sectionPosition;
	}

	public void setSectionPosition(int sectionPosition) {
		this.sectionPosition = sectionPosition;
	}
}
