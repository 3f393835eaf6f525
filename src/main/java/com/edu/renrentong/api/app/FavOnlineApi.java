/*
 * Sends two asynchronous requests to the user's pls_url domain: one loads a page of online
 * favorites and one deletes favorites. Each builds a VcomApi from the domain plus a string
 * resource path, adds its form parameters and enqueues a VCRequest through RequestManager. The
 * matching parser turns the reply into a list of FavoriteOnline or a CommonResponseResult for the
 * listener.
 */
package com.edu.renrentong.api.app;

import android.content.Context;

import com.android.volley.Response;
import com.edu.renrentong.R;
import com.edu.renrentong.api.BaseApi;
import com.edu.renrentong.api.parser.FavOnlineDelResultParser;
import com.edu.renrentong.api.parser.FavOnlineListPerser;
import com.edu.renrentong.entity.CommonResponseResult;
import com.edu.renrentong.entity.FavoriteOnline;
import com.edu.renrentong.util.ProcessUtil;
import com.valrivel.common.http.RequestManager;
import com.valrivel.common.http.VcomApi;
import com.valrivel.common.http.request.VCRequest;

import java.util.List;

public class FavOnlineApi extends BaseApi {

    public static void getOnlineFavorites(Context ctx, String userCode, int listType, int page, int pageNum,
            int mobileType, Response.Listener<List<FavoriteOnline>> listener, Response.ErrorListener errorListener) {

        // ProcessUtil.getUser must return a user whose domain is set, or the chained calls throw
        // NullPointerException before any request is built.
        String domain = ProcessUtil.getUser(ctx).getDomain().getPls_url();
        VcomApi api = new VcomApi(domain + ctx.getString(R.string.url_online_favorite));
        api.addParams("userCode", userCode);
        // The int arguments are added as they are, with no range checks, so paging values such as
        // page 0 or a negative pageNum reach the server unchanged.
        api.addParams("listType", listType);
        api.addParams("page", page);
        api.addParams("pageNum", pageNum);
        api.addParams("mobileType", mobileType);

        VCRequest<List<FavoriteOnline>> vcrequest = new VCRequest<List<FavoriteOnline>>(ctx, api, listener,
                errorListener, new FavOnlineListPerser());
        RequestManager.doRequest(vcrequest, ctx);
    }

    public static void delOnlineFavorite(Context ctx, String data,
            Response.Listener<CommonResponseResult> listener, Response.ErrorListener errorListener) {
        String domain = ProcessUtil.getUser(ctx).getDomain().getPls_url();
        VcomApi api = new VcomApi(domain + ctx.getString(R.string.url_online_favorite_del));
        // data is sent as one string under the data key; this method neither builds nor checks its
        // contents.
        api.addParams("data", data);

        VCRequest<CommonResponseResult> vcrequest = new VCRequest<CommonResponseResult>(ctx, api, listener,
                errorListener, new FavOnlineDelResultParser());
        RequestManager.doRequest(vcrequest, ctx);
    }
}
