/*
 * Holds process-wide settings: static flags, connection constants, and one eagerly created
 * instance. That instance carries the role codes, two overridable base addresses and a user-id
 * encryption helper, and other code reaches it through getInstance(). HttpUtils.getDomain reads
 * the static isDebug flag. LogUtil copies isDebug once when that class loads, so it must be set
 * before LogUtil is first used for logging to follow it.
 */
package com.edu.renrentong.util;

import android.content.SharedPreferences;

public class Init {
    public static boolean isDebug = false;
    private static Init init = new Init();

    public static final String broadcastgroupnotify = "broadcastgroupnotify";
    public static final String DATABASE_NAME = "macyandlarry.sqlite";
    public static int DATABASE_VERSION = 1;
    public static final String SERVICEPORTFORSCHOOLNO="8080";
    public static  String SERVICEIP;
    public static final int SERVICECHANGLIANJIEPORT = 80;
    public static  String SERVICE_CHANGELIANJIE_IP;
    public static final int changLianJieNetBroadCoastNoProcessTime = 20000;
    public static final int changLianJieFuWuQiYingDaShiJian = 10000;
    /**
     * The product 1000 * 60 * 5 evaluates to 300000.
     */
    public static final int changLianJiePingShiJian = 1000 * 60 * 5;
    public static final int changLianJieCreateConnectThreadTimeOut = 15000;
    public static final int sendInfoLengthLimit = 300;
    public static final String KEY_STRING = "";
    public static final int clientType = 1;
    public static final int reSendTimeout = 500;
    public static final boolean usePowerLock = false;
    public static final String KEY_USERINFOSTRING = "YOUR_USERINFO_KEY";

    public static final int UPLOAD_PORT = 80;

    /**
     * The role codes are the strings "1" to "4", and the setters can replace these defaults on the
     * shared instance at runtime.
     */
    private String roleStudent = "1";// 学生
    private String roleParent = "2";// 家长
    private String roleTeacher = "3";// 教师
    private String roleTeacherParent = "4";// 教师家长
    // 系统是否处于初始化状态
    public static boolean isinit = false;
    private SharedPreferences prefs;
    public static Init getInstance() {
        return init;
    }

    public static boolean isPopUpdateversionWindow = true;// 是否弹出版本更新窗口

    public String getRoleStudent() {
        return roleStudent;
    }

    public void setRoleStudent(String roleStudent) {
        this.roleStudent = roleStudent;
    }

    public String getRoleParent() {
        return roleParent;
    }

    public void setRoleParent(String roleParent) {
        this.roleParent = roleParent;
    }

    public String getRoleTeacher() {
        return roleTeacher;
    }

    public void setRoleTeacher(String roleTeacher) {
        this.roleTeacher = roleTeacher;
    }

    public String JIEKOU_BASE_URL;
    // 接口基地址
    public String getJIEKOU_BASE_URL() {
        // An explicitly set instance address wins. While it is null the static SERVICEIP is used,
        // and that also stays null until something assigns it.
        String retUrl = JIEKOU_BASE_URL != null ? JIEKOU_BASE_URL : SERVICEIP;
        return retUrl;

    }

    public void setJIEKOU_BASE_URL(String jIEKOU_BASE_URL) {
        this.JIEKOU_BASE_URL = jIEKOU_BASE_URL;
    }

    // 长联接服务器
    public String CHANGLIANGJIE_BASE_URL;
    // 长联接基地址
    public String getCHANGLIANGJIE_BASE_URL() {
        // Applies the same fallback to the long-connection address through
        // SERVICE_CHANGELIANJIE_IP.
        return CHANGLIANGJIE_BASE_URL != null ? CHANGLIANGJIE_BASE_URL : SERVICE_CHANGELIANJIE_IP;
    }

    public void setCHANGLIANGJIE_BASE_URL(String cHANGLIANGJIE_BASE_URL) {
        this.CHANGLIANGJIE_BASE_URL = cHANGLIANGJIE_BASE_URL;
    }

    /**
     * Configures Des3Util with a fixed key string, setIsEncrypt(1) and the user id as message,
     * then returns the output of Vcom3DESChiper. Any exception yields an empty string instead of
     * being thrown.
     */
    public String desUserId(String userId) {
        Des3Util vcom3DES = null;
        String reinfo = "";
        try {
            vcom3DES = new Des3Util();
            vcom3DES.setKeyStr("YOUR_3DES_KEY_HERE");
            vcom3DES.setIsEncrypt(1);
            vcom3DES.setMessage(userId);
            reinfo = vcom3DES.Vcom3DESChiper();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return reinfo;
    }

    public String getRoleTeacherParent() {
        return roleTeacherParent;
    }

    public void setRoleTeacherParent(String roleTeacherParent) {
        this.roleTeacherParent = roleTeacherParent;
    }


}
