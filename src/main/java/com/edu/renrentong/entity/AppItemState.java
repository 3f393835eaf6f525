/*
 * ORMLite-mapped row holding one teaching-app module's on/prompt state: a type and a code, keyed
 * by an explicit id.
 */
package com.edu.renrentong.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 教学应用模块的开启/提示状态，表 appItemState；id 取 type 的值
 */
@DatabaseTable(tableName = "appItemState")
public class AppItemState {

	/**
	 * id = true makes this a caller-assigned primary key, not a generated one, so it must be set
	 * before saving.
	 */
	@DatabaseField(id = true)
	private int id;
	@DatabaseField
	private int type;
	@DatabaseField
	private int code;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}
}
