/*
 * Serializable district record, with isChecked holding a local list-selection flag.
 */
package com.valrivel.register.entity;

import java.io.Serializable;

/**
 * 区县（queryArea 的 rtns 项）
 */
public class Area implements Serializable {

	private static final long serialVersionUID = 1L;

	public String areaId;
	public String areaname;
	/**
	 * 列表中是否选中（本地状态）
	 */
	public boolean isChecked;
}
