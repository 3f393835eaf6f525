/*
 * Serializable data holder for one child of a parent account: child and class ids, name, class,
 * school and photo, all kept as strings with plain getters and setters.
 */
package com.edu.renrentong.entity;

import java.io.Serializable;

/**
 * 家长的孩子（学习反馈、学生档案用）
 */
public class Children implements Serializable {

	/**
	 * Fixed serial version, so serialized instances stay readable as long as the field layout
	 * remains compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String childId;
	private String childName;
	private String childClass;
	private String childSchool;
	private String childPhoto;
	private String classId;

	public String getChildId() {
		return childId;
	}

	public void setChildId(String childId) {
		this.childId = childId;
	}

	public String getChildName() {
		return childName;
	}

	public void setChildName(String childName) {
		this.childName = childName;
	}

	public String getChildClass() {
		return childClass;
	}

	public void setChildClass(String childClass) {
		this.childClass = childClass;
	}

	public String getChildSchool() {
		return childSchool;
	}

	public void setChildSchool(String childSchool) {
		this.childSchool = childSchool;
	}

	public String getChildPhoto() {
		return childPhoto;
	}

	public void setChildPhoto(String childPhoto) {
		this.childPhoto = childPhoto;
	}

	public String getClassId() {
		return classId;
	}

	public void setClassId(String classId) {
		this.classId = classId;
	}
}
