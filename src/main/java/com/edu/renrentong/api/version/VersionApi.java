/*
 * Asks the server for the newest version with clientType 1 and passes the reply, read by
 * GsonRequest, to the listener as a UxinVersion.
 */
package com.edu.renrentong.api.version;

import android.content.Context;

import com.android.volley.Response;
import com.edu.renrentong.R;
import com.edu.renrentong.api.BaseApi;
import com.edu.renrentong.entity.UxinVersion;
import com.valrivel.common.http.RequestManager;
import com.valrivel.common.http.VcomApi;
import com.valrivel.common.http.request.GsonRequest;

public class VersionApi extends BaseApi {

	/**
	 * 获取最新的versionNo
	 */
	public static void getNewVersion(Context ctx, Response.Listener<UxinVersion> responseListener,
			Response.ErrorListener errorListener) {
		VcomApi vcApi = new VcomApi(BaseApi.getApiUrl(R.string.url_get_new_versionNo));
		vcApi.addParams("clientType", 1);
		// time_out is set on the field after construction; doLogOut passes the same 3000 through
		// the VcomApi constructor instead.
		vcApi.time_out = 3000;
		GsonRequest<UxinVersion> gsonRequest = new GsonRequest<UxinVersion>(ctx, vcApi, responseListener,
				errorListener) {
		};
		RequestManager.doRequest(gsonRequest, ctx);
	}

}
