/*
 * Int codes for web features and backend queries. Two are small (1 and 2, for quick prep and
 * classroom training), and all the others lie between 4096 and 4481. TeachingApplistData2 passes
 * these same numbers as AppItem ids, e.g. 4133 to 4136 for the classroom tools.
 */
package com.edu.renrentong.config;

public class WebType {
    public static final int PARENT_FRIEND = 4114;
    public static final int XUEQING_FANKUI = 4100;
    public static final int KUAIJIE_BEIKE = 1;
    public static final int KE_TANG_XUN_LIAN = 2;
    public static final int CUOTIBEN = 4112;
    public static final int PWD_MODIFY = 4113;
    public static final int HELP_FEED_BACK = 4117;
    public static final int TONGBU_FUXUE = 4096;
    public static final int ZUOYE_XUNLIAN = 4102;
    public static final int KAOSHI_ZHUANTI = 4098;
    public static final int KECHENGBIAO = 4115;
    public static final int ZHOUXUE_ZHOULIAN = 4103;
    public static final int YINGYU_TONGGBULIAN = 4104;
    public static final int WANG_SHANG_ZUO_YE = 4121;
    public static final int BAN_JI_TI_FEN = 4120;
    public static final int KEWAI_YUEDU = 4101;
    /* 学生出勤情况 */
    public static final int XUESHENG_KAOQIN = 4116;
    /* 支付模块 */
    public static final int ZHIFU = 4105;

    /* 获取最新历史消息 */
    public static final int RRT_GONGGAO = 4226;
    /**
     * History message codes run 4224 to 4232, while the sending codes sit apart at 4480 and 4481.
     */
    public static final int RRT_HOMEWORK = 4224;
    public static final int RRT_NOTICE = 4225;
    public static final int RRT_ZIXUN = 4227;
    public static final int RRT_LEARNING_FEEDBACK = 4229;
    public static final int RRT_STUDENT_FILE = 4228;
    /* 沟通 图片、语音、视频 */
    public static final int RRT_STU_FILE= 4230;
    public static final int RRT_LEARNING_FEEDBACK_DTAIL = 4231;
    /* 查询生活反馈详情(后台接口) */
    public static final int RRT_GET_LEARNING_FEEDBACK_DTAIL = 4232;
    /* 作业发送*/
    public static final int RRT_HOMEWORK_SEND = 4480;
    /* 通知发送 */
    public static final int RRT_NOTICE_SEND = 4481;

	/* 现代教学模块 */
    public static final int SHOUKE_WENJIANJIA = 4133;//授课文件
    public static final int ZHAOPIAN_FENXIANG = 4134;//照片分享
    public static final int SHOUJI_WIFI = 4135;
    public static final int PPT_KONGZHI = 4136;

    /**
     * 4128 is the id of the parent-list 口算卡 item in TeachingApplistData2.
     */
    public static final int KOU_SUAN_KA = 4128;
}
