/*
 * Groups fixed URL strings for web features as public static final constants, with no state or
 * methods. Most start with "/" and need a host in front; PARENT_FRIEND and URL_ZHIFU are already
 * absolute. Three end in "?data=", so a value has to be appended right after them. Six constants
 * are empty strings.
 */
package com.edu.renrentong.business.web;

/**
 * Many names share one path: "/mobile/examinationAction.do" appears under seven names,
 * getAnnouncementList.action under four and noticeList.action under two. WebUrlBuilder writes its
 * /ucenterv1 paths out itself rather than using these constants, so editing one here does not
 * change the URLs it builds.
 */
public class WebUrlHelper {
	/**
	 * 验证认证信息
	 */
	public static final String URL_API_CERTIFICATION = "/sso/verifyAuthInfo?data=";

	/**
	 * 查询学生信息
	 */
	public static final String URL_API_STUDENT_DETAIL_INFO = "/sso/interface/queryStudent.jsp?data=";

	/**
	 * 查询购买信息
	 */
	public static final String URL_API_QUERY_BUY_STATE = "/sso/interface/queryUserBuyState.jsp?data=";

	/**
	 * 修改密码
	 */
	public static final String URL_PWD_MODIFY = "/tms/ucUser/uxinModifyUserPwd.do";

	/**
	 * 错题本（家长）
	 */
	public static final String URL_CUOTIBEN_PAR = "/online/mobile/pages/ctb/zz_ctb.jsp";

	/**
	 * 错题本（老师）
	 */
	public static final String URL_CUOTIBEN_TEA = "";

	/**
	 * 作业训练（老师）
	 */
	public static final String URL_ZUOYE_XUNLIAN_TEA = "/lcs/homework/mobile/getLessionList4M.action";

	/**
	 * 作业训练（家长）
	 */
	public static final String URL_ZUOYE_XUNLIAN_PAR = "";

	/**
	 * 同步复习（老师）
	 */
	public static final String URL_TONGBUFUXUE_TEA = "";

	/**
	 * 同步复习（家长）
	 */
	public static final String URL_TONGBUFUXUE_PAR = "/mobile/examinationAction.do";

	/**
	 * 周学周练（家长）
	 */
	public static final String URL_ZHOUXUE_ZHOULIAN_PAR = "";

	/**
	 * 周学周练（教师）
	 */
	public static final String URL_ZHOUXUE_ZHOULIAN_TEA = "/online/mobile/pages/mzyl/zz_zxzl.jsp";

	/**
	 * 课外阅读（老师）
	 */
	public static final String URL_KEWAIYUEDU_TEA = "/mobile/examinationAction.do";

	/**
	 * 课外阅读（家长）
	 */
	public static final String URL_KEWAIYUEDU_PAR = "/mobile/examinationAction.do";

	/**
	 * 考试专题（老师）
	 */
	public static final String URL_KAOSHIZHUANTI_TEA = "/mobile/examinationAction.do";

	/**
	 * 考试专题（家长）
	 */
	public static final String URL_KAOSHIZHUANTI_PAR = "/mobile/examinationAction.do";

	/**
	 * 常见问题
	 */
	public static final String URL_HELP_FEED_BACK = "/cms/uxin/help.html";

	/**
	 * 学情反馈（教师）
	 */
	public static final String URL_XUEQING_FANKUI_TEA = "/mobile/examinationAction.do";

	/**
	 * 学情反馈（家长）
	 */
	public static final String URL_XUEQING_FANKUI_PAR = "";

	/**
	 * 快捷备课（老师）
	 */
	public static final String URL_KUAIJIE_BEIKE_TEA = "/mobile/examinationAction.do";

	/**
	 * 快捷备课(家长)
	 */
	public static final String URL_KUAIJIE_BEIKE_PAR = "";

	/**
	 * 获取公告列表
	 */
	public static final String URL_RRT_GONGGAO = "/ucenterv1/mobile/getAnnouncementList.action";

	/**
	 * 获取学生档案
	 */

	public static final String URL_RRT_STU_FILE = "/ucenterv1/mobile/getStuRecord.action";

	/**
	 * 获取作业列表
	 */
	public static final String URL_RRT_HOMEWORK = "/ucenterv1/mobile/noticeList.action";

	/**
	 * 获取做业详情
	 */
	public static final String URL_RRT_LEARNING_FEEDBACK_DTAIL = "/ucenterv1/mobile/homeworkFeedback.action";


	/**
	 * 获取通知列表
	 */
	public static final String URL_RRT_NOTICE = "/ucenterv1/mobile/noticeList.action";
	/**
	 * 获取学情反馈列表
	 */
	public static final String URL_RRT_LEARNING_FEEDBACK = "/ucenterv1/mobile/getAnnouncementList.action";

	/**
	 * 获取学生档案列表
	 */

	public static final String URL_RRT_STUDENT_FILE = "/ucenterv1/mobile/getAnnouncementList.action";



	/**
	 * 获取资讯列表
	 */
	public static final String URL_RRT_ZIXUN = "/ucenterv1/mobile/getAnnouncementList.action";

	/**
	 * 获取做业详情列表
	 */
	public static final String URL_RRT_GET_LEARNING_FEEDBACK_DTAIL = "/ucenterv1/mobile/getFeedBackDetail.action";

	/**
	 * 加好友
	 */
	public static final String PARENT_FRIEND = "http://parentfriend.example/Befriend/bbtSave";

	/**
	 * 口算卡地址
	 */
	public static final String KOU_SUAN_KA = "/klx/Klxsxmb/index";

	/**
	 * 缴费地址
	 */
	public static final String URL_ZHIFU = "http://pay.payment.example/phonepay/admin.jsp";
	/**
	 * 班级提分
	 */
	public static final String URL_BANJITIFEN = "/tqms/mobile/bjtf/lessionList.action";
	/**
	 * 课堂训练
	 */
	public static final String URL_KETANGXUNLIAN = "/tqms/mobile/classpractice/lessionList.action";

	/**
	 * 网上作业
	 */
	public static final String URL_WANG_SHANG_ZUO_YE = "/tqms/mobile/homework/homeworklist/homeworkIndex.action";
	/**
	 * Unlike URL_WANG_SHANG_ZUO_YE, which sits under /tqms, this path sits under
	 * /online/mobile/interface. Both are relative and need a host in front.
	 */
	public static final String URL_WANG_SHANG_ZUO_YE_GET_DATA = "/online/mobile/interface/studentHomeWorkInfo.action";
}
