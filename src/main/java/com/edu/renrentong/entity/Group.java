/*
 * A list of entries that is itself an entry: it extends ArrayList of ApplicationEntity and carries
 * paging values, friend and group sync times, and descriptive group fields such as id, name,
 * creator, head image, member count, school, grade and class. The list holds the items while the
 * fields describe the page or the group. None of the methods here read the list contents; they
 * only store and return values, with no checks or conversion.
 */
package com.edu.renrentong.entity;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Because it extends ArrayList, equals and hashCode are inherited and compare only the list
 * elements, so two groups with the same elements but different ids or names are equal.
 */
public class Group <T extends ApplicationEntity>  extends ArrayList<T> implements ApplicationEntity {
	private static final long serialVersionUID = 1L;

	/**
	 * Paging values stay strings exactly as set; nothing here parses or checks them.
	 */
	private String       current_page;
	private String       total_pages;
	
	/*
	 * F_Sync	好友最后同步时间（该时间为云同步服务器返回的时间戳）
	 * G_Sync	群组最后同步时间（该时间为云同步服务器返回的时间戳）
	 */
	
	private String       f_sync;
	private String       g_sync;

	public String getF_sync() {
		return f_sync;
	}

	public void setF_sync(String f_sync) {
		this.f_sync = f_sync;
	}

	public String getG_sync() {
		return g_sync;
	}

	public void setG_sync(String g_sync) {
		this.g_sync = g_sync;
	}

	public String getCurrent_page() {
		return current_page;
	}

	public void setCurrent_page(String current_page) {
		this.current_page = current_page;
	}

	public String getTotal_pages() {
		return total_pages;
	}

	public void setTotal_pages(String total_pages) {
		this.total_pages = total_pages;
	}

	public Group() {
        super();
    }

    /**
     * Copies the given elements; every other field starts null or false, as with the empty
     * constructor.
     */
    public Group(Collection<T> collection) {
        super(collection);
    }

    /**
     * 显示头像的地方用于判断左上角显示的标识
     */
    private String mType;

    /**
     * mType is kept apart from GROUPTYPE; setting one does not change the other.
     */
    public void setType(String type) {
    	mType = type;
    }
    public String getType() {
    	return mType;
    }
    
    /**
     * Group details, member count and creation time included, are plain strings; callers must
     * parse them for numeric or date use.
     */
    private String GROUPID;
    private String GROUPNAME;
    private String CREATEID;
    private String HEADIMAGEURL;
    private String MEMBERCOUNT;
    private String save;
    private String CREATETIME;
    private String GROUPTYPE;
    private String SCHOOLID;
    private String GRADEID;
    private String CLASSID;
    private String teaching;
    /**
     * yjt_group_id is public with no accessors, so code reads and writes it directly.
     */
    public String yjt_group_id;

    public String getGROUPID() {
        return GROUPID;
    }

    public void setGROUPID(String gROUPID) {
        GROUPID = gROUPID;
    }

    public String getGROUPNAME() {
        return GROUPNAME;
    }

    public void setGROUPNAME(String gROUPNAME) {
        GROUPNAME = gROUPNAME;
    }

    public String getCREATEID() {
        return CREATEID;
    }

    public void setCREATEID(String cREATEID) {
        CREATEID = cREATEID;
    }

    public String getHEADIMAGEURL() {
        return HEADIMAGEURL;
    }

    public void setHEADIMAGEURL(String hEADIMAGEURL) {
        HEADIMAGEURL = hEADIMAGEURL;
    }

    public String getMEMBERCOUNT() {
        return MEMBERCOUNT;
    }

    public void setMEMBERCOUNT(String mEMBERCOUNT) {
        MEMBERCOUNT = mEMBERCOUNT;
    }

    public String getSave() {
        return save;
    }

    public void setSave(String save) {
        this.save = save;
    }

    public String getCREATETIME() {
        return CREATETIME;
    }

    public void setCREATETIME(String cREATETIME) {
        CREATETIME = cREATETIME;
    }

    public String getGROUPTYPE() {
        return GROUPTYPE;
    }

    public void setGROUPTYPE(String gROUPTYPE) {
        GROUPTYPE = gROUPTYPE;
    }

    public String getSCHOOLID() {
        return SCHOOLID;
    }

    public void setSCHOOLID(String sCHOOLID) {
        SCHOOLID = sCHOOLID;
    }

    public String getGRADEID() {
        return GRADEID;
    }

    public void setGRADEID(String gRADEID) {
        GRADEID = gRADEID;
    }

    public String getCLASSID() {
        return CLASSID;
    }

    public void setCLASSID(String cLASSID) {
        CLASSID = cLASSID;
    }

    private String public_message_sync_at;

    public String getPublic_message_sync_at() {
        return public_message_sync_at;
    }

    public void setPublic_message_sync_at(String public_message_sync_at) {
        this.public_message_sync_at = public_message_sync_at;
    }
    private boolean createTeacherGroupForClass; //是否展示创建老师班级讨论组

    public boolean isCreateTeacherGroupForClass() {
        return createTeacherGroupForClass;
    }

    public void setCreateTeacherGroupForClass(boolean createTeacherGroupForClass) {
        this.createTeacherGroupForClass = createTeacherGroupForClass;
    }

	/**
	 * isVirtualGroup is declared below its accessors, which Java allows; it starts false.
	 */
	public boolean isVirtualGroup() {
		return isVirtualGroup;
	}

	public void setVirtualGroup(boolean isVirtualGroup) {
		this.isVirtualGroup = isVirtualGroup;
	}
    /**
	 * 判断是否是虚拟的，虚拟分组不用同步时间跟人数
	 */
	private boolean isVirtualGroup;

	public String getTeaching() {
		return teaching;
	}

	public void setTeaching(String teaching) {
		this.teaching = teaching;
	}
}
