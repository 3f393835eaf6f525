/*
 * Holds a course version query result: an error string, an integer result, the list of
 * CourseVersionEntity items, a seted flag and a current index, all reached through plain getters
 * and setters.
 */
package com.edu.renrentong.entity;

import java.util.List;

public class CourseVersionResult {
	private String error;
	private int result;
	private List<CourseVersionEntity> items;
	private String seted;//1代表已经设置 null或0未设置
	/**
	 * Defaults to 0 until setCurIndex is called; nothing here checks it against the size of items.
	 */
	private int curIndex;	
	
	public String getError() {
		return error;
	}
	public void setError(String error) {
		this.error = error;
	}
	public int getResult() {
		return result;
	}
	public void setResult(int result) {
		this.result = result;
	}
	public List<CourseVersionEntity> getItems() {
		return items;
	}
	public void setItems(List<CourseVersionEntity> items) {
		this.items = items;
	}
	public String getSeted() {
		return seted;
	}
	public void setSeted(String seted) {
		this.seted = seted;
	}
	public int getCurIndex() {
		return curIndex;
	}
	public void setCurIndex(int curIndex) {
		this.curIndex = curIndex;
	}
	
}
