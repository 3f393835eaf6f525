/*
 * Turns a numeric page type into a full CMS URL for the current user. It reads the user's CMS
 * domain, picks a path and query parameters for the type, and appends the parameters URL-encoded.
 * With no user, or no or empty domain, it returns "". Types without a case get the domain alone,
 * since both the path and the parameters stay empty.
 */
package com.edu.renrentong.business.web;

import android.content.Context;

import com.edu.renrentong.entity.Domain;
import com.edu.renrentong.entity.User;
import com.edu.renrentong.util.ProcessUtil;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class WebUrlBuilder{
	private static final String ENCODING = "UTF-8";

	public String createWebUri(Context context, int type) {
		String url = "";
		User userData = ProcessUtil.getUser(context);
		Domain domainInfo = userData == null ? null : userData.getDomain();
		Map<String, String> params = new HashMap<String, String>();
		String domain = domainInfo == null ? null : domainInfo.getCms_url();
		// Checked before the switch, so no branch below has to guard against a null user or
		// domain.
		if (userData == null || domain == null || domain.isEmpty()) {
			return "";
		}
		 // Several types share a path and differ only in parameters: noticeList.action takes type
		 // Z or T with outIn inMessage or out. Types 4227, 4228 and 4229 build the same URL.
		 switch(type){
	        case 4226://公告
	        {
	        	url="/ucenterv1/mobile/getAnnouncementList.action";
	        	params.put("type", "G");
				params.put("userId", userData.getUserId());
				break;
	        }
	        case 4224://作业
	        {
				url = "/ucenterv1/mobile/noticeList.action";
				params.put("type", "Z");
				params.put("userId", userData.getUserId());
				params.put("typeCode",userData.getType());
				params.put("outIn", "inMessage");
				break;
	        }
	        case 4225://老师通知
	        {
				url = "/ucenterv1/mobile/noticeList.action";
				params.put("type", "T");
				params.put("userId", userData.getUserId());
				params.put("typeCode",userData.getType());
				params.put("outIn", "inMessage");
				break;
	        }
	        case 4227://资讯
	        {
	        	url="/ucenterv1/mobile/getAnnouncementList.action";
	        	params.put("type", "Z");
				params.put("userId", userData.getUserId());
				break;
	        }
	        case 4228://学情反馈
	        {
	        	url="/ucenterv1/mobile/getAnnouncementList.action";
	        	params.put("type", "Z");
				params.put("userId", userData.getUserId());
				break;
	        }
	       
	        case 4229://学生档案
	        {
	        	url="/ucenterv1/mobile/getAnnouncementList.action";
	        	params.put("type", "Z");
				params.put("userId", userData.getUserId());
				break;
	        }
	        
	        case 4230://学生档案
	        {
	        	url="/ucenterv1/mobile/getStuRecord.action";
				// An empty value is still sent, so the query ends up as "user_id=".
				params.put("user_id", "");
				break;
	        }
	        
	        case 4231:
	        {
	        	//作业
	        	url = "/ucenterv1/mobile/homeworkFeedback.action";
				params.put("type", "Z");
				params.put("userId", userData.getUserId());
				
				break;
	        }
	        case 4232:
	        {
	        	//作业详情
	        	url = "/ucenterv1/mobile/getFeedBackDetail.action";
	        	params.put("typeCode",	"3");
				
				break;
	        }
	        
	        case 4480://组通知
	        {
				url = "/ucenterv1/mobile/noticeList.action";
				params.put("type", "Z");
				params.put("userId", userData.getUserId());
				params.put("typeCode",userData.getType());
				params.put("outIn", "out");
				break;
	        }
	        case 4481://个人通知
	        {
				url = "/ucenterv1/mobile/noticeList.action";
				params.put("type", "T");
				params.put("userId", userData.getUserId());
				params.put("typeCode",userData.getType());
				params.put("outIn", "out");
				break;
	        }
	        default:
	            break;
	    }
		// Example: type 4226 for user 42 gives domain +
		// "/ucenterv1/mobile/getAnnouncementList.action?type=G&userId=42", though the two pairs
		// may come in either order.
		return getParamString(domain+url,params);
	}

	/**
	 * HashMap gives no fixed order, so the parameter order in the result can vary.
	 * URLEncodedUtils.format joins the pairs as k=v&k=v using UTF-8 form encoding, in which a
	 * space becomes "+". String.valueOf turns a null value into the text "null". If format throws,
	 * the exception is printed and the URL is returned without a query.
	 */
	protected static String getParamString(String url,
			Map<String, String> params) {
		try {
			// A null or empty map adds no "?", so the URL is returned as given.
			if (params != null && params.size() != 0) {
				List<BasicNameValuePair> lparams = new LinkedList<BasicNameValuePair>();
				for (Map.Entry<String, String> entry : params.entrySet()) {
					lparams.add(new BasicNameValuePair(entry.getKey(), String
							.valueOf(entry.getValue())));
				}
				url += "?" + URLEncodedUtils.format(lparams, ENCODING);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return url;
	}

}
