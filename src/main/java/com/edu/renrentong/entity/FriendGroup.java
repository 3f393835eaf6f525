/*
 * Group record (class group, teacher group, self-built group and so on) used both for API parsing
 * and for the local group table. Besides the stored columns it carries two in-memory values: a
 * flag for groups generated locally, and the member list. Counts and flags such as membersCount
 * and teaching are strings, so callers compare or parse them themselves. Unlike Friend it is not
 * Serializable.
 */
package com.edu.renrentong.entity;

/**
 * 群组（班群、教师组、自建群……）。GroupDao 存入 t_group（g_id, g_name, creator_id,
 * members_count, header_image_url, created_at, set_name, save, sort, schoolid, gradeid, classid,
 * teacher_in_charge, yjt_group_id, teaching, group_type）。
 */
public class FriendGroup implements ApplicationEntity {

	private String groupId;           // g_id，接口中的 id
	private String groupName;         // g_name，接口中的 name
	private String creatorId;         // creator_id
	private String membersCount;      // members_count
	private String createdAt;         // created_at
	private String save;
	private String setName;           // set_name
	private String headerImageUrl;    // header_image_url
	private String userType;          // group_type：CG/GG/TG/PG…
	private String school_id;
	private String grade_id;
	private String class_id;
	private String teaching;          // "1" 为所教班级
	/**
	 * Defaults to false. It is not among the t_group columns listed above.
	 */
	private boolean virtualGroup;     // 本地生成的虚拟组（如 id 为 -2 的教师组）
	/**
	 * Null until set. Members are not among the t_group columns, so the group row alone does not
	 * hold them.
	 */
	private Group<Friend> friends;    // 组员（接口中的 members）

	/**
	 * 班主任的登录名
	 */
	public String teacher_in_charge;

	/**
	 * Written to the yjt_group_id column. Like teacher_in_charge it has no accessor and is read
	 * and written directly.
	 */
	public String yjt_group_id;

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getCreatorId() {
		return creatorId;
	}

	public void setCreatorId(String creatorId) {
		this.creatorId = creatorId;
	}

	public String getMembersCount() {
		return membersCount;
	}

	public void setMembersCount(String membersCount) {
		this.membersCount = membersCount;
	}

	public String getCreatedAt() {
		return createdAt;
	}

	public void setCreatedAt(String createdAt) {
		this.createdAt = createdAt;
	}

	public String getSave() {
		return save;
	}

	public void setSave(String save) {
		this.save = save;
	}

	public String getSetName() {
		return setName;
	}

	public void setSetName(String setName) {
		this.setName = setName;
	}

	public String getHeaderImageUrl() {
		return headerImageUrl;
	}

	public void setHeaderImageUrl(String headerImageUrl) {
		this.headerImageUrl = headerImageUrl;
	}

	public String getUserType() {
		return userType;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}

	public String getSchool_id() {
		return school_id;
	}

	public void setSchool_id(String school_id) {
		this.school_id = school_id;
	}

	public String getGrade_id() {
		return grade_id;
	}

	public void setGrade_id(String grade_id) {
		this.grade_id = grade_id;
	}

	public String getClass_id() {
		return class_id;
	}

	public void setClass_id(String class_id) {
		this.class_id = class_id;
	}

	public String getTeaching() {
		return teaching;
	}

	public void setTeaching(String teaching) {
		this.teaching = teaching;
	}

	public boolean isVirtualGroup() {
		return virtualGroup;
	}

	public void setVirtualGroup(boolean virtualGroup) {
		this.virtualGroup = virtualGroup;
	}

	public Group<Friend> getFriends() {
		return friends;
	}

	public void setFriends(Group<Friend> friends) {
		this.friends = friends;
	}
}
