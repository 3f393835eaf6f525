/*
 * Queries student details and purchase state from the SSO address. Each method packs its arguments
 * into a JSON object, sends that object's text as the single data parameter of a GET request, and
 * lets a parser build the entity for the listener. queryStudentInfo also replaces the request's
 * error test.
 */
package com.edu.renrentong.api.web;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Response;
import com.edu.renrentong.R;
import com.edu.renrentong.api.BaseApi;
import com.edu.renrentong.api.parser.QueryBuyStateParser;
import com.edu.renrentong.api.parser.StudentDetailInfoParser;
import com.edu.renrentong.entity.StudentInfo;
import com.edu.renrentong.entity.UserBuyInfo;
import com.valrivel.common.http.RequestManager;
import com.valrivel.common.http.VcomApi;
import com.valrivel.common.http.request.VCRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class WebApi extends BaseApi{
	/**
	 * 查询学生详细信息
	 *
	 * @param responseListener 查询结果的监听器(成功)
	 * @param errorListener 查询结果的监听器(失败)
	 */
	public static void queryStudentInfo(Context context,String user_name ,Response.Listener<StudentInfo> responseListener, Response.ErrorListener errorListener) {
		VcomApi vcomApi = new VcomApi(VcomApi.HttpMethod.GET, getSSOUrl(R.string.url_student_detail_info));

		//组装data数据
		JSONObject jsonObj = new JSONObject();
		// A failed put is only printed; the request still goes out with whatever keys were set.
		try {
			jsonObj.put("parentAccount", user_name);
			// queryType is fixed to detailByParent, and the user name travels as parentAccount.
			jsonObj.put("queryType", "detailByParent");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		//添加参数
		vcomApi.addParams("data", jsonObj.toString());

		VCRequest<StudentInfo> vcRequest = new VCRequest<StudentInfo>(context, vcomApi, responseListener, errorListener, new StudentDetailInfoParser()) {
			@Override
			protected boolean hasError(String retStr) {
				// A reply counts as an error only if it is a JSON object with a non-empty error
				// field: {"error":"x"} gives true; an object without error gives false because
				// optString returns ""; text that is not JSON is caught and also gives false.
				try {
					String error = new JSONObject(retStr).optString("error");
					return !TextUtils.isEmpty(error);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return false;
			}
		};
		RequestManager.doRequest(vcRequest, context);
	}

	/**
	 * 查询购买状态
	 *
	 * @param responseListener 查询结果的监听器(成功)
	 * @param errorListener 查询结果的监听器(失败)
	 */
	public static void queryBuyState(Context context, String user_name,String studentNum ,Response.Listener<UserBuyInfo> responseListener, Response.ErrorListener errorListener) {
		VcomApi vcomApi = new VcomApi(VcomApi.HttpMethod.GET, getSSOUrl(R.string.url_query_buy_state));

		//组装data数据
		JSONObject jsonObj = new JSONObject();
		try {
			// The keys differ from queryStudentInfo: here they are username and studentNumber.
			jsonObj.put("username", user_name);
			jsonObj.put("studentNumber", studentNum);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		//添加参数
		vcomApi.addParams("data", jsonObj.toString());

		// No hasError override here, so VCRequest's own error test applies.
		VCRequest<UserBuyInfo> vcRequest = new VCRequest<UserBuyInfo>(context, vcomApi, responseListener, errorListener, new QueryBuyStateParser());
		RequestManager.doRequest(vcRequest, context);
	}
}
