/*
 * Converts the teacher_class_relations array of a response into ClassItem objects carrying school,
 * grade and class ids, each id copied only when its key is present. The list is null when the key
 * is absent and empty for an empty array. Any exception is printed and rethrown as DataParseError.
 */
package com.edu.renrentong.api.parser;

import com.edu.renrentong.entity.ClassItem;
import com.valrivel.common.exception.DataParseError;
import com.valrivel.common.http.listener.Parser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TeacherClassInfoParser implements Parser<List<ClassItem>> {

    @Override
    public List<ClassItem> parse(String str) throws DataParseError {
        try {
            JSONObject jsonObj = new JSONObject(str);
            List<ClassItem> classInfo = null;
            if (jsonObj.has("teacher_class_relations")) {
                classInfo = new ArrayList<ClassItem>();
                JSONArray array = jsonObj.getJSONArray("teacher_class_relations");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jsonObject = array.getJSONObject(i);
                    // An element with none of the three keys still adds a ClassItem whose ids keep
                    // their defaults.
                    ClassItem item = new ClassItem();
                    if (jsonObject.has("school_id")) {
                        item.setSchoolId(jsonObject.getString("school_id"));
                    }
                    if (jsonObject.has("grade_id")) {
                        item.setGradeId(jsonObject.getString("grade_id"));
                    }
                    if (jsonObject.has("class_id")) {
                        item.setClassId(jsonObject.getString("class_id"));
                    }

                    if (item != null) {
                        classInfo.add(item);
                    }
                }
            }
            return classInfo;
        } catch (Exception e) {
            e.printStackTrace();
            throw new DataParseError(e);
        }
    }
}
