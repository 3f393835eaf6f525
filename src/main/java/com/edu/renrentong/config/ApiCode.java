/*
 * Collects the action names sent with server API requests as public static final strings, so
 * callers share one constant instead of repeating the text.
 */
package com.edu.renrentong.config;

public class ApiCode {
	public static final String LOGIN = "Login";
	/**
	 * 获取动态
	 */
	public static final String GETDYNAMIC = "getDynamic";
	/**
	 * 动态点赞
	 */
	public static final String DOINGCLICK = "dynamicClick";
	/**
	 * A constant's name and its value need not match, e.g. DOINGCLICK above carries
	 * "dynamicClick", so use the value when matching the server side.
	 */
	public static final String DOINGCOMMENT= "doingComment";
	/**
	 * 添加意见反馈
	 */
	public static final String FEEDBACK = "addSuggestion";
	/**
	 * Action names are case-sensitive strings, so "updateUser" must keep its capital U.
	 */
	public static final String UPDATEUSER = "updateUser";
	
	/** 
	 * 获取孩子信息 
	 */
	public static final String CHILDLIST= "childList";
	/**
	 * 获取班级列表
	 */
	public static final String CLASSLIST= "getClassListByTeacherId";
	/**
	 * 获取面对面消息列表
	 */
	public static final String  MESSAGECENTER= "messageCenter";
	/**
	 * 获取班级族消息
	 */
	public static final String GETMOMENTS = "getComments";
	/**
	 * 发布评论
	 */
	public static final String SENDMOMENTS = "sendMoments";
	
	/**
	 * 添加部落评论
	 */
	 public static final String  DOINGREPLY= "doingReply";
	
	
	public static final String SENDTASK = "sendTask";
	public static final String LEARNINGFEEDBACK = "learningFeedBack";
}
