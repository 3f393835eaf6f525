/*
 * A grade record that holds its list of classes. Each ClassInfo repeats its schoolId and
 * gradeCode, so a chosen class can be stored and used on its own, without its grade.
 */
package com.valrivel.register.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 年级及其班级（querySchoolClass 的 rtns 项）
 */
public class GradeInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public String gradeCode;
	public String gradeName;
	/**
	 * Null when a grade has no class list; nothing here substitutes an empty list.
	 */
	public List<ClassInfo> shoolClasses;

	/**
	 * 班级（schoolClasses.classes 的项）
	 */
	public static class ClassInfo implements Serializable {

		private static final long serialVersionUID = 1L;

		public String schoolId;
		public String gradeCode;
		public String classCode;
		public String className;
		/**
		 * 列表中是否选中（本地状态）
		 */
		public boolean isChecked;
	}
}
