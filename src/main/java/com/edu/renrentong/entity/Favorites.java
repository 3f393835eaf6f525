/*
 * ORMLite-mapped row of the local favourites table: type, title, icon, the favourite's content,
 * creation and original times, and the JSON of the favourited message.
 */
package com.edu.renrentong.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 本地收藏，表 favorites_list；data 存在 content 列（收藏内容的 JSON，用于判重）
 */
@DatabaseTable(tableName = "favorites_list")
public class Favorites {

	/**
	 * generatedId means the database assigns the value on insert. The class offers only a getter
	 * for it.
	 */
	@DatabaseField(generatedId = true)
	private int id;
	@DatabaseField
	private int appType;          // 1 推荐内容
	@DatabaseField
	private String title;
	@DatabaseField
	private String icon;
	/**
	 * The Java field is named data but the column is content, so raw SQL and query-builder
	 * conditions must use content.
	 */
	@DatabaseField(columnName = "content")
	private String data;
	@DatabaseField
	private String createTime;
	@DatabaseField
	private String originalTime;
	/**
	 * 被收藏消息的 JSON
	 */
	@DatabaseField
	public String message_json;

	public int getId() {
		return id;
	}

	public int getAppType() {
		return appType;
	}

	public void setAppType(int appType) {
		this.appType = appType;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getOriginalTime() {
		return originalTime;
	}

	public void setOriginalTime(String originalTime) {
		this.originalTime = originalTime;
	}
}
