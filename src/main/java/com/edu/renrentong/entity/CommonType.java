/*
 * Generic id/name item that can also carry a color resource id and an icon address. It is ordered
 * by id so lists of these items can be sorted.
 */
package com.edu.renrentong.entity;

/**
 * 通用的 id/名称 项（学科、人员……），可带颜色资源和图标地址
 */
public class CommonType implements Comparable<CommonType> {

	private int id;
	private String name;
	private String icon;
	/**
	 * 颜色资源 id
	 */
	public int color;

	/**
	 * With this constructor color stays 0 and icon stays null.
	 */
	public CommonType(int id, String name) {
		this.id = id;
		this.name = name;
	}

	public CommonType(int id, String name, int color) {
		this(id, name);
		this.color = color;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	/**
	 * 按 id 升序
	 */
	@Override
	public int compareTo(CommonType another) {
		// Compares instead of subtracting, so extreme ids cannot overflow. Example: ids 3 and 5
		// give -1, and equal ids give 0.
		return id < another.id ? -1 : (id == another.id ? 0 : 1);
	}
}
