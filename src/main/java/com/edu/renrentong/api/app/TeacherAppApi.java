/*
 * Asks the server for the parent-friend news id with no parameters and hands the reply, parsed by
 * ParentFriendNewsIdParser into a String, to the listener.
 */
package com.edu.renrentong.api.app;

import android.content.Context;

import com.android.volley.Response;
import com.edu.renrentong.R;
import com.edu.renrentong.api.BaseApi;
import com.edu.renrentong.api.parser.ParentFriendNewsIdParser;
import com.valrivel.common.http.RequestManager;
import com.valrivel.common.http.VcomApi;
import com.valrivel.common.http.request.VCRequest;

public class TeacherAppApi extends BaseApi {

    public static void judgeParentFriendUpdate(Context ctx,
            Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // The URL is the string resource itself, with no domain prefix, so the resource must hold
        // a complete address.
        VcomApi api = new VcomApi(ctx.getString(R.string.url_parent_friend_newsid));
        VCRequest<String> vcrequest = new VCRequest<String>(ctx, api, listener,
                errorListener, new ParentFriendNewsIdParser());

        RequestManager.doRequest(vcrequest, ctx);
    }

}
