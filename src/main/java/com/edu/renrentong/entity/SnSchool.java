/*
 * An ORMLite row of table snschool holding one school account's id, name, description, logo and
 * attention flag. It is Serializable, so an instance can be written out whole with Java
 * serialization.
 */
package com.edu.renrentong.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * 已关注的学校号，表 snschool
 */
@DatabaseTable(tableName = "snschool")
public class SnSchool implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * No columnName is given on any field, so each column name defaults to the Java field name.
	 */
	@DatabaseField
	private String schoolId;
	@DatabaseField
	private String schoolName;
	@DatabaseField
	private String schoolDes;
	@DatabaseField
	private String schoolLogo;
	@DatabaseField
	private int isAttention;      // 1 已关注

	public String getSchoolId() {
		return schoolId;
	}

	public void setSchoolId(String schoolId) {
		this.schoolId = schoolId;
	}

	public String getSchoolName() {
		return schoolName;
	}

	public void setSchoolName(String schoolName) {
		this.schoolName = schoolName;
	}

	public String getSchoolDes() {
		return schoolDes;
	}

	public void setSchoolDes(String schoolDes) {
		this.schoolDes = schoolDes;
	}

	public String getSchoolLogo() {
		return schoolLogo;
	}

	public void setSchoolLogo(String schoolLogo) {
		this.schoolLogo = schoolLogo;
	}

	public int getIsAttention() {
		return isAttention;
	}

	public void setIsAttention(int isAttention) {
		this.isAttention = isAttention;
	}
}
