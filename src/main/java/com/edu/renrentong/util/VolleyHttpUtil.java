/*
 * Sends a POST through VcomApi and SynRequest, adds each map entry as a parameter after
 * StringUtil.getNotNullStr converts its key and value, and returns the string that
 * SynRequest.getResult produces with a StringParser.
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

public class VolleyHttpUtil {
	public static String sendPost(Context context, String url,
			HashMap hashMapPara) throws VolleyError {
		String reStr;
		 try {
			 VcomApi api = new VcomApi(url);

			 // A null map throws NullPointerException here.
			 Iterator it1 = hashMapPara.entrySet().iterator();
			 while(it1.hasNext()){
			 	Map.Entry obj = (Map.Entry) it1.next();
			 	api.addParams(StringUtil.getNotNullStr(obj.getKey()), StringUtil.getNotNullStr(obj.getValue()));
			 }

				RequestFuture<String> future = RequestFuture.newFuture();

				SynRequest<String> instance = new SynRequest<String>(context,api,future) {
				};
				instance.setParser(new StringParser());
				reStr = instance.getResult();
		 } catch (VolleyError e) {
			 // The VolleyError is printed and then rethrown, so the caller still receives it.
			 e.printStackTrace();
			 throw e;
		 } catch (Exception e) {
			 // Any other exception propagates unchanged.
			 throw e;
		 }
		return reStr;
	}

}
