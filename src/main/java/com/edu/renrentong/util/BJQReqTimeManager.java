/*
 * Works out the time bounds for class-circle topic requests and stores them per class and user in
 * preferences. For the user's own circle (isSelf), the bounds come from the topics in memory
 * through TopicInfo.computeMemoryTime and nothing is cached. For another class's circle, the
 * stored BjqRequestTime is read back from JSON; if none is stored, a new one is built from the
 * topic info. Saving merges into the stored record: newest saves update bDate and older saves
 * update aDate.
 */
package com.edu.renrentong.util;

import android.content.Context;
import android.text.TextUtils;

import com.edu.renrentong.entity.BjqRequestTime;
import com.edu.renrentong.entity.Topic;
import com.edu.renrentong.entity.TopicInfo;
import com.edu.renrentong.entity.User;
import com.google.gson.reflect.TypeToken;
import com.valrivel.common.exception.DataParseError;
import com.valrivel.common.utils.GsonUtil;

public class BJQReqTimeManager {
	
	private boolean misself;
	private String mclassId;
	private Context context;
	private User user;
	
	public BJQReqTimeManager(Context context, String classId, boolean isSelf){
		this.context = context;
		this.mclassId = classId;
		// The user is fetched once here, and its id is part of every cache key.
		this.user = ProcessUtil.getUser(context);
		this.misself = isSelf;
	}
	
	/**
	 * @param topicInfo
	 * @return
	 */
	public BjqRequestTime getRequestTime(TopicInfo topicInfo, boolean first) {

		BjqRequestTime requestTime;
		if (topicInfo == null) {
			requestTime = null;
		} else if (misself){
			//对自己的班级圈 在本次显示数据内计算
			requestTime = topicInfo.computeMemoryTime(first);
		} else{
			//对别人的班级圈 在本次显示数据 + 上次缓存数据下 计算
			requestTime = getCacheRequestTime();
			if (requestTime == null) {
				requestTime = new BjqRequestTime(topicInfo, first);
			}
		} 
		return requestTime;
	}

	/**
	 * 获取本地缓存的班级圈接口请求时间
	 * 
	 * @return
	 */
	private BjqRequestTime getCacheRequestTime() {
		// The key is classId + userId + "bjq_request_time". An empty string, which
		// clearCacheRequestTime writes, counts as no cache, and so does JSON that fails to parse.
		String cache = PreferencesUtils.getString(context,
				mclassId + user.getUserId() + "bjq_request_time");
		BjqRequestTime time;
		if (TextUtils.isEmpty(cache)){
			time = null;
		}
		else {
			TypeToken<BjqRequestTime> token = new TypeToken<BjqRequestTime>() {
			};
			try {
				time = GsonUtil.fromJson(cache, token);
			} catch (DataParseError dataParseError) {
				dataParseError.printStackTrace();
				time = null;
			}
		}
		return time ;
	}

	

	/**
	 * 保存最新的班级圈 最新接口请求时间到本地缓存中
	 */
	public void saveNewestRequestTime(TopicInfo topicInfo) {
		saveCacheRequestTime(topicInfo, true);
	}
	
	/**
	 * 保存一个老的班级圈 最近接口请求时间到本地缓存中
	 */
	public void saveOldRequestTime(TopicInfo topicInfo) {
		saveCacheRequestTime(topicInfo,  false);
	}

	/**
	 * 存在某个班级圈接口请求时间 --》 缓存到磁盘中
	 */
	private void saveCacheRequestTime(TopicInfo topicInfo, boolean newestOld) {
		// Nothing is saved for the own circle or for topic info without content, so an empty page
		// never overwrites stored bounds.
		if (misself || topicInfo == null || !topicInfo.hasContent()) {
			//自己模块中的请求时间通过在内存中获取计算
			return;
		}
		BjqRequestTime requestTime = topicInfo.computeMemoryTime(newestOld);
		requestTime.classId = mclassId;
		BjqRequestTime cacheRequestTime = getCacheRequestTime() ;
			
		// On the first save, both bounds come from the doingAddTime of the first and last topics,
		// and topicInfo is set to null so it is not written into the JSON.
		if (cacheRequestTime == null) {
			initCacheTime(topicInfo, requestTime);
			cacheRequestTime = requestTime ;
			cacheRequestTime.topicInfo = null ;
		}else{
			// Later saves change one bound only: newest saves move bDate, older-page saves move
			// aDate, and the other bound stays as stored.
			if (newestOld) {
				cacheRequestTime.bDate = requestTime.bDate;
			} else {
				cacheRequestTime.aDate = requestTime.aDate;
			}
		}
		TypeToken<BjqRequestTime> token = new TypeToken<BjqRequestTime>() {
		};
		String cache = GsonUtil.toJson(cacheRequestTime, token.getType());
		PreferencesUtils.putString(context,
				requestTime.classId + user.getUserId()
						+ "bjq_request_time", cache);

	}
	
	/**
	 * 第一次生成缓存时间
	 * @param topicInfo
	 * @param requestTime
	 */
	private void initCacheTime(TopicInfo topicInfo, BjqRequestTime requestTime){
		int size = topicInfo.doingList.size();
		if (topicInfo.doingList != null && topicInfo.doingList.size() > 0) {
			Topic firstTopic = topicInfo.doingList.get(0) ;
			Topic lastTopic = topicInfo.doingList.get(size - 1);
			requestTime.bDate = firstTopic.doingAddTime;
			requestTime.aDate = lastTopic.doingAddTime;
		}
	}
	
	/**
	 * 清楚客户化缓存班级圈中的接口请求时间
	 */
	public void clearCacheRequestTime()
	{
		// Managers for the user's own circle store nothing, so there is nothing to clear.
		if (!misself) {
			PreferencesUtils.putString(context, mclassId + user.getUserId()
					+ "bjq_request_time", "");
		}
		
	}
	
	

}
