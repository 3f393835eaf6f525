/*
 * Asks the server for advertising info by ad number, adding the current user's type and name as
 * parameters. The request runs asynchronously through RequestManager, and AdvertisingPerser turns
 * the reply into an AdvertisingInfo for the listener.
 */
package com.edu.renrentong.api.app;

import android.content.Context;

import com.android.volley.Response;
import com.edu.renrentong.R;
import com.edu.renrentong.api.BaseApi;
import com.edu.renrentong.api.parser.AdvertisingPerser;
import com.edu.renrentong.entity.AdvertisingInfo;
import com.valrivel.common.http.RequestManager;
import com.valrivel.common.http.VcomApi;
import com.valrivel.common.http.request.VCRequest;

public class AdsApi extends BaseApi {

    public static void getAdvertisingInfo(Context ctx, String adsno, Response.Listener<AdvertisingInfo> listener,
            Response.ErrorListener errorListener) {
        // The address comes from getApiUrl on the url_get_ad resource, so the base URL is whatever
        // BaseApi supplies.
        VcomApi api = new VcomApi(getApiUrl(R.string.url_get_ad));
        api.addParams("ads_no", adsno);
        api.addParams("user_type", getUserType());
        api.addParams("user_name", getUserName());
        VCRequest<AdvertisingInfo> vcrequest = new VCRequest<AdvertisingInfo>(ctx, api, listener, errorListener,
                new AdvertisingPerser());
        RequestManager.doRequest(vcrequest, ctx);
    }
}
