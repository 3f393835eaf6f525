/*
 * String keys naming saved values: login name and password, first-use flags, host and area
 * settings, push switches, cached class and student info, registration choices, version markers
 * and a last-time stamp. The key text, not the constant name, identifies each value, so renaming a
 * constant is harmless but changing its text makes old values unreachable. Each key must stay
 * distinct, or two settings would share one slot.
 */
package com.edu.renrentong.config;

@SuppressWarnings("serial")
public class PreKey {
	/*用户名*/
	public static final String LOGIN_NAME = "login_name";
	/*登录密码*/
	public static final String LOGIN_PASSWORD = "login_password";
	/*是否首次使用教师应用*/
	public static final String IS_FRIST_TEACHER_USE = "is_frist_teacher_use";
	/*是否首次使用家长应用*/
	public static final String IS_FRIST_PARENT_USE = "is_frist_parent_use";
    /*自定义信息*/
    public static final String INDIVIDUATION_SMS = "individuation_sms";
    /* 域名*/
	public static final String HOST_API = "host_api";
    /* AREA_NAME 更换区域主要修改该参数*/
	public static final String AREA_NAME = "area_name";
	
	/**
	 * 推送服务
	 */
	public static final String PUSH_RING_SWITH = "push_ring_swith";
	/**
	 * 推送服务
	 */
	public static final String PUSH_AUDIO_SWITH = "push_audio_swith";
	/**
	 * 推送服务
	 */
	public static final String PUSH_VIBRATION_SWITH = "push_vibration_swith";
	/**
	 * 相应最后一条id
	 */
	public static final String PARENT_FRIEND_NEWSID = "parent_friend_newsid";

	/*
	 * 班级圈请求时间
	 */
	public static final String BJQ_REQUEST_TIME = "bjq_request_time";

    /**
     * Key for BJQ class info, kept beside BJQ_REQUEST_TIME for the same feature.
     */
    public static final String BJQ_CLASS_INFO = "bjq_class_info";
	/**
	 * 存储亲情账号包含的eid,vid,sid的信息
	 */
	public static final String RElATION_ACCOUNT_INFO = "relation_account_info";

	/**
	 * 存储用户登录的学生信息
	 */
	public static final String STUDENT_INFO = "student_info";
	
	public static final String WEB_AUTHENTICATE = "web_authenticate";
	
	/*填写注册信息存储-地区*/
	public static final String REGIST_AREA = "regist_area";
	/*填写注册信息存储-市*/
	public static final String REGIST_CITY = "regist_city";
	/*填写注册信息存储-年级*/
	public static final String REGIST_GRADE = "regist_grade";
	/*填写注册信息存储-班级*/
	public static final String REGIST_CLASS = "regist_class";
	/*填写注册信息存储-学校*/
	public static final String REGIST_SCHOOL = "regist_shool";
	
	public static final String TPL_VERSION = "tpl_version";
	
	/**
	 * The key text is "adertising_version", which differs from the constant name
	 * ADERTIS_VERSION_NO.
	 */
	public static final String ADERTIS_VERSION_NO = "adertising_version";
	
	/*用户名缓存*/
	public static final String USERNAME_CACHE = "username_cache";
	
	/**
	 * Key for the last netbroad time.
	 */
	public static final String LAST_NETBROAD_TIME = "last_netbroad_time";
}
