/*
 * Describes one app grid entry: a title and an icon resource id set at construction, plus an
 * optional type, description and new-flag that can also be changed later.
 */
package com.edu.renrentong.entity;

public class AppItem {
	public AppItem(String mTitle, int mIconId) {
		this.mTitle = mTitle;
		this.mIconId = mIconId;
	}

	private String mTitle;
	private int mIconId;
	
	/**
	 * Left at 0 when the two-argument constructor is used.
	 */
	private int mtype;
	
	public AppItem(String mTitle, int mIconId,int type) {
		this.mTitle = mTitle;
		this.mIconId = mIconId;
		this.mtype = type;
	}
	public AppItem(String mTitle, int mIconId,int type,String des) {
		this.mTitle = mTitle;
		this.mIconId = mIconId;
		this.mtype = type;
		this.mDes = des;
	}

	public String getTitle() {
		return mTitle;
	}

	public int getIcon() {
		return mIconId;
	}
	
	public int getType(){
		return mtype;
	}
	
	public void setType(int type){
		this.mtype = type;
	}
	
	/**
	 * False until setIsNew is called.
	 */
	private boolean mIsNew = false;
	
	public void setIsNew(boolean newflag){
		this.mIsNew = newflag;
	}
	
	public boolean getIsNew(){
		return mIsNew;
	}
	
	/**
	 * Null unless the four-argument constructor or setDes supplies it.
	 */
	private String mDes;

	public String getDes() {
		return mDes;
	}

	public void setDes(String mDes) {
		this.mDes = mDes;
	}
	
	
}
