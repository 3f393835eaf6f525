/*
 * Collects ICircle items for paging and keeps an end flag; the items' submit ids can be read as a
 * comma-joined string or as a list. addOldData appends a fetched page, and update calls
 * updateStatus on each item in order.
 */
package com.edu.renrentong.entity;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class CircleListWapper<T extends ICircle>{

	public boolean isEnd;
	
	public List<T> items = new ArrayList<T>();
	
	public CircleListWapper(){
		
	}
	
	/**
	 * 检查是否结束
	 */
	
	public boolean checkEnd(){
		// True when items is null or empty, so an empty page marks the end.
		return !hasContent();
	}
	
	public boolean hasContent(){
		return items != null && !items.isEmpty();
	}
	
	/**
	 * Skips items whose submit id is null or empty: for ids a, empty and b the builder holds a,b,
	 * with a trailing comma that is then cut to give a,b. An exception in the loop is printed and
	 * "" is returned.
	 */
	public String getIdStr(){
		
		 String idList = "";
		try {
			if (items != null) {

				StringBuilder stringBuilder = new StringBuilder();

				for (T iCircle : items) {

					String iCircleId = iCircle.getSubmitId();
					
					if(!TextUtils.isEmpty(iCircleId)){
						stringBuilder.append(iCircleId).append(",");
					}
				}

				idList = stringBuilder.toString();

				if (!TextUtils.isEmpty(idList) && idList.lastIndexOf(",") != -1) {

					idList = idList.substring(0, idList.length() - 1);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return idList;
	}
	
	/**
	 * Applies the same filtering as getIdStr but returns a list, empty when no id qualifies; an
	 * exception keeps the ids gathered before it.
	 */
	public List<String> getIdList(){
		 
		 List<String> idList = new ArrayList<String>();
		 
		try {
			if (items != null) {

				new StringBuilder();

				for (T iCircle : items) {

					String iCircleId = iCircle.getSubmitId();
					if(!TextUtils.isEmpty(iCircleId)){
						idList.add(iCircleId);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return idList;
	}
	
	/**
	 * A null argument is ignored, and duplicates are not checked.
	 */
	public void addOldData(List<T> paramts){
		
		if(paramts != null){
			
			items.addAll(paramts);
		}
	}

	public void update() {
		
		for (T iCircle : items) {
			
			iCircle.updateStatus();
		}
	}
}
