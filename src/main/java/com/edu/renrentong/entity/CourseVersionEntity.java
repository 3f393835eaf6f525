/*
 * Serializable description of one textbook version, with codes and names for grade, term, subject,
 * version and study stage, plus an isChecked selection flag that starts false.
 */
package com.edu.renrentong.entity;

import java.io.Serializable;

public class CourseVersionEntity implements Serializable{

	private static final long serialVersionUID = 1L;
	public String courseVersionId;	
	public String gradeCode;
	public String grade;
	
	public String termCode;
	public String term;
	
	public String subjectCode;
	public String subject;	
	
	public String versionCode;
	public String version;
	public String bookId;
	public String bookOptionCode;
	public String bookOptionName;
	public String courseId;
	public String ksId;
	public String ksName;
	
	public String studyStageCode;
	public String studyStage;
	
	public String setTime;
	
	public String bookNote;
	
	public String displayOrder;
	public String pic;
	
	public boolean isChecked = false;

	/**
	 * Joins four names with dots; for example grade "G1", term "T1", subject "S" and version "V"
	 * give G1.T1.S.V, and a null part prints as null.
	 */
	public String getAllVersion() {
		return grade+"."+term+"."+subject+"."+version;		
	}
	
	
}
