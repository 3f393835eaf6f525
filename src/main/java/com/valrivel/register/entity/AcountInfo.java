/*
 * Plain serializable holder for the account fields a user enters while registering: the student's
 * mobile number and real name, up to three parent mobile numbers, and the SMS verification code.
 * Each field has a plain getter and setter with no checks, so any of them can be null.
 */
package com.valrivel.register.entity;

import java.io.Serializable;

/**
 * 注册时填写的帐号信息
 */
public class AcountInfo implements Serializable {

	/**
	 * Kept fixed so that Java serialization of an older stored copy still matches this class after
	 * compatible field changes.
	 */
	private static final long serialVersionUID = 1L;

	private String studentmobile;
	private String studentrealname;
	private String parentmobile1;
	private String parentmobile2;
	private String parentmobile3;
	private String validationCode;

	public String getStudentmobile() {
		return studentmobile;
	}

	public void setStudentmobile(String studentmobile) {
		this.studentmobile = studentmobile;
	}

	public String getStudentrealname() {
		return studentrealname;
	}

	public void setStudentrealname(String studentrealname) {
		this.studentrealname = studentrealname;
	}

	public String getParentmobile1() {
		return parentmobile1;
	}

	public void setParentmobile1(String parentmobile1) {
		this.parentmobile1 = parentmobile1;
	}

	public String getParentmobile2() {
		return parentmobile2;
	}

	public void setParentmobile2(String parentmobile2) {
		this.parentmobile2 = parentmobile2;
	}

	public String getParentmobile3() {
		return parentmobile3;
	}

	public void setParentmobile3(String parentmobile3) {
		this.parentmobile3 = parentmobile3;
	}

	public String getValidationCode() {
		return validationCode;
	}

	public void setValidationCode(String validationCode) {
		this.validationCode = validationCode;
	}
}
