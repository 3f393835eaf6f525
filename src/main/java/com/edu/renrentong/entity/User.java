/*
 * Holds the logged-in user's profile as plain string fields with getters and setters, plus a
 * nested Domain. The helper methods derive display text and flags from the raw fields. Role checks
 * compare type against role values from the Init singleton, gender maps "1" and "0" to labels, and
 * needNotifyBuy treats every value except "0" as on. The class has no persistence annotations, so
 * storing and reading it are left to its callers.
 */
package com.edu.renrentong.entity;

import com.edu.renrentong.util.Init;

/**
 * 当前登录用户。ProcessUtil 把它存入内容提供者的 t_user_info 表，并从那里读回；
 * UserParser 从接口的 "profile" 对象填充它。
 */
public class User implements java.io.Serializable {

	private String userId;            // user_id
	private String registerName;      // register_name，登录名
	private String realName;          // real_name
	private String nickName;          // nick_name
	private String gender;            // gender，"1" 男 "0" 女
	private String school_id;
	private String header_image_url;
	private String mobile;
	private String password;
	private String sign;
	private String verifyState;       // verify_State
	private String relation_account;
	private String permissionLevel;   // permission_level
	private String type;              // 角色，见 Init 的 role 值
	private String flag_of_updating;
	private String area_id;
	private String email;
	private Domain domain;            // 以 JSON 存在 domain 列
	/**
	 * The three sync markers are kept as opaque strings; this class never parses or compares them.
	 */
	private String p2p_message_sync_at;
	private String group_message_sync_at;
	private String public_message_sync_at;
	private String sessionId;         // session_id
	private String subject;

	/**
	 * 订购提醒开关，存储为 "1" / "0"（见 ProcessUtil.updateNotifyBuy）
	 */
	public String notifyBuy;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getRegisterName() {
		return registerName;
	}

	public void setRegisterName(String registerName) {
		this.registerName = registerName;
	}

	public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getSchool_id() {
		return school_id;
	}

	public void setSchool_id(String school_id) {
		this.school_id = school_id;
	}

	public String getHeader_image_url() {
		return header_image_url;
	}

	public void setHeader_image_url(String header_image_url) {
		this.header_image_url = header_image_url;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public String getVerifyState() {
		return verifyState;
	}

	public void setVerifyState(String verifyState) {
		this.verifyState = verifyState;
	}

	public String getRelation_account() {
		return relation_account;
	}

	public void setRelation_account(String relation_account) {
		this.relation_account = relation_account;
	}

	public String getPermissionLevel() {
		return permissionLevel;
	}

	public void setPermissionLevel(String permissionLevel) {
		this.permissionLevel = permissionLevel;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getFlag_of_updating() {
		return flag_of_updating;
	}

	public void setFlag_of_updating(String flag_of_updating) {
		this.flag_of_updating = flag_of_updating;
	}

	public String getArea_id() {
		return area_id;
	}

	public void setArea_id(String area_id) {
		this.area_id = area_id;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public Domain getDomain() {
		return domain;
	}

	public void setDomain(Domain domain) {
		this.domain = domain;
	}

	public String getP2p_message_sync_at() {
		return p2p_message_sync_at;
	}

	public void setP2p_message_sync_at(String p2p_message_sync_at) {
		this.p2p_message_sync_at = p2p_message_sync_at;
	}

	public String getGroup_message_sync_at() {
		return group_message_sync_at;
	}

	public void setGroup_message_sync_at(String group_message_sync_at) {
		this.group_message_sync_at = group_message_sync_at;
	}

	public String getPublic_message_sync_at() {
		return public_message_sync_at;
	}

	public void setPublic_message_sync_at(String public_message_sync_at) {
		this.public_message_sync_at = public_message_sync_at;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	/**
	 * 角色为教师
	 */
	public boolean isTeacher() {
		// Calling equals on the Init role value means a null type returns false rather than
		// throwing a NullPointerException.
		return Init.getInstance().getRoleTeacher().equals(type);
	}

	/**
	 * 角色为教师家长
	 */
	public boolean isTeacherParent() {
		// Uses the same null-tolerant comparison as isTeacher, against the teacher-parent role
		// value.
		return Init.getInstance().getRoleTeacherParent().equals(type);
	}

	/**
	 * 角色名称；未知角色为空串
	 */
	public String getUserTypeName() {
		// Roles are checked in a fixed order: student, parent, teacher, then teacher-parent, and
		// the first match wins. A null type or any unknown value falls through to the empty
		// string.
		Init init = Init.getInstance();
		if (init.getRoleStudent().equals(type)) {
			return "学生";
		} else if (init.getRoleParent().equals(type)) {
			return "家长";
		} else if (init.getRoleTeacher().equals(type)) {
			return "教师";
		} else if (init.getRoleTeacherParent().equals(type)) {
			return "教师家长";
		}
		return "";
	}

	/**
	 * 性别名称："1" 男，"0" 女（与 GenderEditActivity 一致），其他为空串
	 */
	public String getGenderName() {
		// Putting the literal first means a null gender returns empty instead of throwing. For
		// example, "1" gives 男, "0" gives 女, and "2" or null give "".
		if ("1".equals(gender)) {
			return "男";
		} else if ("0".equals(gender)) {
			return "女";
		}
		return "";
	}

	/**
	 * 是否需要提醒订购：只有用户关掉（"0"）时才不提醒
	 */
	public boolean needNotifyBuy() {
		// The default is on: null, "1" or any other text returns true, and only exactly "0"
		// returns false. So a value that was never stored still prompts the user.
		return !"0".equals(notifyBuy);
	}
}
