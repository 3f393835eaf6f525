/*
 * Central message entity. ORMLite maps its annotated fields to the message table, and helper
 * methods read structure out of content, which may be plain text, a JSON object or a JSON array
 * depending on the message type. contentJson is the shared gate: only text that starts with {
 * after trimming is parsed as an object, and any failure yields null. The attachment, sub-type and
 * notification helpers therefore fall back to null, 0 or the raw text instead of throwing.
 * isFixed, fix_type and detail carry no annotation, so they exist only in memory.
 */
package com.edu.renrentong.entity;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.valrivel.common.utils.GsonUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 消息（聊天、通知、作业、推荐……），存于 message 表。
 * 通知类消息的 content 是 JSON：{"subject":..,"content":..,"url":[附件],"sub_type":..}；
 * 推荐（类型 5）消息的 content 是推荐明细 Detail 的 JSON 数组。
 */
@DatabaseTable(tableName = "message")
public class Message implements ApplicationEntity, Serializable, Comparable<Message> {

	private static final long serialVersionUID = 1L;

	@DatabaseField(generatedId = true)
	public int id;
	@DatabaseField
	public String content;
	@DatabaseField
	public String created_at;
	@DatabaseField
	public String sender_id;
	@DatabaseField
	public String receiver_id;
	@DatabaseField
	public String group_id;
	@DatabaseField
	public int message_type;
	@DatabaseField
	public String message_id;
	@DatabaseField
	public String audio_path;
	@DatabaseField
	public String audio_length;
	@DatabaseField
	public String source_image_url;
	@DatabaseField
	public String thumb_image_url;
	/**
	 * Boxed, so it can be null when never set, unlike the int flags below, which default to 0.
	 */
	@DatabaseField
	public Integer is_come;       // 1 收到，0 自己发出
	@DatabaseField
	public int is_read;
	@DatabaseField
	public int is_read_static;    // 反馈统计是否已阅
	@DatabaseField
	public int is_sign;           // 是否已签收
	@DatabaseField
	public int is_all_read;
	@DatabaseField
	public int send_state;        // 4 为草稿
	@DatabaseField
	public int receiver_type;     // 1 单聊，2 群聊
	@DatabaseField
	public String select_info;    // 接收人选择 SelectInfo 的 JSON
	@DatabaseField
	public String message_source;
	@DatabaseField
	public String receivers;      // 接收人 id 列表

	/**
	 * 消息列表中固定显示的项（学生考勤、班级圈、学校号、成绩信息）
	 */
	public boolean isFixed;
	public String fix_type;

	/**
	 * 当前推荐明细；非空时发送消息以它的 JSON 作为正文
	 */
	private Detail detail;

