package com.edu.renrentong.config;

/**
 * 删除评论类型
 *
 */
public class DeleteCommentOpertion {

    /**
     * 删除作业评论
     */
    public static final int HW = 1;

    /**
     * 删除公告评论
     */
    public static final int NOTICE = 2;

}
