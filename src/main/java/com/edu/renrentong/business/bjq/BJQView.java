package com.edu.renrentong.business.bjq;

import com.edu.renrentong.business.base.BaseMVPView;
import com.edu.renrentong.entity.Topic;
import com.edu.renrentong.entity.TopicComment;
import com.edu.renrentong.entity.TopicInfo;

/**
 * 班级圈视图
 */
public interface BJQView extends BaseMVPView {

    /**
     * 显示请求的数据
     */
    void showNewData(TopicInfo recentTopics);

    /**
     * 显示本地缓存数据
     *
     * @param cacheData
     */
    void showCacheData(TopicInfo cacheData);

    /**
     * 显示分页数据
     *
     * @param oldData
     *            是加载数据
     */
    void showOldData(TopicInfo oldData);

    /**
     * 删除话题
     *
     * @param topic
     */
    void onDeleteTopic(Topic topic);

    /**
     * 显示状态
     */
    void showNewStatus();

    /**
     * 删除评论
     */
    void onDeleteComment(TopicComment comment);

    /**
     * 清空当前缓存
     */
    void onClearCache();

    /**
     * 显示中间部分数据
     *
     * @param recentTopics
     *            是加载数据
     */
    void showMiddleData(TopicInfo recentTopics);
}
