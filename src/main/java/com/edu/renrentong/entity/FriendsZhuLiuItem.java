/*
 * One row of the contact list: a type code, display text, the tree node the row stands for, and
 * the position of its section.
 */
package com.edu.renrentong.entity;

/**
 * 通讯录列表的一行：type 1 组头，2 字母标签，0 联系人
 */
public class FriendsZhuLiuItem {

	/**
	 * Public and also exposed through accessors; both routes read the same field.
	 */
	public int type;
	private String text;
	private Node node;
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

	public Node getNode() {
		return node;
	}

	public void setNode(Node node) {
		this.node = node;
	}

	public int getSectionPosition() {
		return sectionPosition;
	}

	public void setSectionPosition(int sectionPosition) {
		this.sectionPosition = sectionPosition;
	}
}
