/*
 * Fetches homework details from the server and writes them to local HWContent rows: new rows for
 * stored messages of type 18, or updates to rows already stored. Each public method starts a new
 * thread and returns at once; the thread runs the matching Real method and prints and swallows any
 * exception, so callers get neither a result nor an error. Both paths post the user's register
 * name, the class ids from GroupDao and a batch id string to the same request URL, then read
 * recode and the homeworkinfo array from the JSON reply. Results are announced by a broadcast, and
 * on the update path also by an EventBus event.
 */
package com.edu.renrentong.business.homework;

import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.edu.renrentong.RRTApplication;
import com.edu.renrentong.database.DBO;
import com.edu.renrentong.database.GroupDao;
import com.edu.renrentong.database.HWContentDBO;
import com.edu.renrentong.database.MessageDao;
import com.edu.renrentong.database.MessageToOtherBusinessDBO;
import com.edu.renrentong.entity.HWContent;
import com.edu.renrentong.entity.Message;
import com.edu.renrentong.util.HttpUtilUseVolley;
import com.edu.renrentong.util.NotifiyHelper;
import com.edu.renrentong.util.ProcessUtil;
import com.edu.renrentong.util.SubjectHelper;
import com.edu.renrentong.util.TeachingManagerUtil;
import com.edu.renrentong.util.StringUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OnLineHomeWorkBusiness {

	public void processHomeWorkOnLineMessage() throws VolleyError, JSONException {
		//处理发布线上作业消息
		new Thread()
		{
			@Override
			public void run() {
				try {
					processHomeWorkOnLineMessageReal();
				} catch (Exception e){
					e.printStackTrace();
				}
			}
		}.start();
	}
	
	private void processHomeWorkOnLineMessageReal() throws VolleyError, JSONException {
		System.out.println("需要根据返回信息组装HWContent");
		//查询消息表中所有线上作业消息
		MessageDao messageDao = new MessageDao();		
		// Every stored type-18 message is handled in turn with its own request; an empty list does
		// nothing.
		List<Message> list = messageDao.queryMessageList(18);
		if(list.size()>0){
			for (Message msg : list) {
				
				List<HWContent> hwContentZuoYeList = new ArrayList<HWContent>();
				// The request parameters are rebuilt for each message; batchIds is the message's
				// content, which is also stored as each new row's batch_id.
				HashMap<String, String> map = new HashMap<String,String>();
				map.put("username", ProcessUtil.getUser(RRTApplication.getContext()).getRegisterName());
				GroupDao groupDao = new GroupDao();
				map.put("classid",groupDao.getWoDeBanJiIds(RRTApplication.getContext()));
				map.put("batchIds",msg.content);
				
				String targetUrl = TeachingManagerUtil.requestUrl(RRTApplication.getContext(), 6, null);
	            // sendPost returns the reply body as a string, so this thread waits for each
	            // request before moving on.
	            String jsonString = HttpUtilUseVolley.sendPost(RRTApplication.getContext(),targetUrl, map);
	            JSONObject jsonObj = new JSONObject(jsonString);
	            // 0：数据请求成功
	            if ( StringUtil.parseInt(jsonObj.getString("recode")) == 0) {
	            	JSONArray zuoyeJsonArray = new JSONArray(jsonObj.getString("homeworkinfo"));

	            	for(int i=0;i<zuoyeJsonArray.length();i++){
	            		// A missing field or a non-object entry throws out of the whole run:
	            		// messages already handled stay deleted, while this one and any later ones
	            		// remain stored.
	            		JSONObject zuoyeJsonObject = (JSONObject)zuoyeJsonArray.get(i);
	            		HWContent hwcontent = new HWContent();
	            		hwcontent.text = zuoyeJsonObject.getString("NAME");
	            		hwcontent.attach_json = zuoyeJsonObject.getString("URL");
	            		hwcontent.message_id = msg.message_id;
	            		hwcontent.batch_id = msg.content;
	            		hwcontent.message_type=18;
	            		//组装作业所需字段
	            		hwcontent.setMessage_id(msg.getMessage_id());            			            				
	    				hwcontent.setCreate_at(msg.getCreated_at());
	    				hwcontent.setSender_id(msg.getSender_id());
	    				hwcontent.receiver_id = msg.receiver_id;
	    				hwcontent.subject = SubjectHelper.getSubjectTypeBySubjectName(zuoyeJsonObject.getString("COURSENAME"));
	    				hwcontent.receivers = msg.receivers;
	    				hwcontent.submit_num = zuoyeJsonObject.getInt("NUMSUBMITTED");
	    				hwcontent.total_num = zuoyeJsonObject.getInt("TNUMPUBLISHED");
	    				
	    				hwContentZuoYeList.add(hwcontent);
	            	}
	            	// The rows are saved together; when recode is not 0 or the save fails, the
	            	// message is kept and nothing is broadcast.
	            	if(new HWContentDBO().save(hwContentZuoYeList)){
						new MessageToOtherBusinessDBO().sendBroadCast(18,hwContentZuoYeList.size());
	            		// Only msg is deleted: a later message whose fetch or save fails stays for the next run.
	            		messageDao.deleteMsgById(RRTApplication.getContext(), msg.message_id);
						// The notification uses the in-memory message, which is still available
						// after its stored row is deleted.
						new NotifiyHelper().showNotification(RRTApplication.getContext(), msg);
	            	}
	            }
			}
		}
	}

	public void updateHomeWorkOnLineMessage(final String batchId) {
		//处理已查看线上作业消息，重新从服务器加载线上作业
		new Thread()
		{
			@Override
			public void run() {
				try {
					updateHomeWorkOnLineMessageReal(batchId);
				} catch (Exception e){
					e.printStackTrace();
				}
			}
		}.start();
	}
	
	private void updateHomeWorkOnLineMessageReal(String batchId) throws VolleyError, JSONException{
		String batchIds = batchId;
		
		List<String> batchIdsLis = new ArrayList<String>();
		// An empty batch id means refresh every batch already stored locally; a null batch id
		// throws here and is printed by the thread.
		if(batchIds.equals("")){//首页查询
			//从本地线上作业中取batch_id
			List<HWContent> list = new HWContentDBO().getPageData(0, 9);
			// With no local rows, control falls through and posts an empty batchIds string.
			if(list.size()>0){
				// A reply entry carries no batch id and is matched to its row by the batch id
				// posted, so each stored batch is fetched on its own.
				for (HWContent hwc : list) {
					// Blank and repeated batch ids are skipped; rows with ids A, A and B give two
					// requests, for A and then B.
					if (!TextUtils.isEmpty(hwc.batch_id) && !batchIdsLis.contains(hwc.batch_id)) {
						batchIdsLis.add(hwc.batch_id);
						updateHomeWorkOnLineMessageReal(hwc.batch_id);
					}
				}
				// Returns even when every row had a blank batch id, in which case no request is
				// made.
				return;
			}
		}
		HashMap<String, String> map = new HashMap<String,String>();
		map.put("username", ProcessUtil.getUser(RRTApplication.getContext()).getRegisterName());
		GroupDao groupDao = new GroupDao();
		map.put("classid",groupDao.getWoDeBanJiIds(RRTApplication.getContext()));
		map.put("batchIds",batchIds);
		
		String targetUrl = TeachingManagerUtil.requestUrl(RRTApplication.getContext(), 6, null);
        String jsonString = HttpUtilUseVolley.sendPost(RRTApplication.getContext(),targetUrl, map);
        JSONObject jsonObj = new JSONObject(jsonString);
        // 0：数据请求成功
        if ( StringUtil.parseInt(jsonObj.getString("recode")) == 0) {
        	JSONArray zuoyeJsonArray = new JSONArray(jsonObj.getString("homeworkinfo"));
        	for(int i=0;i<zuoyeJsonArray.length();i++){
        		JSONObject zuoyeJsonObject = (JSONObject)zuoyeJsonArray.get(i);
        		// Every entry looks up the same row by the posted batch id, so with several
        		// entries the last one's values remain; a null result means there is no local row
        		// and the entry is skipped.
        		HWContent hwc = new HWContentDBO().findHWContentByBatchId(batchIds);
        		if(hwc != null){
                   hwc.text = zuoyeJsonObject.getString("NAME");
                   hwc.attach_json = zuoyeJsonObject.getString("URL");
                   hwc.message_type=18;
                   hwc.submit_num = zuoyeJsonObject.getInt("NUMSUBMITTED");
                   // Marks the row with is_submit = 1 whenever it is refreshed.
                   hwc.is_submit = 1;
                   hwc.total_num = zuoyeJsonObject.getInt("TNUMPUBLISHED");
					if (DBO.getInstance(RRTApplication.getContext()).update(HWContent.class, hwc) > 0) {
						// The broadcast and the "realod" event fire once a request, only when the update
						// for the last array entry changed a row.
						if(i == zuoyeJsonArray.length() - 1){
							new MessageToOtherBusinessDBO().sendBroadCast(18,1);
							// Subscribers receive the plain String "realod" and must match that
							// spelling.
							EventBus.getDefault().post("realod");
						}
					}
				}
        	}
        }
        
	}
}