	public int getId() {
		return id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreated_at() {
		return created_at;
	}

	public void setCreated_at(String created_at) {
		this.created_at = created_at;
	}

	public String getSender_id() {
		return sender_id;
	}

	public void setSender_id(String sender_id) {
		this.sender_id = sender_id;
	}

	/**
	 * Boxes the int field, so it never returns null.
	 */
	public Integer getMessage_type() {
		return message_type;
	}

	public void setMessage_type(int message_type) {
		this.message_type = message_type;
	}

	public String getMessage_id() {
		return message_id;
	}

	public void setMessage_id(String message_id) {
		this.message_id = message_id;
	}

	public String getSource_image_url() {
		return source_image_url;
	}

	public int getIs_sign() {
		return is_sign;
	}

	public void setSend_state(int send_state) {
		this.send_state = send_state;
	}

	public Detail getDetail() {
		return detail;
	}

	public void setDetail(Detail detail) {
		this.detail = detail;
	}

	/**
	 * 有群组 id 的为群聊
	 */
	public boolean isGroupChat() {
		// An empty string counts the same as null: not a group chat.
		return !TextUtils.isEmpty(group_id);
	}

	/**
	 * 接收人选择；select_info 为空或无法解析时为 null
	 */
	public SelectInfo getSelect_info() {
		if (TextUtils.isEmpty(select_info)) {
			return null;
		}
		try {
			return GsonUtil.fromJson(select_info, SelectInfo.class);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * content 为 JSON 对象时的 "url" 附件列表；没有时为 null
	 */
	public List<AttachDescription> getAttach_list() {
		JSONObject json = contentJson();
		// Plain text, a JSON array, or an object without url all return null here.
		if (json == null || !json.has("url")) {
			return null;
		}
		try {
			TypeToken<List<AttachDescription>> token = new TypeToken<List<AttachDescription>>() {
			};
			return GsonUtil.fromJson(json.get("url").toString(), token);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 把附件列表写回 content 的 "url"；content 不是 JSON 对象时，原文作为其 "content"。
	 * null 列表不做改动。
	 */
	public void setAttach_list(List<AttachDescription> attachList) {
		if (attachList == null) {
			return;
		}
		try {
			JSONObject json = contentJson();
			if (json == null) {
				// Example: content hi becomes {"content":"hi","url":[...]}. Content that is
				// already a JSON object keeps its other keys, and only url is replaced.
				json = new JSONObject();
				if (content != null) {
					json.put("content", content);
				}
			}
			json.put("url", new JSONArray(GsonUtil.toJson(attachList)));
			// content is rewritten only after url has been set, so a failure above leaves the old
			// content untouched.
			content = json.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * content JSON 中的 "sub_type"；没有或无法解析时为 0
	 */
	public int getSubType() {
		JSONObject json = contentJson();
		// The default 0 covers a missing key and values that cannot be read as an int.
		return json == null ? 0 : json.optInt("sub_type", 0);
	}

	/**
	 * 推荐明细列表：content 为 Detail 的 JSON 数组（单个对象时为一项）。无法解析时为空列表。
	 */
	public List<Detail> parseDetailList() {
		List<Detail> details = new ArrayList<Detail>();
		if (TextUtils.isEmpty(content)) {
			return details;
		}
		try {
			// The trimmed text decides the shape, and the same trimmed text is handed to Gson.
			String text = content.trim();
			if (text.startsWith("[")) {
				TypeToken<List<Detail>> token = new TypeToken<List<Detail>>() {
				};
				List<Detail> list = GsonUtil.fromJson(text, token);
				if (list != null) {
					details.addAll(list);
				}
			} else if (text.startsWith("{")) {
				Detail one = GsonUtil.fromJson(text, Detail.class);
				if (one != null) {
					details.add(one);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return details;
	}

	/**
	 * 通知栏显示的消息内容
	 */
	public String parseNotifyContent() {
		// Types 1 to 4 return fixed text. Types 5 and 11 try the first detail's title. All other
		// types, and 5 or 11 without a title, fall through to the JSON content key and then to the
		// raw text. Example: type 7 with content {"content":"x"} gives x.
		switch (message_type) {
			case 1:
				return content == null ? "" : content;
			case 2:
				return "[图片]";
			case 3:
				return "[语音]";
			case 4:
				return "[多媒体]";
			case 5:
			case 11: {
				List<Detail> details = parseDetailList();
				if (!details.isEmpty() && !TextUtils.isEmpty(details.get(0).getTitle())) {
					return details.get(0).getTitle();
				}
				break;
			}
			default:
				break;
		}
		JSONObject json = contentJson();
		// The JSON content key takes priority over the raw text; plain or unparsable content skips
		// this branch.
		if (json != null && json.has("content")) {
			return json.optString("content");
		}
		return content == null ? "" : content;
	}

	/**
	 * 新的在前：按 created_at 倒序
	 */
	@Override
	public int compareTo(Message another) {
		// Null timestamps become the empty string, which orders before any other text and so sorts
		// those messages last.
		String mine = created_at == null ? "" : created_at;
		String hers = another.created_at == null ? "" : another.created_at;
		// Arguments are reversed to get descending order. The comparison is by text, so created_at
		// values must share one fixed-width format to sort by time. Example: this b and the other
		// a give a negative result, so this message comes first.
		return hers.compareTo(mine);
	}

	private JSONObject contentJson() {
		// Only object-shaped text is parsed; array content, as used by recommendations, returns
		// null here.
		if (TextUtils.isEmpty(content) || !content.trim().startsWith("{")) {
			return null;
		}
		try {
			return new JSONObject(content);
		} catch (Exception e) {
			// Malformed JSON is treated like plain text and is not reported.
			return null;
		}
	}

	/**
	 * 推荐明细；t_recommand_type 的一行
	 */
	public static class Detail implements Serializable {

		private static final long serialVersionUID = 1L;

		private String title;
		private String subject;
		private String image_url;
		private String content_url;
		private String format;
		private String batch_id;
		private String item_id;
		private String item_type;

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getSubject() {
			return subject;
		}

		public String getImage_url() {
			return image_url;
		}

		public void setImage_url(String image_url) {
			this.image_url = image_url;
		}

		public String getContent_url() {
			return content_url;
		}

		public void setContent_url(String content_url) {
			this.content_url = content_url;
		}

		public String getFormat() {
			return format;
		}

		public void setFormat(String format) {
			this.format = format;
		}

		public String getBatch_id() {
			return batch_id;
		}

		public void setBatch_id(String batch_id) {
			this.batch_id = batch_id;
		}

		public String getItem_id() {
			return item_id;
		}

		public void setItem_id(String item_id) {
			this.item_id = item_id;
		}

		public String getItem_type() {
			return item_type;
		}

		public void setItem_type(String item_type) {
			this.item_type = item_type;
		}
	}
}
