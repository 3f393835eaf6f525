/*
 * ORMLite row in template_group keyed by type_id. pid, user_type, content_list and child_group
 * have no @DatabaseField, so they are not stored and only carry a group's texts and nested child
 * groups in memory.
 */
package com.edu.renrentong.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@DatabaseTable(tableName = "template_group")
public class TemplateGroup implements Serializable {

	public static final String TYPE_ID = "type_id";
    @DatabaseField(id = true, columnName = TYPE_ID)
    public String id;
    
    public String pid;
    
    @DatabaseField(canBeNull = false)
	public String type_name;
    
    public String user_type;

    @DatabaseField
    public String create_time;
    
    @DatabaseField
	public int order_num;

    public List<TemplateContent> content_list = new ArrayList<TemplateContent>();
	public List<TemplateGroup> child_group= new ArrayList<TemplateGroup>();
    
	
}
