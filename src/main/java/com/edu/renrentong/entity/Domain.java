/*
 * Holds one area's code, name and id together with the base addresses of the many systems that
 * area uses, all as strings with plain getters and setters. Being Serializable, it can be stored
 * or passed on as a whole. hasNull walks every declared field by reflection and reports whether
 * any is null or an empty string, so a caller can tell whether the area record is fully filled in
 * before using its addresses.
 */
package com.edu.renrentong.entity;

import java.io.Serializable;
import java.lang.reflect.Field;

public class Domain implements Serializable {

    /**
     * Fixing the serial version at 1 keeps serialized forms readable while the field set stays
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    private String areaCode;
    private String areaName;
    private String api_url;         //云门户系统 地址
    private String lp_url;          //xxt系统地址
    private String sso_url;         //sso单点登录系统地址
    private String pls_url;         //微课地址
    private String tms_url;         //排课地址
    private String areaId;
    private String bss_url;         //备课系统(课备通)
    private String hdxx_url;        //学科网
    private String lcs_url;         //课堂
    private String tqms_url;        //题库
    private String eng_url;         //工程
    private String gl_url;          //管理
    private String pat_url;         //班牌
    private String cms_url;         //直播课课程

    public String getHdxx_url() {
        return hdxx_url;
    }

    public void setHdxx_url(String hdxx_url) {
        this.hdxx_url = hdxx_url;
    }

    public String getLcs_url() {
        return lcs_url;
    }

    public void setLcs_url(String lcs_url) {
        this.lcs_url = lcs_url;
    }

    public String getTqms_url() {
        return tqms_url;
    }

    public void setTqms_url(String tqms_url) {
        this.tqms_url = tqms_url;
    }

    public String getEng_url() {
        return eng_url;
    }

    public void setEng_url(String eng_url) {
        this.eng_url = eng_url;
    }

    public String getGl_url() {
        return gl_url;
    }

    public void setGl_url(String gl_url) {
        this.gl_url = gl_url;
    }

    public String getPat_url() {
        return pat_url;
    }

    public void setPat_url(String pat_url) {
        this.pat_url = pat_url;
    }
    public String getCms_url() {
        return cms_url;
    }

    public void setCms_url(String cms_url) {
        this.cms_url = cms_url;
    }

    public String getAreaCode() {
        return areaCode;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    public String getAreaName() {
        return areaName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }
    public String getApi_url() {
        return api_url;
    }

    public void setApi_url(String api_url) {
        this.api_url = api_url;
    }
    public String getLp_url() {
        return lp_url;
    }

    public void setLp_url(String lp_url) {
        this.lp_url = lp_url;
    }
    public String getSso_url() {
        return sso_url;
    }

    public void setSso_url(String sso_url) {
        this.sso_url = sso_url;
    }
    public String getPls_url() {
        return pls_url;
    }

    public void setPls_url(String pls_url) {
        this.pls_url = pls_url;
    }
    public String getTms_url() {
        return tms_url;
    }

    public void setTms_url(String tms_url) {
        this.tms_url = tms_url;
    }
    public String getAreaId() {
        return areaId;
    }

    public void setAreaId(String areaId) {
        this.areaId = areaId;
    }

    /**
     * Gives true as soon as one field is missing, and false only when every declared field holds a
     * non-null value other than the empty string. Example: a Domain with every address set except
     * cms_url returns true.
     */
    public boolean hasNull() {
        boolean hasNull = false;
        // getDeclaredFields returns this class's own fields, private and static alike, so the
        // static serialVersionUID is checked too; it reads as a boxed 1 and never sets the flag.
        // The array's order is not specified, which does not matter since any hit returns true.
        Field[] fields = this.getClass().getDeclaredFields();
        for (Field field : fields) {
            // Without setAccessible, field.get would throw on these private fields.
            field.setAccessible(true);
            try {
                Object object = field.get(this);
                // Only an exactly empty string counts; a value of spaces passes as filled.
                if (object == null || object.equals("")) {
                    hasNull = true;
                    return hasNull;
                }
            } catch (Exception e) {
                // A field that cannot be read is printed and skipped, so the loop goes on and that
                // field counts as present.
                e.printStackTrace();
            }
        }
        return hasNull;
    }

    public String getBss_url() {
        return bss_url;
    }

    public void setBss_url(String bss_url) {
        this.bss_url = bss_url;
    }

}
