/*
 * A plain serializable holder for one class a teacher teaches: id, name, school name and photo. It
 * has no ORMLite annotations, so it is not mapped to a table here.
 */
package com.edu.renrentong.entity;

import java.io.Serializable;

/**
 * 教师所教的班级
 */
public class TeachClass implements Serializable {

	/**
	 * A fixed serialVersionUID keeps serialized instances readable as long as the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String classId;
	private String className;
	private String schoolName;
	private String classPhoto;

	public String getClassId() {
		return classId;
	}

	public void setClassId(String classId) {
		this.classId = classId;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getSchoolName() {
		return schoolName;
	}

	public void setSchoolName(String schoolName) {
		this.schoolName = schoolName;
	}

	public String getClassPhoto() {
		return classPhoto;
	}

	public void setClassPhoto(String classPhoto) {
		this.classPhoto = classPhoto;
	}
}
