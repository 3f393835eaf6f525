/*
 * Class entry from the SSO system that sorts by grade code, then class code, and counts as equal
 * when both codes match.
 */
package com.edu.renrentong.entity;

import java.io.Serializable;

/**
 * Model Class
 * 
 * SSO system class information
 */
public class SSOClassInfo implements Serializable,Comparable {

	private static final long serialVersionUID = 1L;
	public String gradeCode;  //年级代码 
	public String classId ;    //班级ID
	public String classCode;  //班级代码 
	public String className;   //班级名称
	
	public boolean isChecked; 

	/**
	 * Class codes are compared as numbers padded to four digits, so "9" sorts before "10" ("0009"
	 * < "0010"). A null or non-numeric code, or an argument that is not an SSOClassInfo, yields
	 * -1.
	 */
	@Override
	public int compareTo(Object another) {
		try{
			if(another instanceof SSOClassInfo){
				SSOClassInfo her = (SSOClassInfo)another;
				int result = this.gradeCode.compareTo(her.gradeCode);
				if(result == 0){
					String prevStr = String.format("%04d",Integer.parseInt(this.classCode));
					String nextStr = String.format("%04d",Integer.parseInt((her.classCode)));
					return prevStr.compareTo(nextStr);
				}else
					return result;
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return -1;
	}
	
	/**
	 * On a null code, the caught exception falls through to the identity comparison in
	 * Object.equals.
	 */
	@Override
	public boolean equals(Object another){
		try{
			if(another instanceof SSOClassInfo){
				SSOClassInfo her = (SSOClassInfo)another;
				return this.gradeCode.equals(her.gradeCode) & this.classCode.equals(her.classCode);
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return super.equals(another);
	}
}
