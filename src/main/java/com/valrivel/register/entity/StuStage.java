/*
 * Three school stages. Each has a display name, returned by toString, and a code string, with
 * PRIMARY, JUNIOR and SENIOR giving "1", "2" and "3".
 */
package com.valrivel.register.entity;

/**
 * 学段；code 为 querySchool 的 study_stage_code
 */
public enum StuStage {
	PRIMARY("小学", "1"),
	JUNIOR("初中", "2"),
	SENIOR("高中", "3");

	private final String name;
	private final String code;

	StuStage(String name, String code) {
		this.name = name;
		this.code = code;
	}

	public String getCode() {
		return code;
	}

	/**
	 * 页签标题
	 */
	@Override
	public String toString() {
		return name;
	}
}
