/*
 * Fetches the learning feedback list for a child and a class in one blocking call. The user, child
 * and class ids are packed into a JSON string and sent as the single paramData parameter.
 * LearningFeedbackListParser turns the response into the returned list, and a failure surfaces as
 * VolleyError.
 */
package com.edu.renrentong.api.rrt;

import android.content.Context;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.RequestFuture;
import com.edu.renrentong.api.BaseApi;
import com.edu.renrentong.api.rrt.parser.LearningFeedbackListParser;
import com.edu.renrentong.entity.LearningFeedback;
import com.valrivel.common.http.VcomApi;
import com.valrivel.common.http.request.SynRequest;

import java.util.List;

import org.json.JSONObject;

public class LearningFeedbackApi extends BaseApi {


    public static List<LearningFeedback> getLearningFeedbackList(Context context, String childId, String classId) throws VolleyError {

        // The endpoint is a fixed string instead of being resolved through getApiByName or a
        // resource.
        String url =  "http://203.0.113.10:8110/lee/learning_feedback.html";
        VcomApi api = new VcomApi(url);

        JSONObject paramsJson = new JSONObject();
        try {
            paramsJson.put("userId",getUserId());
            // A null id is sent as an empty string, so both keys are always present in paramData.
            paramsJson.put("childId", childId==null?"":childId);
            paramsJson.put("classId", classId==null?"":classId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        api.addParams("paramData", paramsJson.toString());
        RequestFuture<List<LearningFeedback>> future = RequestFuture.newFuture();
        SynRequest<List<LearningFeedback>> instance = new SynRequest<List<LearningFeedback>>(context, api, future, new LearningFeedbackListParser()) {};
        List<LearningFeedback> list = instance.getResult();
        return list;
    }
}
