/*
 * Singleton that reads the school, grade and class chosen during registration, each from its own
 * PreKey entry.
 */
package com.valrivel.register.business;

import android.content.Context;

import com.edu.renrentong.config.PreKey;
import com.edu.renrentong.util.PreferencesUtils;
import com.valrivel.register.entity.GradeInfo;
import com.valrivel.register.entity.School;

/**
 * 注册时选择的学校、年级和班级（SelectSchoolActivity、SelectClassActivity 保存）。
 */
public class SchoolService {

	private static final SchoolService instance = new SchoolService();

	private SchoolService() {
	}

	public static SchoolService getInstance() {
		return instance;
	}

	/**
	 * 选择的学校；没有选择过时为 null
	 */
	public School getCurSchool(Context context) {
		Object school = PreferencesUtils.getObject(context, PreKey.REGIST_SCHOOL);
		// The three entries are independent. For example, a school saved without a grade reads
		// back with getCurGradeInfo returning null, and RegisterCacheManage.cleanRegisterCacheData
		// nulls all three keys.
		return school instanceof School ? (School) school : null;
	}

	/**
	 * 选择的年级；没有选择过时为 null
	 */
	public GradeInfo getCurGradeInfo(Context context) {
		Object grade = PreferencesUtils.getObject(context, PreKey.REGIST_GRADE);
		return grade instanceof GradeInfo ? (GradeInfo) grade : null;
	}

	/**
	 * 选择的班级；没有选择过时为 null
	 */
	public GradeInfo.ClassInfo getCurClassInfo(Context context) {
		Object classInfo = PreferencesUtils.getObject(context, PreKey.REGIST_CLASS);
		// The class is read as the nested GradeInfo.ClassInfo type, which carries its own schoolId
		// and gradeCode.
		return classInfo instanceof GradeInfo.ClassInfo ? (GradeInfo.ClassInfo) classInfo : null;
	}
}
