/*
 * Holds a single sign-on login result (the ut token, a cookie built from it, head photo, creation
 * time and classes) and judges from the creation time whether it has expired.
 */
package com.edu.renrentong.entity;

import java.util.Calendar;
import java.util.List;

public class SSOAuthInfo {
	private String cookie ;
	
	public String headPhoto;

	public long createdTime;

	public List<SSOClassInfo> schoolClasses ;
	
	private String ut;

	public String getCookie() {
		return cookie;
	}
	
	/**
	 * Takes the bare token: cookie becomes "ut=" plus the token, and ut keeps the token unchanged.
	 */
	public void setCookie(String ut) {
		this.cookie = "ut=" + ut;
		this.setUt(ut);
	}
	
	public String getUt(){
		return this.ut;
	}
	
	public boolean isExpired(){
		Calendar nowCalendar = Calendar.getInstance();
		Calendar prevCalendar = Calendar.getInstance();
		prevCalendar.setTimeInMillis(this.createdTime);
		// Expiry falls at midnight starting the second day after creation. Created Monday 15:00,
		// it counts as expired once now passes Wednesday 00:00.
		prevCalendar.add(Calendar.DATE, 2);
		//和指定时间判断
		prevCalendar.set(Calendar.AM_PM, Calendar.AM);
		prevCalendar.set(Calendar.HOUR, 0);
		prevCalendar.set(Calendar.MINUTE, 0);
		prevCalendar.set(Calendar.SECOND, 0);
		
		boolean isExpired = nowCalendar.after(prevCalendar);
		long nowTime = nowCalendar.getTimeInMillis();
		long preTime = prevCalendar.getTimeInMillis();
		
		return isExpired;
	}

	public void setUt(String ut) {
		this.ut = ut;
	}

}
