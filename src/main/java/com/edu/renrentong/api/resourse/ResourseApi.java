package com.edu.renrentong.api.resourse;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.toolbox.VolleyCookieManager;
import com.edu.renrentong.R;
import com.edu.renrentong.api.BaseApi;
import com.edu.renrentong.api.parser.ResParser;
import com.edu.renrentong.entity.ResDescription;
import com.valrivel.common.http.RequestManager;
import com.valrivel.common.http.VcomApi;
import com.valrivel.common.http.request.VCRequest;

/**
 * Requests a resource description asynchronously and chooses between two URLs and parameter sets
 * by resource type. Type 2 uses the second endpoint with ids and teachernumber; any other type
 * uses the default endpoint with userName and rcode. ResParser parses the result, which then goes
 * to the supplied listeners. readFavResourse always takes the default branch with the current
 * user's register name.
 */
public class ResourseApi extends BaseApi {


    public static void readResourse(Context ctx, Integer rtype,String rcode, String registName , Response.Listener<ResDescription> resListener, Response.ErrorListener errorListener) {
        VcomApi api = new VcomApi(VcomApi.HttpMethod.GET, getYjtUrl(R.string.url_get_resourse));
        // Integer.valueOf(2).equals(rtype) handles null, so a null rtype falls to the else branch
        // instead of throwing while unboxing.
        if (  Integer.valueOf(2).equals(rtype)){
            // Replaces the URL set in the constructor while keeping the GET method.
            api.url = getYjtUrl(R.string.url_get_resourse2);
            api.addParams("ids", rcode);
            api.addParams("teachernumber", registName);
            api.addParams("filterType", "2");
            api.addParams("ct", "0");
            api.addParams("requestType", "moblie");
        }else {
            api.addParams("userName", registName);
            api.addParams("rcode", rcode);
            api.addParams("filterType", "2");
            api.addParams("ct", "0");
        }
        VCRequest<ResDescription> vcRequest = new VCRequest(ctx, api, resListener, errorListener, new ResParser());
        // Reads api.url, so it has to come after the branch has settled the final URL; the "ut"
        // cookie is set for that URL before the request is queued.
        VolleyCookieManager.setCookies(api.url, new String[]{"ut"});
        RequestManager.doRequest(vcRequest, ctx);
    }

    public static void readFavResourse(Context context, String resourseId, Response.Listener<ResDescription> resListener, Response.ErrorListener errorListener){
        readResourse(context,1,resourseId, getUser().getRegisterName(),resListener, errorListener);
    }
}
