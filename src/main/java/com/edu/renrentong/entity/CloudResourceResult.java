/*
 * Paged result of a cloud-resource list query: a message, the total count, the current page, the
 * number of pages and the entities on this page. There are only getters and setters.
 */
package com.edu.renrentong.entity;

import java.util.List;

/**
 * 云资源列表结果：{"message","total","page","totalPage","data":[CloudResourceEntity]}
 */
public class CloudResourceResult {

	private String message;
	private int total;
	private int page;
	private int totalPage;
	/**
	 * Null until set, so callers must check it before iterating.
	 */
	private List<CloudResourceEntity> data;

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public int getTotalPage() {
		return totalPage;
	}

	public void setTotalPage(int totalPage) {
		this.totalPage = totalPage;
	}

	public List<CloudResourceEntity> getData() {
		return data;
	}

	public void setData(List<CloudResourceEntity> data) {
		this.data = data;
	}
}
