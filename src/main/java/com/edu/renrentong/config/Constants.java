/*
 * Gathers app-wide settings: paging and cache limits, timeouts, storage paths, chat session codes,
 * heartbeat timing, and nested groups of int codes for address lists and group tree types.
 * CACHE_DIR and CACHE_PATH are computed once, when the class loads, from
 * Environment.getExternalStorageDirectory at that moment, so they do not follow later storage
 * changes. The heartbeat intervals are written as products of milliseconds: 5 * 60 * 1000 is
 * 300000 (five minutes) and 10 * 1000 is 10000 (ten seconds). The nested classes only group
 * constants and hold no state.
 */
package com.edu.renrentong.config;

import android.os.Environment;

import com.valrivel.common.http.config.RequestConfig;

public class Constants {
    public static final int BJA_PER_PAGE = 8;
    /**
     * With at most 500 cached BJQ entries and 30 per BJQ fetch (LIMIT_NUM_BJQ), about 16 full
     * fetches fill the cache.
     */
    public static final int BJQ_CACHE_MAX = 500;
    /**
     * Count limits for BJQ entries, messages and recommendations; changing one here changes every
     * caller that reads it.
     */
    public static final int LIMIT_NUM_BJQ = 30;
    public static final int LIMIT_NUM_MSG = 10;
    public static final int LIMIT_NUM_RECOMMAND = 6;
    public static final int SEARCH_TIMEOUT = 15000;
    //默认空银行牌
    public static final String UNXIN = "unxin";
    /**
     * 网络超时时间
     */
    public static final int NET_TIME_OUT = RequestConfig.DEFAULT_TIME_OUT;
    /***************** 公共 *******************/
    /**
     * 系统SD路径
     */
    public static final String CACHE_DIR = Environment.getExternalStorageDirectory().getAbsolutePath();
    /**
     * 缓存目录
     */
    public static final String CACHE_PATH = CACHE_DIR + "/rrtong";

    /**
     * These paths begin with "/rrtong" but carry no storage root; joining one with CACHE_DIR, e.g.
     * CACHE_DIR + IMAGE_CACHE_PATH_THUMBNAIL, gives a folder under CACHE_PATH.
     */
    public static final String RES_CACHE_PATH = "/rrtong/resources/";
    public static final String RES_AUDIO_PATH = "/rrtong/audio/";
    public static final String IMAGE_PATH = "/rrtong/images/";
    /**
     * The original-size and thumbnail folders both sit inside IMAGE_PATH.
     */
    public static final String IMAGE_CACHE_PATH_ORIGINA = "/rrtong/images/origina/";
    public static final String IMAGE_CACHE_PATH_THUMBNAIL = "/rrtong/images/thumbnail/";

    /**
     * 单聊会话类型
     */
    public static final String SINGLE_CHAT = "1";
    /**
     * 群聊会话类型
     */
    public static final String GROUP_CHAT = "2";
    /**
     * 心跳间隔时间
     */
    public static final long HEART_INTERVAL = 5 * 60 * 1000;
    /**
     * 心跳检查间隔时间
     */
    public static final long HEART_CHECK_INTERVAL = 10 * 1000;

    // 客户自定义内容
    public static final class ClientCustomType {
    }

    // 地址列表内容
    public static final class AddressType {
        //联系人
        public static final int lianXiRen = 0x2004;
        //家长族
        public static final int jiaZhangZu = 0x2005;
        //通讯录
        public static final int tongXunLu = 0x2006;
        //教师族
        public static final int jiaoShiZu = 0x2007;
        //我的群组
        public static final int woDeQunZu = 0x2008;
    }

    /**
     * 分组树类型
     */
    public static final class GroupTreeType {

        /**
         * Group tree codes start at 5; 11 to 14, 17 and 18 share both name and value with
         * MessageType constants, e.g. LBS is 14 in both.
         */
        public static final int EXPERT_RECOMMEND = 5;
        public static final int NOTECTS = 6;
        public static final int HOMEWORK = 7;

        /* 学校：家长发布作业群 老师 评论群，PS:分组树类型值为 8 分组只是类似于老师分了组 */
        public static final int chengjisign = 8;
        public static final int MESSAGE = 9;
        /* 学校：老师评论群  */
        public static final int ADD_GROUP_MEMBERS = 10;
        /* 学校：老师推荐  PS:和评论发布群是两个群*/
        public static final int TEACHER_RECOMMEND = 11;
        /* 平安通 */
        public static final int PING_AN_TONG = 12;
        /* 消息提醒接收 PS:和评论发布群 是两个群*/
        public static final int MESSAGE_TIP = 13;

        /* 老师 获取班级总共的位置签到情况 */
        public static final int LBS = 14;
        /* 老师 获取班级总共的位置 离开学校情况 */
        public static final int chuqinjilusign = 15;
        /* 学校：家长发公告讨论群，PS：公告学生家长回复讨论群 */
        public static final int BANJIQUAN = 16;
        /* 亲子班学校号 测试用 */
        public static final int XUEXIAOHAO = 17;
        /* 在线作业 */
        public static final int HOMEWORK_ONLINE = 18;
        /* 晒课评论 作业点点评 */
        public static final int KEPINGLUNZUOYE = 19;
        /* 请假(准备作为以前的班级群给保留) */
        public static final int QINGJIA = 19;
        /* 订购教学通 */
        public static final int DINGGOU = 20;
    }

}
