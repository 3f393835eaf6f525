/*
 * Converts a reply whose "data" member holds a JSON array into a list of LearningFeedback objects
 * using GsonUtil.
 */
package com.edu.renrentong.api.rrt.parser;

import com.edu.renrentong.entity.LearningFeedback;
import com.google.gson.reflect.TypeToken;
import com.valrivel.common.exception.DataParseError;
import com.valrivel.common.http.listener.Parser;
import com.valrivel.common.utils.GsonUtil;

import java.util.List;

import org.json.JSONObject;

/**
 * 学习反馈列表解析 LearningFeedbackListParser
 */
public class LearningFeedbackListParser implements Parser<List<LearningFeedback>> {
    @Override
    public List<LearningFeedback> parse(String responseString) throws DataParseError {
        List<LearningFeedback> learningFeedbacks = null;
        try {
            // Any parse failure here, including non-object text, is wrapped in DataParseError
            // below.
            JSONObject json = new JSONObject(responseString);
            // Without a "data" key nothing is parsed and null is returned, not an empty list.
            if (json.has("data")) {
                // The anonymous subclass records List<LearningFeedback> as a runtime type for
                // Gson.
                TypeToken<List<LearningFeedback>> typeToken = new TypeToken<List<LearningFeedback>>() {
                };
                // getString returns the array as JSON text, which GsonUtil then deserializes.
                learningFeedbacks = GsonUtil.fromJson(json.getString("data"), typeToken);

            }
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new DataParseError(ex);
        }
        return learningFeedbacks;
    }
}
