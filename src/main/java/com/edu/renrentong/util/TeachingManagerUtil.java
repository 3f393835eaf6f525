/*
 * Builds request URLs for school-administration services (attendance, curriculum, transcript,
 * access tab and online homework) from the logged-in user's Domain hosts plus fixed path suffixes.
 * requestUrl chooses the host and suffix by RequsetApiType. For most types it appends query
 * parameters produced by createDataByType. That method serialises user data as a query string or
 * JSON, encrypts it with Des3Util under KEY_1 or KEY_2, and URL-encodes it in encodeWith3des.
 */
package com.edu.renrentong.util;

import android.content.Context;
import android.text.TextUtils;

import com.edu.renrentong.entity.ClassItem;
import com.edu.renrentong.entity.Domain;
import com.edu.renrentong.entity.User;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import javax.crypto.Cipher;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeachingManagerUtil {

	public final static class RequestUriDomain {
		public static final String DOMAIN_ATTENDANCE = "192.168.165.27/PhonePlat/index";
		public static final String DOMAIN_CURRICULUM = "pkgl.edu-platform.example";
		public static final String DOMAIN_TANSCRIPT = "cjgl.edu-platform.example";
		public static final String DOMAIN_ACCESSTAB = "192.168.165.27/PhonePlat/index";
	}

	/**
	 * 请求Uri的路径
	 */
	public final static class RequestUriSuffix {
		public static final String SUFFIX_ATTENDANCE = "/PhonePlat/index";
		public static final String SUFFIX_CURRICULUM = "/pkgl/mobilepk!initPage.action";
		public static final String SUFFIX_TANSCRIPT = "/cjgl/mobilecj!initPage.action";
	}

	/**
	 * 请求的API接口类型
	 */
	public final static class RequsetApiType {
		/**
		 * Used only as a selector in createDataByType to build the role parameter; requestUrl has
		 * no case for it and returns "".
		 */
		public static final int ROLETYPE = 0x1000;
		public static final int ATTENDANCE = 0x0001;
		public static final int CURRICULUM = 0x0002;
		public static final int TANSCRIPT = 0x0003;
		public static final int ACCESSTAB = 0x0004;
		public static final int WANGSHANGZUOYE = 0x0005;
		public static final int WANGSHANGZUOYEGETMESSAGE = 0x0006;
	}

	private static final String KEY_1 = "REPLACE_WITH_3DES_KEY_1";
	private static final String KEY_2 = "REPLACE_WITH_3DES_KEY_2";

	/**
	 * 
	 * Title: requestUrl
	 * 
	 * Description: 教务管理API接口相关
	 * 
	 * @return 请求该类型时的完整的URI链接
	 */

	public static String requestUrl(Context context, int type, Object content) {
		// Remains "" for ROLETYPE and for any type without a case below.
		String retUrl = "";
		// Requires a logged-in user with a non-null Domain; otherwise this throws
		// NullPointerException.
		Domain domain = ProcessUtil.getUser(context).getDomain();
		switch (type) {
		case RequsetApiType.ATTENDANCE:
			// Yields pat host + /PhonePlat/index?role=<encrypted role>&data=<encrypted class-list
			// JSON>.
			retUrl = domain.getPat_url() + RequestUriSuffix.SUFFIX_ATTENDANCE
					+ "?role="
					+ createDataByType(context, RequsetApiType.ROLETYPE, null)
					+ "&data="
					+ createDataByType(context, RequsetApiType.ATTENDANCE,
							content);

			break;
		case RequsetApiType.CURRICULUM:
			retUrl = domain.getGl_url() + RequestUriSuffix.SUFFIX_CURRICULUM
					+ "?data="
					+ createDataByType(context, RequsetApiType.CURRICULUM,
							null);
			break;
		case RequsetApiType.TANSCRIPT:
			retUrl = domain.getGl_url() + RequestUriSuffix.SUFFIX_TANSCRIPT
					+ "?data="
					+ createDataByType(context, RequsetApiType.TANSCRIPT, null);
			break;
		case RequsetApiType.ACCESSTAB:
			// Uses the same path and role parameter as attendance; only the encrypted data payload
			// differs.
			retUrl = domain.getPat_url()
					+ RequestUriSuffix.SUFFIX_ATTENDANCE
					+ "?role="
					+ createDataByType(context, RequsetApiType.ROLETYPE, null)
					+ "&data="
					+ createDataByType(context, RequsetApiType.ACCESSTAB,
							content);
			break;
		case RequsetApiType.WANGSHANGZUOYE:
			// The homework types add no query parameters.
			retUrl = domain.getTqms_url()
					+ "/tqms/mobile/homework/homeworklist/homeworkIndex.action";
			break;	
		case RequsetApiType.WANGSHANGZUOYEGETMESSAGE:
			retUrl = domain.getTqms_url()+"/online/mobile/interface/studentHomeWorkInfo.action";
			break;
		}
		return retUrl;
	}

	/**
	 * 按请求类型生成加密后的参数
	 */
	public static String createDataByType(Context context, int type,
			Object content) {
		String data = "";
		String ret = "";
		switch (type) {
		case RequsetApiType.ROLETYPE:
			// The role is "tea" when the user's type equals Init's teacher role, and "par"
			// otherwise.
			if (ProcessUtil.getUser(context).getType()
					.equals(Init.getInstance().getRoleTeacher())) {
				data = "tea";
			} else {
				data = "par";
			}
			ret = encodeWith3des(data, KEY_1);
			break;
		case RequsetApiType.ATTENDANCE:
			// Null content encrypts the empty string. Otherwise content must be a List<ClassItem>,
			// or the cast throws. The result looks like
			// {"ClassList":[{"SchoolId":…,"GradeId":…,"ClassId":…}]}.
			if (content != null) {
				@SuppressWarnings("unchecked")
				List<ClassItem> list = (List<ClassItem>) content;
				JSONObject rootNode = new JSONObject();
				JSONArray nodeList = new JSONArray();
				JSONObject itemNode;
				try {
					for (ClassItem item : list) {
						itemNode = new JSONObject();
						itemNode.put("SchoolId", item.getSchoolId());
						itemNode.put("GradeId", item.getGradeId());
						itemNode.put("ClassId", item.getClassId());
						nodeList.put(itemNode);
					}
					rootNode.put("ClassList", nodeList);
				} catch (JSONException e) {
					// If a put fails, whatever was already built in rootNode is still serialised
					// below.
					e.printStackTrace();
				}

				data = rootNode.toString();

			}
			ret = encodeWith3des(data, KEY_1);
			break;
		case RequsetApiType.CURRICULUM:
		case RequsetApiType.TANSCRIPT:
			User user = ProcessUtil.getUser(context);
			// Stays null when the user or the register name is missing; requestUrl then
			// concatenates it as the text "null".
			ret = null;
			if (user != null && user.getRegisterName() != null) {
				String username = user.getRegisterName();
				// Builds userName=<registerName>&userType=1 or 2&timestamp=<ms>&mobile=<mobile>
				// and encrypts it under KEY_2.
				data = "userName=" + username;
				if (ProcessUtil.getUser(context).getType()
						.equals(Init.getInstance().getRoleTeacher())) {
					data = data + "&userType=1";
				} else {
					data = data + "&userType=2";
				}
				// The current time in milliseconds, so the encrypted payload changes on every
				// call.
				String curTime = Long.toString(System.currentTimeMillis());
				data = data + "&timestamp=" + curTime;

				String telNum = user.getMobile();
				data = data + "&mobile=" + telNum;
				ret = encodeWith3des(data, KEY_2);
			}
			break;

		case RequsetApiType.ACCESSTAB:
			String mobile = ProcessUtil.getUser(context).getMobile();
			JSONObject jsonObj = new JSONObject();
			try {
				jsonObj.put("mobileNumber", mobile);
				String stuid = CacheManager.getStuNum();
				// stuCode is added only when CacheManager holds a non-empty student number;
				// mobileNumber is always sent.
				if (!TextUtils.isEmpty(stuid)) {
					jsonObj.put("stuCode", stuid);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			data = jsonObj.toString();
			ret = encodeWith3des(data, KEY_1);
			break;
		}
		return ret;
	}

	/**
	 * 加密
	 */
	public static String encodeWith3des(String src, String key) {
		String ret = null;
		// Encrypts src with the given key, then URL-encodes the cipher text as UTF-8 so it can be
		// used as a query value. If encoding throws, the unencoded cipher text is returned. Both
		// forms are logged.
		Des3Util vcom3DES = new Des3Util(Cipher.ENCRYPT_MODE, src);
		// 设置加密密钥
		vcom3DES.setKeyStr(key);
		ret = vcom3DES.Vcom3DESChiper();
		LogUtil.i("3des data: " + ret);

		String encodeStr = ret;
		try {
			ret = java.net.URLEncoder.encode(encodeStr, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		LogUtil.i("urf8 encode: " + ret);
		return ret;
	}
}
