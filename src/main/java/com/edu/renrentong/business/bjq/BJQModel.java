package com.edu.renrentong.business.bjq;

import android.support.annotation.NonNull;

import com.edu.renrentong.business.base.Model;
import com.edu.renrentong.entity.TopicInfo;
import com.edu.renrentong.entity.TopicStatus;

import java.util.List;

import rx.Observable;

/**
 * 班级圈业务接口
 */
public interface BJQModel extends Model {
    /**
     * Sets which class later requests and local saves use.
     */
    void switchClassId(String classId);

    /**
     * Forwarded with every topic request the implementation makes.
     */
    void setIsself(boolean isself);

    /**
     * Forwarded unchanged as the isblog argument of the topic requests.
     */
    void setIsBlog(int isBlog);

    /**
     * 获取班级Id
     *
     * @return
     */
    String getClassId();

    /**
     * 获取本地缓存数据
     *
     * @param memoryInfo
     * @return
     */
    Observable<TopicInfo> getCacheData(TopicInfo memoryInfo);

    /**
     * 获取网络最新数据
     * @param memoryInfo
     * @param mUserId
     * @return
     */
    Observable<TopicInfo> getNetNewData(TopicInfo memoryInfo, String mUserId);

    /**
     * 获取网络老数据
     * @param memoryInfo
     * @param mUserId
     * @return
     */
    Observable<TopicInfo> getNetOldData(TopicInfo memoryInfo, String mUserId);

    /**
     * 对新数据进行筛选
     *
     * @param filterData 需要过滤的
     *                   但是可能里面有别人
     *                   删除了的  评论判断不了 倒是问题不大
     */
    @NonNull
    void filterTopicData(TopicInfo filterData, TopicInfo curData);


    /**
     * 保存分页请求时间
     *
     * @param data
     */
    void saveOldRequestTime(TopicInfo data);

    /**
     * 保存最新请求时间
     *
     * @param data
     */
    void saveNewestRequestTime(TopicInfo data);


    /**
     * 检测本地缓存是否超过容量
     */
    void checkLocalMax();

    /**
     * 获取最新状态
     * @param info
     * @return
     */
    Observable<List<TopicStatus>> getUpdateStatus(TopicInfo info);
}
