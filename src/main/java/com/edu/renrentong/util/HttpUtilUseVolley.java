/*
 * Builds a request to url from a parameter map, runs it through SynRequest with a StringParser,
 * and returns the parsed String to the caller.
 */
package com.edu.renrentong.util;

import android.content.Context;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.RequestFuture;
import com.edu.renrentong.api.parser.StringParser;
import com.valrivel.common.http.VcomApi;
import com.valrivel.common.http.request.SynRequest;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class HttpUtilUseVolley {

    public static String sendPost(Context context, String url, HashMap hashMapPara) throws VolleyError {
        try {
            VcomApi api = new VcomApi(url);
            Iterator it = hashMapPara.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry obj = (Map.Entry) it.next();
                // Key and value both pass through getNotNullStr, so every entry is added as a
                // string parameter.
                api.addParams(com.edu.renrentong.util.StringUtil.getNotNullStr(obj.getKey()), com.edu.renrentong.util.StringUtil.getNotNullStr(obj.getValue()));
            }

            RequestFuture<String> requestFuture = RequestFuture.newFuture();
            SynRequest<String> post = new SynRequest<String>(context, api, requestFuture) {
            };

            post.setParser(new StringParser());

            String reStr = post.getResult();
            return reStr;
        } catch (VolleyError e) {
            e.printStackTrace();
            throw e;
        } catch (Exception e) {
            throw e;
        }
    }
}
