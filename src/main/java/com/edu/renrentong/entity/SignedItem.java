package com.edu.renrentong.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 本地还没有对应消息时收到的签收状态，表 homework_signed_list(id, message_id)
 */
@DatabaseTable(tableName = "homework_signed_list")
public class SignedItem {

	@DatabaseField(generatedId = true)
	private int id;
	@DatabaseField(columnName = "message_id")
	private String messageId;

	public String message_id() {
		return messageId;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}
}
