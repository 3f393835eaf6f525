package com.edu.renrentong.entity;

import java.util.List;

public class StudentInfo implements ApplicationEntity {

	public String studentCode;
	/**
	 * These lists are reached only through their accessors, and the setters keep the given list
	 * rather than a copy.
	 */
	private List<String> studentNumbers;
	private List<String> studyStageCode;
	public String gradeCode; // 年级
	public String cardType;
	public String patCard;
	public String studentNo; // 年级内的序号
	/**
	 * 操作结果
	 */
	private int result;
	/**
	 * 错误信息
	 */
	private String error;

	/**
	 * @return the studyStage
	 */
	public List<String> getStudyStageCode() {
		return studyStageCode;
	}

	/**
	 * @param studyStage
	 *            the studyStage to set
	 */
	public void setStudyStageCode(List<String> studyStage) {
		this.studyStageCode = studyStage;
	}

	/**
	 * @return the studentNumbers
	 */
	public List<String> getStudentNumbers() {
		return studentNumbers;
	}

	/**
	 * @param studentNumbers
	 *            the studentNumbers to set
	 */
	public void setStudentNumbers(List<String> studentNumbers) {
		this.studentNumbers = studentNumbers;
	}

	/**
	 * @return the error
	 */
	public String getError() {
		return error;
	}

	/**
	 * @param error
	 *            the error to set
	 */
	public void setError(String error) {
		this.error = error;
	}

	/**
	 * @return the result
	 */
	public int getResult() {
		return result;
	}

	/**
	 * @param result
	 *            the result to set
	 */
	public void setResult(int result) {
		this.result = result;
	}

	@Override
	public String toString() {
		// Shows only error and result; none of the student fields appear.
		return "StudentInfo [error=" + error + ", result=" + result + "]";
	}
}
