/*
 * Reads and writes per-user values in preferences: a template version, the last used student
 * record and the stored SSO authentication record. Each key is the current user's id plus a fixed
 * suffix. The user is looked up through ProcessUtil.getUser on every call, so switching users
 * switches the data seen. Records are stored as JSON, and clearing one writes an empty string,
 * which the getters treat as absent.
 */
package com.edu.renrentong.util;

import android.content.Context;
import android.text.TextUtils;

import com.edu.renrentong.RRTApplication;
import com.edu.renrentong.entity.SSOAuthInfo;
import com.edu.renrentong.entity.StudentInfo;
import com.valrivel.common.utils.GsonUtil;

public class CacheManager {
	/**
	 * Application context captured when the class is loaded and used by every method.
	 */
	private static Context mcontext = RRTApplication.getContext();;
	
    /**
     * 获取缓存的模板版本
     * @return 模板版本
     */
	public static int getTplVersion() {
		return PreferencesUtils.getInt(mcontext, ProcessUtil.getUser(mcontext).getUserId() + "tpl_version");
	}
	
	/**
	 * 设置模板版本
	 * @param tplVersion 模板版本
	 */
	public static void setTplVersion(int tplVersion) {
		PreferencesUtils.putInt(mcontext, ProcessUtil.getUser(mcontext).getUserId() + "tpl_version", tplVersion);
	}
	
	/**
	 * 获取学生学号
	 * @return
	 */
	public static String getStuNum() {
	    
	    // Any exception while loading is printed and becomes null, the same result as when no
	    // student is stored.
	    try {
	        StudentInfo stuInfo = getStuInfo();
	        if (stuInfo != null) {
	             return stuInfo.studentNo;
	        }
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	    
	    return null;
	}
	
	/**
	 * 获取learncode 的年级信息
	 * @return
	 */
    public static String getGradeCode() {
        try {
             StudentInfo stuInfo = getStuInfo();
             if (stuInfo != null) {
                  return stuInfo.gradeCode;
             }
        } catch (Exception e) {
             e.printStackTrace();
        }
        
        return null;
	}
	
	public static StudentInfo getStuInfo() {
	    
	    try {
	         String stuInfo = PreferencesUtils.getString(mcontext, ProcessUtil.getUser(mcontext).getUserId() + "student_info");
	         if (!TextUtils.isEmpty(stuInfo)) {
	              StudentInfo stuInfos = GsonUtil.fromJson(stuInfo, StudentInfo.class);
	             
	              return stuInfos;
	         }
	    } catch (Exception e) {
	         e.printStackTrace();
	    }
	    
	    return null;
	}
	
	/**
	 * 缓存最近一次使用的学生
	 * @param stuInfo
	 */
	public static void setStuInfo(StudentInfo stuInfo) {
	    
	    // Before saving, the first student number and the first study-stage code become studentNo
	    // and studentCode, so both lists must hold at least one entry.
	    stuInfo.studentNo = stuInfo.getStudentNumbers().get(0);
	    stuInfo.studentCode = stuInfo.getStudyStageCode().get(0) ;

		PreferencesUtils.putString(mcontext, ProcessUtil.getUser(mcontext).getUserId() + "student_info", GsonUtil.toJson(stuInfo));
	}


    public static void clearStuInfo() {

        PreferencesUtils.putString(mcontext, ProcessUtil.getUser(mcontext).getUserId() + "student_info", "");
    }
	/**
	 * 获取webAuthenticate接口返回的SSOAuthInfo对象
	 * @return
	 */
	public static SSOAuthInfo getAuthorInfo() {

	     try {
			 String authorInfo = PreferencesUtils.getString(mcontext, ProcessUtil.getUser(mcontext).getUserId() + "web_authenticate");
			 if (!TextUtils.isEmpty(authorInfo)) {
				 SSOAuthInfo authority = GsonUtil.fromJson(authorInfo, SSOAuthInfo.class);
				 // An expired record is treated like a missing one and null is returned, although
				 // the record stays in preferences.
				 if(authority!=null && !authority.isExpired()) {//如果没有过期
					 return authority;
				 }
			 }
	     } catch (Exception e) {
	          e.printStackTrace();
	     }
	     
	     return null;
	}
	
	
	/**
	 * 把SSOAuthInfo对象存放到本地
	 */
	public static void setAuthorInfo(SSOAuthInfo authorInfo) {
	     // Stamps the current time onto the passed record itself before it is written.
	     authorInfo.createdTime = System.currentTimeMillis();
		 PreferencesUtils.putString(mcontext, ProcessUtil.getUser(mcontext).getUserId() + "web_authenticate", GsonUtil.toJson(authorInfo));
	}

	public static void clearAuthorInfo(){
		PreferencesUtils.putString(mcontext,ProcessUtil.getUser(mcontext).getUserId() + "web_authenticate", "");
	}
}
