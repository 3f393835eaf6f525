/*
 * Static helpers for the registration server calls. Each one builds a VcomApi from an endpoint
 * string resource, adds form parameters, and wraps the request in a VCRequest with a parser for
 * the expected result. It then passes the request to RequestManager.doRequest, and results reach
 * the caller only through the given response and error listeners. Some values come from shared
 * services instead of arguments: the verify type from BusinessServcie, the scanned SN from
 * ScanServcie and the SMS code from AcountInfoServcie. Those must be stored before the calls that
 * read them.
 */
package com.valrivel.register.api;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Response;
import com.edu.renrentong.R;
import com.edu.renrentong.api.BaseApi;
import com.edu.renrentong.api.parser.AreaListParser;
import com.edu.renrentong.api.parser.CityListParser;
import com.edu.renrentong.api.parser.CodeParser;
import com.edu.renrentong.api.parser.GradeListParser;
import com.edu.renrentong.api.parser.SchoolParser;
import com.edu.renrentong.entity.CodeMessage;
import com.edu.renrentong.util.TeachingManagerUtil;
import com.valrivel.common.http.RequestManager;
import com.valrivel.common.http.VcomApi;
import com.valrivel.common.http.request.VCRequest;
import com.valrivel.register.business.AcountInfoServcie;
import com.valrivel.register.business.BusinessServcie;
import com.valrivel.register.business.ScanServcie;
import com.valrivel.register.entity.AcountInfo;
import com.valrivel.register.entity.Area;
import com.valrivel.register.entity.City;
import com.valrivel.register.entity.GradeInfo;
import com.valrivel.register.entity.SNInfo;
import com.valrivel.register.entity.School;

import java.util.List;

public class RegistApi extends BaseApi {
	
	/**
	 * 检测注册类型
	 * @param ctx
	 * @param regType
	 * @param responseListener
	 * @param errorListener
	 */
	public static void getRegGrant(Context ctx, String regType,
			Response.Listener<CodeMessage> responseListener, Response.ErrorListener errorListener){
		// The endpoint comes from a string resource passed through getApiUrl, so each call's
		// address can change without touching this code.
		VcomApi api = new VcomApi(getApiUrl(R.string.url_registe_getRegGrant));
		api.addParams("regType", regType);
		VCRequest<CodeMessage> req = new VCRequest<CodeMessage>(ctx, api, responseListener,errorListener, new CodeParser());
		RequestManager.doRequest(req, ctx);
	}
	
	/**
	 * 城市查询
	 * @param ctx
	 * @param fid
	 * @param responseListener
	 * @param errorListener
	 */
	public static void queryCity(Context ctx, String fid,
			Response.Listener<List<City>> responseListener, Response.ErrorListener errorListener){
		// City lookup uses the same endpoint and fid parameter as queryArea. Only the parser
		// differs, so the same response is read as City objects here.
		VcomApi api = new VcomApi(getApiUrl(R.string.url_registe_queryArea));
		api.addParams("fid", fid);
		VCRequest<List<City>> req = new VCRequest<List<City>>(ctx, api, responseListener,errorListener, new CityListParser());
		RequestManager.doRequest(req, ctx);
	}
	
	/**
	 * 地区查询
	 * @param ctx
	 * @param fid
	 * @param responseListener
	 * @param errorListener
	 */
	public static void queryArea(Context ctx, String fid,
			Response.Listener<List<Area>> responseListener, Response.ErrorListener errorListener){
		VcomApi api = new VcomApi(getApiUrl(R.string.url_registe_queryArea));
		api.addParams("fid", fid);
		// AreaListParser turns the same query response into Area objects for the area level.
		VCRequest<List<Area>> req = new VCRequest<List<Area>>(ctx, api, responseListener,errorListener, new AreaListParser());
		RequestManager.doRequest(req, ctx);
	}
	
	/**
	 * 学校信息查询
	 * @param ctx
	 * @param area_id
	 * @param study_stage_code
	 * @param responseListener
	 * @param errorListener
	 */
	public static void querySchool(Context ctx, String area_id, String study_stage_code,
			Response.Listener<List<School>> responseListener, Response.ErrorListener errorListener){
		VcomApi api = new VcomApi(getApiUrl(R.string.url_registe_querySchool));
		api.addParams("area_id", area_id);
		// A school list is asked for by both the area and the study stage code, so one area can
		// return a different list for each stage.
		api.addParams("study_stage_code", study_stage_code);
		VCRequest<List<School>> req = new VCRequest<List<School>>(ctx, api, responseListener,errorListener, new SchoolParser());
		RequestManager.doRequest(req, ctx);
	}
	
	/**
	 * 班级信息查询
	 * @param ctx
	 * @param school_id
	 * @param responseListener
	 * @param errorListener
	 */
	public static void querySchoolClass(Context ctx, String school_id,
			Response.Listener<List<GradeInfo>> responseListener, Response.ErrorListener errorListener){
		VcomApi api = new VcomApi(getApiUrl(R.string.url_registe_querySchoolClass));
		api.addParams("school_id", school_id);
		// GradeListParser yields grades that carry their classes, which is how ClassAdapter's
		// ClassInfo items are reached.
		VCRequest<List<GradeInfo>> req = new VCRequest<List<GradeInfo>>(ctx, api, responseListener,errorListener, new GradeListParser());
		RequestManager.doRequest(req, ctx);
	}
	
