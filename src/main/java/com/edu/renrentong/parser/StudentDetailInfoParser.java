/*
 * Fills a StudentInfo from a student lookup reply. A nonzero result enables reading the error text
 * and, from rtnArray, the student numbers and study stage codes gathered across all items.
 */
package com.edu.renrentong.parser;

import com.edu.renrentong.entity.StudentInfo;
import com.edu.renrentong.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class StudentDetailInfoParser extends AbstractParser<StudentInfo> {

	private StudentInfo studentInfo;

	@Override
	public StudentInfo parse(JSONObject jsonObj) {
		try {
			studentInfo = new StudentInfo();
			// A missing result counts as 0, and 0 returns at once with only result set. So error
			// and rtnArray are read only for a nonzero result, such as result 1.
			int result = 0;
			if (jsonObj.has("result")) {
				result = jsonObj.getInt("result");
				studentInfo.setResult(result);
			}
			if (result == 0) {
				return studentInfo;
			}

			if (jsonObj.has("error")) {
				studentInfo.setError(jsonObj.getString("error"));
			}

			if (jsonObj.has("rtnArray")) {// json数组
				List<String> studentNum = new ArrayList<String>();
				List<String> stageCode = new ArrayList<String>();
				JSONArray jsonArray = jsonObj.getJSONArray("rtnArray");
				LogUtil.i("");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject itemObj = (JSONObject) jsonArray.getJSONObject(i);

					if (itemObj.has("student")) {

						JSONObject studentObj = itemObj
								.getJSONObject("student");
						if (studentObj.has("studentNumber")) {
							studentNum.add(studentObj
									.getString("studentNumber"));
						}
						// gradeCode is overwritten for each item, so after the loop it holds the
						// value from the last item that had one.
						if (studentObj.has("gradeCode")) {
							studentInfo.gradeCode = studentObj
									.getString("gradeCode");
						}
					}
					if (itemObj.has("studyStage")) {

						JSONObject studyStageObj = itemObj
								.getJSONObject("studyStage");
						if (studyStageObj.has("studyStageCode")) {
							stageCode.add(studyStageObj
									.getString("studyStageCode"));
						}
					}
				}
				// The two lists fill independently, because an item lacking student or studyStage
				// adds to only one of them. So index i in studentNumbers need not match index i in
				// studyStageCode.
				studentInfo.setStudentNumbers(studentNum);
				studentInfo.setStudyStageCode(stageCode);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return studentInfo;
	}
}
