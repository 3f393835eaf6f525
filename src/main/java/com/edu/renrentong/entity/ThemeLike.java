/*
 * One like on a theme, persisted in theme_like with digid as the primary key; LIKE_ID and THEME_ID
 * hold the column names.
 */
package com.edu.renrentong.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * 点赞
 * 
 */
@DatabaseTable(tableName = "theme_like")
public class ThemeLike extends BaseEntity implements Serializable {
	public static final String LIKE_ID = "digid";
	public static final String THEME_ID = "theme_id";

	@DatabaseField(id = true)
	public String digid;
	@DatabaseField
	public String theme_id;

	@DatabaseField
	public String user_id;
	@DatabaseField
	public String true_name;
	@DatabaseField
	public String create_at;

	/**
	 * Equal by digid only; a null digid here throws inside the try and yields false.
	 */
	@Override
	public boolean equals(Object another) {
		try {
			if (another instanceof ThemeLike) {
				ThemeLike her = (ThemeLike) another;
				return this.digid.equals(her.digid);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return false;
	}
}
