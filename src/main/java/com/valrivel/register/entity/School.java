/*
 * Serializable school record, with isChecked holding a local list-selection flag.
 */
package com.valrivel.register.entity;

import java.io.Serializable;

/**
 * 学校（querySchool 的 rtns 项）
 */
public class School implements Serializable {

	private static final long serialVersionUID = 1L;

	public String schoolId;
	public String schoolName;
	/**
	 * 列表中是否选中（本地状态）
	 */
	public boolean isChecked;
}
