package com.edu.renrentong.entity;

/**
 * 消息反馈统计中的一个接收人（statistical_info 的一项）
 */
public class MessageStaticBean {

	private String receiver_id;
	private String message_id;
	private String message_source;
	private String create_at;
	private boolean is_read;
	private boolean is_signed;

	public String getReceiver_id() {
		return receiver_id;
	}

	public void setReceiver_id(String receiver_id) {
		this.receiver_id = receiver_id;
	}

	public String getMessage_id() {
		return message_id;
	}

	public void setMessage_id(String message_id) {
		this.message_id = message_id;
	}

	public String getMessage_source() {
		return message_source;
	}

	public void setMessage_source(String message_source) {
		this.message_source = message_source;
	}

	public String getCreate_at() {
		return create_at;
	}

	public void setCreate_at(String create_at) {
		this.create_at = create_at;
	}

	public boolean isIs_read() {
		return is_read;
	}

	public void setIs_read(boolean is_read) {
		this.is_read = is_read;
	}

	public boolean isIs_signed() {
		return is_signed;
	}

	public void setIs_signed(boolean is_signed) {
		this.is_signed = is_signed;
	}
}
