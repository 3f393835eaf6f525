/*
 * Int message type codes fall in separate ranges: 501 to 509 for notifications about homework,
 * leave requests and notice comments, 1 to 19 for pushed content kinds, and 202 to 402 for group
 * joins, deletes, renames and sign updates. No push code is defined for 15 or 16. The ranges do
 * not overlap, so a single int tells which family a message belongs to.
 */
package com.edu.renrentong.config;

/**
 * 消息类型
 */
public class MessageType {

	/* 消息类型   */
	public static final int PATH_MESSAGE = 501;//准备留作推送消息
	/**
	 * Notification codes run one by one from 501, so a new one would take 510.
	 */
	public static final int NOTIFY_JIA_ZHANG_JIAO_ZUO_YE =502;// 作业数量
	public static final int NOTIFY_LAO_SHI_PI_GAI_ZUOYE = 503;//老师批改作业
	public static final int NOTIFY_ZUO_YE_PING_YOU = 504;//作业评语
	public static final int NOTIFY_ZUO_YE_PING_LUN_LIST= 505;//作业评论详情
	public static final int NOTIFY_QING_JIA_UPDATE= 506;
	public static final int NOTIFY_QING_JIA_HUIFU = 507;
	public static final int NOTIFY_NOTICE_COMMENT= 508;// 公告评论
	public static final int NOTIFY_THECHER_CORRECT_ONE= 509; //老师批改某一个作业


	
	
	
	/* 信息推送*/
	public static final int COMMON = 1;
	public static final int PICTURE = 2;
	public static final int AUDIO = 3;
	public static final int MEDIA = 4;
	public static final int RECOMMEND = 5;
	public static final int NOTICE = 6;
	public static final int HOME_WORK = 7;
	public static final int QING_JIA = 8;
	public static final int KE_PING_LUN_ZUOYE = 9;
	public static final int KE_PING_LUN_TONGZHI = 10;
	public static final int TEACHER_RECOMMEND = 11;
	public static final int PING_AN_TONG = 12;
	
	/**
	 * MESSAGE_TIP, LBS, XUEXIAOHAO and HOMEWORK_ONLINE carry the same values as the same-named
	 * Constants.GroupTreeType entries.
	 */
	public static final int MESSAGE_TIP = 13;
	public static final int LBS = 14;
	
	public static final int XUEXIAOHAO = 17;
	public static final int HOMEWORK_ONLINE = 18;

	//点订购
	public static final int DINGGOU = 19;
	//自定义的箱
	public static final int JOIN_GROUP = 202;
	/**
	 * These group codes (202, 203, 302, 402) sit above the 1 to 19 push codes and below 501, so
	 * they cannot collide with either range.
	 */
	public static final int DELETE_GROUP = 203;
	public static final int RENAME_GROUP = 302;
	public static final int SIGN_UPDATE = 402;
	

}
