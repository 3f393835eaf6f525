/*
 * Holds one advertising response: a status code and message, an ad number, a creation time, a
 * message type and a list of AdertisingItem entries, each reached through a setter and getter
 * pair.
 */
package com.edu.renrentong.entity;

import java.util.List;

/**
 * 广告集合
 * @Title: AdvertisingInfo.java 
 * @Package com.edu.renrentong.entity 
 */
public class AdvertisingInfo{

	/**
	 * Defaults to 0 until setStatusCode is called.
	 */
	private int status_code = 0;
	private String status_message;
	private String ads_no;
	private String create_at;
	private String message_type;
	/**
	 * Stays null until setMessageContent is called, and the getter returns this same list
	 * reference.
	 */
	private List<AdertisingItem> message_content;

	public void setStatusCode(int code) {
		this.status_code = code;
	}

	public int getStatusCode() {
		return status_code;
	}

	public void setStatusMessage(String msg) {
		this.status_message = msg;
	}

	public String getStatusMessage() {
		return status_message;
	}

	public void setAdsNo(String ads_no) {
		this.ads_no = ads_no;
	}

	public String getAdsNo() {
		return ads_no;
	}

	public void setCreateAt(String createAt) {
		this.create_at = createAt;
	}

	public String getCreateAt() {
		return create_at;
	}

	public void setMessageType(String messageType) {
		this.message_type = messageType;
	}

	public String getMessageType() {
		return this.message_type;
	}

	public void setMessageContent(List<AdertisingItem> data) {
		this.message_content = data;
	}

	public List<AdertisingItem> getMessageContent() {
		return this.message_content;
	}
}
