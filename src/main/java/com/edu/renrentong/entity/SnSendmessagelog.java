/*
 * An ORMLite row for one school-account message in snsendmessagelog. Content is kept as the
 * unparsed JSON array text of picture-and-text items.
 */
package com.edu.renrentong.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * 学校号消息，表 snsendmessagelog；content 为图文 JSON 数组
 * [{"createTime","contentType","title","picUrl","schoolId",...}]
 */
@DatabaseTable(tableName = "snsendmessagelog")
public class SnSendmessagelog implements ApplicationEntity {

	/**
	 * With id = true this is a primary key that the caller supplies rather than one that ORMLite
	 * generates, so two rows with the same id collide on insert.
	 */
	@DatabaseField(id = true)
	private int id;
	@DatabaseField
	private int messageId;
	@DatabaseField
	private String schoolId;
	@DatabaseField
	private String senderId;
	@DatabaseField
	private String content;
	@DatabaseField
	private Date createTime;
	/**
	 * An int field starts at 0, so a newly built message counts as unread until isRead is set to
	 * 1.
	 */
	@DatabaseField
	private int isRead;           // 1 已读

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getMessageId() {
		return messageId;
	}

	public void setMessageId(int messageId) {
		this.messageId = messageId;
	}

	public String getSchoolId() {
		return schoolId;
	}

	public void setSchoolId(String schoolId) {
		this.schoolId = schoolId;
	}

	public String getSenderId() {
		return senderId;
	}

	public void setSenderId(String senderId) {
		this.senderId = senderId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public int getIsRead() {
		return isRead;
	}

	public void setIsRead(int isRead) {
		this.isRead = isRead;
	}
}
