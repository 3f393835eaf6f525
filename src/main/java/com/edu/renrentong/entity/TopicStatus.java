/*
 * Holds new comments and likes for the topic with this id, merged by TopicInfo.updateStatus.
 */
package com.edu.renrentong.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户点赞，评论返回实体（类）
 */
public class TopicStatus {

    public String id;

    public List<TopicComment> commList;// 评论信息

    public List<TopicLike> plList = new ArrayList<TopicLike>();//点赞信息

}
