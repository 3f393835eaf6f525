/*
 * Builds a StudentInfo from a student detail response. The result code is stored when present, and
 * the student details are read only when that code is non-zero. A missing result counts as 0,
 * which returns an object with nothing else filled in. Any exception is printed and rethrown as
 * DataParseError.
 */
package com.edu.renrentong.api.parser;

import com.edu.renrentong.entity.StudentInfo;
import com.edu.renrentong.util.LogUtil;
import com.valrivel.common.exception.DataParseError;
import com.valrivel.common.http.listener.Parser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class StudentDetailInfoParser implements Parser<StudentInfo> {

    @Override
    public StudentInfo parse(String str) throws DataParseError {
        try {
            JSONObject json = new JSONObject(str);
            StudentInfo studentInfo = new StudentInfo();
            int result = 0;
            if (json.has("result")) {
                result = json.getInt("result");
                studentInfo.setResult(result);
            }

            // Example: {"result":0,"error":"x"} returns a StudentInfo with result 0 and no error,
            // while result 1 also copies the error, the lists and the card fields.
            if (result != 0) {
                if (json.has("error")) {
                    studentInfo.setError(json.getString("error"));
                }
                if (json.has("rtnArray")) {
                    List<String> studentNum = new ArrayList<String>();
                    List<String> stageCode = new ArrayList<String>();
                    JSONArray jsonArray = json.getJSONArray("rtnArray");
                    LogUtil.i("");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        if (jsonObject.has("student")) {
                            JSONObject object = jsonObject.getJSONObject("student");
                            if (object.has("studentNumber")) {
                                studentNum.add(object.getString("studentNumber"));
                            }
                            // gradeCode is overwritten for each element that holds a student, so
                            // the last one wins; optString stores an empty string when the key is
                            // missing.
                            studentInfo.gradeCode = object.optString("gradeCode");
                        }
                        if (jsonObject.has("studyStage")) {
                            JSONObject object = jsonObject.getJSONObject("studyStage");
                            // The two lists fill independently, so an element lacking one key
                            // shifts the pairing between student numbers and stage codes.
                            if (object.has("studyStageCode")) {
                                stageCode.add(object.getString("studyStageCode"));
                            }
                        }
                    }
                    studentInfo.setStudentNumbers(studentNum);
                    studentInfo.setStudyStageCode(stageCode);
                }

                // optString yields an empty string for a missing key, so these fields are never
                // null once this branch runs.
                studentInfo.cardType = json.optString("cardType");
                studentInfo.patCard = json.optString("patCard");
            }
            return studentInfo;
        } catch (Exception e) {
            e.printStackTrace();
            throw new DataParseError(e);
        }
    }
}
