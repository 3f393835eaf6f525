/*
 * Contact record shared by API parsing and the local friend and group-member tables. Each field is
 * a string with a plain getter and setter, except subject, which is exposed directly. No accessor
 * validates or transforms its value. The class is Serializable so a contact can go through Java
 * serialization, and the fixed serial version keeps that form stable while the fields stay
 * compatible.
 */
package com.edu.renrentong.entity;

import java.io.Serializable;

/**
 * 联系人。FriendDao 存入 t_friend（f_id, f_name, real_name, sex, header_image_url, mobile, sign,
 * sort, user_type, school_id），GroupDao 另把组员关系写入 t_groupFriend。
 */
public class Friend implements ApplicationEntity, Serializable {

	/**
	 * Must stay unchanged for previously serialized contacts to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	private String userId;            // f_id，接口中的 id
	private String registerName;      // f_name，接口中的 name
	private String realName;          // real_name
	/**
	 * Kept as the raw text received; no mapping to an enum or flag happens here.
	 */
	private String gender;            // sex
	private String header_image_url;
	private String mobile;
	private String sign;
	private String sort;              // 按真实姓名生成的拼音排序键
	private String type;              // user_type
	private String school_id;
	private String pwd;               // 关联帐号切换时使用的密码

	/**
	 * 任教学科（接口中的 subject）
	 */
	public String subject;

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

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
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

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public String getSort() {
		return sort;
	}

	public void setSort(String sort) {
		this.sort = sort;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getSchool_id() {
		return school_id;
	}

	public void setSchool_id(String school_id) {
		this.school_id = school_id;
	}

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}
}
