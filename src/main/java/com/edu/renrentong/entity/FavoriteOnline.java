/*
 * Carries one favorited resource: who saved it (user code and name), which resource it is (id,
 * title, type, format, description, menu and school codes), and the favorite's kind and time, all
 * as strings. It can be built empty and filled through setters, or all at once through the
 * twelve-argument constructor. resType, schoolCode, shouCangType and shouCangDate have getters
 * only, so the constructor is the only way to give them values.
 */
package com.edu.renrentong.entity;

public class FavoriteOnline {

    private String id;
    private String userCode; // 用户编号
    private String userName; // 用户名
    private String desc; // 资源描述
    private String menuCode; // 菜单Id
    private String  resForm; // 视频格式
    private String resId; // 资源编号
    private String resTitle; // 资源标题
    private String resType; // 资源类型
    private String schoolCode; // 学校ID
    private String shouCangType; // 收藏类型
    private String shouCangDate; // 收藏时间

    /**
     * Every parameter is a String, so the compiler cannot catch two swapped arguments; callers
     * must keep this exact order. Values are stored without checks, nulls included.
     */
    public FavoriteOnline(String id, String userCode, String userName,
                          String desc, String menuCode, String resForm, String resId,
                          String resTitle, String resType, String schoolCode,
                          String shouCangType, String shouCangDate) {
        super();
        this.id = id;
        this.userCode = userCode;
        this.userName = userName;
        this.desc = desc;
        this.menuCode = menuCode;
        this.resForm = resForm;
        this.resId = resId;
        this.resTitle = resTitle;
        this.resType = resType;
        this.schoolCode = schoolCode;
        this.shouCangType = shouCangType;
        this.shouCangDate = shouCangDate;
    }

    /**
     * Leaves every field null; the four getter-only fields then stay null for the object's
     * lifetime.
     */
    public FavoriteOnline() {
        super();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserCode() {
        return userCode;
    }

    public void setUserCode(String usercode) {
        this.userCode = usercode;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String username) {
        this.userName = username;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getMenuCode() {
        return menuCode;
    }

    public void setMenuCode(String menuCode) {
        this.menuCode = menuCode;
    }

    public String getResForm() {
        return resForm;
    }

    public void setResForm(String format) {
        this.resForm = format;
    }

    public String getResId() {
        return resId;
    }

    public void setResId(String resId) {
        this.resId = resId;
    }

    public String getResTitle() {
        return resTitle;
    }

    public void setResTitle(String title) {
        this.resTitle = title;
    }

    public String getResType() {
        return resType;
    }
	
	public String getSchoolCode() {
		return schoolCode;
	}
	
	public String getShouCangType() {
		return shouCangType;
	}
	
	public String getShouCangDate() {
		return shouCangDate;
	}
}
