/*
 * Serializable course directory entry holding public string fields such as pid, code, name and
 * ks_url, read and written directly.
 */
package com.edu.renrentong.entity;

import java.io.Serializable;

public class CourseDirectoryEntity implements Serializable{
	private static final long serialVersionUID = 1L; 	
	public String pid;
	public String code;
	public String name;
	public String feitype;	
	public String feinumber;
	public String order;
	public String view_type;
	public String allname;		
	public String isUnit;
	public String endflag;
	public String ks_url;
	public String rSubject;
	public String rGrade;
	

	
}
