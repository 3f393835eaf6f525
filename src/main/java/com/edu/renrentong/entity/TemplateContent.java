/*
 * ORMLite row in template_members holding one template text, tied to its type through type_id,
 * with a generated id and a sort order; toString returns just the text.
 */
package com.edu.renrentong.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "template_members")
public class TemplateContent implements Serializable {

	public static final String TYPE_ID = "type_id";
	@DatabaseField(generatedId = true)
	public int id;

	@DatabaseField
	public String content;

	@DatabaseField(canBeNull = false)
	public String type_id;

	@DatabaseField
	public String create_time;

	@DatabaseField
	public int order_num;

	@Override
	public String toString() {

		return content ;
	}

}
