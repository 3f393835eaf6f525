/*
 * Identifies one class by school, grade and class id strings, given to the three-argument
 * constructor or set one at a time.
 */
package com.edu.renrentong.entity;

public class ClassItem {

	private String school_id;
	private String grade_id;
	private String class_id;

	public ClassItem() {
		
	}
	
	/**
	 * Arguments come in school, grade, class order, even though the assignments below run school,
	 * class, grade.
	 */
	public ClassItem(String school_id, String grade_id, String class_id) {
		this.school_id = school_id;
		this.class_id = class_id;
		this.grade_id = grade_id;
	}

	public String getSchoolId() {
		return school_id;
	}

	public void setSchoolId(String id) {
		this.school_id = id;
	}

	public String getClassId() {
		return class_id;
	}

	public void setClassId(String id) {
		this.class_id = id;
	}

	public String getGradeId() {
		return grade_id;
	}
	
	public void setGradeId(String id) {
		this.grade_id = id;
	}
}
