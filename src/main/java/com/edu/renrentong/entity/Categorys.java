/*
 * Lists the article-share categories, each pairing a Chinese display name with a type code kept as
 * a string, from "0" for NEWEST to "6" for BEFORE_TEST.
 */
package com.edu.renrentong.entity;

/**
 * 分类 美文分享
 * 
 * @Title: Categorys.java
 * @Package com.edu.renrentong.entity
 */
public enum Categorys {
	NEWEST("最新", "0"),
	LEARNING_METHOD("学法", "1"),
	CELEBRITY("名人", "2"),
	START_TEACHER("名师", "3"),
	PARENT_CHILD("亲子", "4"),
	HEALTH("健康", "5"),
	BEFORE_TEST("考前", "6");

	private String item_name;
	private String item_type;

	Categorys(String item_name, String item_type) {
		this.item_name = item_name;
		this.item_type = item_type;
	}

	public String getItem_name() {
		return item_name;
	}

	/**
	 * Enum constants are shared singletons, so this setter changes the name for every user of that
	 * constant for the rest of the process.
	 */
	public void setItem_name(String item_name) {
		this.item_name = item_name;
	}

	public String getItem_type() {
		return item_type;
	}

	public void setItem_type(String item_type) {
		this.item_type = item_type;
	}
}