	/**
	 * 校验手机号
	 * @param ctx
	 * @param info
	 * @param responseListener
	 * @param errorListener
	 */
	public static void checkMobile(Context ctx, AcountInfo info ,
			Response.Listener<CodeMessage> responseListener, Response.ErrorListener errorListener){
		VcomApi api = new VcomApi(getApiUrl(R.string.url_registe_checkMobile));
		// The three parent numbers are passed as read from info. Unlike registeForElectronicCard,
		// empty values are not replaced with an empty string here.
		api.addParams("parent1", info.getParentmobile1());
		api.addParams("parent2", info.getParentmobile2());
		api.addParams("parent3", info.getParentmobile3());
		// The verify type is read from the BusinessServcie singleton, so it must be set earlier in
		// the flow.
		api.addParams("verify_type", BusinessServcie.getInstance().getVerifyType(ctx));
		api.addParams("sms_verify_code", info.getValidationCode());
		SNInfo sninfo=ScanServcie.getInstance().getSninfo(ctx);
		// pat_code is added only when ScanServcie has stored SN info; otherwise the request goes
		// without it.
		if(sninfo!=null){
			api.addParams("pat_code", sninfo.getSn());
		}
		api.addParams("mobile", info.getStudentmobile());
		api.addParams("real_name", info.getStudentrealname());
		VCRequest<CodeMessage> req = new VCRequest<CodeMessage>(ctx, api, responseListener,errorListener, new CodeParser());
		RequestManager.doRequest(req, ctx);
	}
	
	
	/**
	 * 校验sn码
	 * @param ctx
	 * @param sn_code
	 * @param responseListener
	 * @param errorListener
	 */
	public static void checkSN(Context ctx, String sn_code,
			Response.Listener<CodeMessage> responseListener, Response.ErrorListener errorListener){
		VcomApi api = new VcomApi(getApiUrl(R.string.url_registe_checkSN));
		// The result is a CodeMessage that tells the caller whether the scanned code was accepted.
		api.addParams("sn_code", sn_code);
		VCRequest<CodeMessage> req = new VCRequest<CodeMessage>(ctx, api, responseListener,errorListener, new CodeParser());
		RequestManager.doRequest(req, ctx);
	}
	
	/**
	 * 发送手机验证码
	 * @param ctx
	 * @param mobile
	 * @param responseListener
	 * @param errorListener
	 */
	public static void sendPhoneVerifyCode(Context ctx, String mobile,
			Response.Listener<CodeMessage> responseListener, Response.ErrorListener errorListener){
		VcomApi api = new VcomApi(getApiUrl(R.string.url_registe_sendPhoneVerifyCode));
		// The key is read from string resources, and the number is sent only in its encoded form
		// from TeachingManagerUtil.encodeWith3des, never as plain text.
		String des_key = ctx.getResources().getString(R.string.des_key);
		api.addParams("mobile", TeachingManagerUtil.encodeWith3des(mobile,des_key));
		VCRequest<CodeMessage> req = new VCRequest<CodeMessage>(ctx, api, responseListener,errorListener, new CodeParser());
		RequestManager.doRequest(req, ctx);
	}
	//------------------------注册有关接口-------------------------------------
	
	
	/**
	 * 注册账号
	 * @param ctx
	 * @param snInfo  设备信息
	 * @param school_id  学校ID
	 * @param grade_id  年级ID
	 * @param class_id  班级ID
	 * @param info  账号实体
	 * @param responseListener
	 * @param errorListener
	 */
	public static void registeForElectronicCard(Context ctx,SNInfo snInfo,
			String school_id,String grade_id,String class_id,AcountInfo info,
			Response.Listener<CodeMessage> responseListener, Response.ErrorListener errorListener){
		VcomApi api = new VcomApi(getApiUrl(R.string.url_registe_registeForElectronicCard));
		// With no snInfo, both sn_code and pat_card are left out of the request.
		if(snInfo != null){
			api.addParams("sn_code", snInfo.sn);
			api.addParams("pat_card", snInfo.card_id);
		}
		api.addParams("student_mobile", info.getStudentmobile());
		api.addParams("student_name", info.getStudentrealname());
		// The SMS code comes from the account info stored in AcountInfoServcie, not from the info
		// argument, so that stored account must hold the code the user entered.
		api.addParams("smsVerifyCode", AcountInfoServcie.getInstance().getAcountInfo(ctx).getValidationCode());
		// TextUtils.isEmpty is true for both null and "", so each parent key is always sent, as ""
		// when no number was given.
		api.addParams("parent1", TextUtils.isEmpty(info.getParentmobile1())?"":info.getParentmobile1());
		api.addParams("parent2", TextUtils.isEmpty(info.getParentmobile2())?"":info.getParentmobile2());
		api.addParams("parent3", TextUtils.isEmpty(info.getParentmobile3())?"":info.getParentmobile3());
		api.addParams("school_id", school_id);
		api.addParams("grade_id", grade_id);
		// The class_id argument is sent under the key class_code.
		api.addParams("class_code", class_id);
		// The same verify type that checkMobile sends as verify_type is sent here as regType.
		api.addParams("regType", BusinessServcie.getInstance().getVerifyType(ctx));
		VCRequest<CodeMessage> req = new VCRequest<CodeMessage>(ctx, api, responseListener,errorListener, new CodeParser());
		RequestManager.doRequest(req, ctx);
	}
}
