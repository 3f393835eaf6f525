/*
 * Keeps the checked card information as a stored object and sends the serial-number check to the
 * server. validSn does not save anything itself; after a successful check the caller stores the
 * result with saveSn.
 */
package com.valrivel.register.business;

import android.content.Context;

import com.android.volley.Response;
import com.edu.renrentong.R;
import com.edu.renrentong.api.BaseApi;
import com.edu.renrentong.api.parser.StringParser;
import com.edu.renrentong.util.PreferencesUtils;
import com.valrivel.common.http.RequestManager;
import com.valrivel.common.http.VcomApi;
import com.valrivel.common.http.request.VCRequest;
import com.valrivel.register.entity.SNInfo;

/**
 * 卡序列号（SN）：向服务器校验，校验通过的卡信息保存在本地。
 */
public class ScanServcie {

	/**
	 * Package-visible so RegisterCacheManage can clear this same entry.
	 */
	static final String KEY_SN_INFO = "regist_sn_info";

	private static final ScanServcie instance = new ScanServcie();

	private ScanServcie() {
	}

	public static ScanServcie getInstance() {
		return instance;
	}

	public void saveSn(Context context, SNInfo info) {
		PreferencesUtils.storeObject(context, KEY_SN_INFO, info);
	}

	/**
	 * 保存的卡信息；没有校验通过过时为 null
	 */
	public SNInfo getSninfo(Context context) {
		Object info = PreferencesUtils.getObject(context, KEY_SN_INFO);
		// A cleared or foreign-typed entry reads back as null.
		return info instanceof SNInfo ? (SNInfo) info : null;
	}

	/**
	 * 校验序列号（url_registe_checkSN，参数 sn_code）。有效时监听器收到原始回复
	 * {"card_id":..,"sn":..,"type":..}；服务器拒绝（error_code / error）时交给错误监听器。
	 */
	public void validSn(Context context, String sn, Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		// The address is built from the url_registe_checkSN resource through BaseApi.getApiUrl,
		// with sn_code as the only parameter.
		VcomApi api = new VcomApi(BaseApi.getApiUrl(R.string.url_registe_checkSN));
		api.addParams("sn_code", sn);
		// StringParser hands the reply to the listener as a raw String; parsing it into an SNInfo
		// is left to the listener.
		VCRequest<String> req = new VCRequest<String>(context, api, listener, errorListener, new StringParser());
		RequestManager.doRequest(req, context);
	}
}
