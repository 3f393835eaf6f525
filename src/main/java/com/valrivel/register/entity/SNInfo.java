/*
 * Scanned card record holding the serial number, the card id and a type string. Only isTYZH reads
 * the private type field.
 */
package com.valrivel.register.entity;

import java.io.Serializable;

/**
 * 扫描得到的卡序列号信息
 */
public class SNInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public String sn;
	public String card_id;
	private String type;

	public String getSn() {
		return sn;
	}

	public void setSn(String sn) {
		this.sn = sn;
	}

	public void setCard_id(String card_id) {
		this.card_id = card_id;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * 卡类型为统一帐号（TYZH）
	 */
	public boolean isTYZH() {
		// The comparison ignores case, and a null type gives false.
		return "TYZH".equalsIgnoreCase(type);
	}
}
