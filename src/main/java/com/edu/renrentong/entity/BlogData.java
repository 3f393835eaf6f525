/*
 * Holds one user's blog list: the user id and name plus BlogBean entries, each a post summary with
 * value-based equals and hashCode, so beans with the same field values count as equal in lists and
 * hash sets.
 */
package com.edu.renrentong.entity;

import java.util.List;

/**
 * 博客列表数据
 * @Title: BlogData.java 
 * @Package com.edu.renrentong.entity 
 */
public class BlogData {

	private int userId;
	private String userName;
	/**
	 * Null until setBlogAll is called, and the getter returns this same list reference.
	 */
	private List<BlogBean> blogAll;
	
	public int getUserId() {
		return userId;
	}
	
	public void setUserId(int userId) {
		this.userId = userId;
	}
	
	public String getUserName() {
		return userName;
	}
	
	public void setUserName(String userName) {
		this.userName = userName;
	}
	
	public List<BlogBean> getBlogAll() {
		return blogAll;
	}
	
	public void setBlogAll(List<BlogBean> blogAll) {
		this.blogAll = blogAll;
	}

	public static class BlogBean {

		private String postdate;
		private int username;
		private int imageList;
		private String subject;
		private int blogid;
		private int viewNum;

		/**
		 * Equal only when the other object has exactly the BlogBean class, so subclasses never
		 * match, and all six fields match; postdate and subject are compared null-safely, two
		 * nulls counting as equal.
		 */
		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (o == null || getClass() != o.getClass()) return false;

			BlogBean blogBean = (BlogBean) o;

			if (username != blogBean.username) return false;
			if (imageList != blogBean.imageList) return false;
			if (blogid != blogBean.blogid) return false;
			if (viewNum != blogBean.viewNum) return false;
			if (postdate != null ? !postdate.equals(blogBean.postdate) : blogBean.postdate != null)
				return false;
			// Last of the six checks: subject must be equal, or null on both sides.
			return !(subject != null ? !subject.equals(blogBean.subject) : blogBean.subject != null);

		}

		/**
		 * Combines the same six fields that equals compares, so equal beans always hash alike;
		 * each step multiplies the running result by 31 and adds the next field, and a null string
		 * adds 0.
		 */
		@Override
		public int hashCode() {
			// Worked case: with every int 0 and both strings null, each step computes 31 * 0 + 0
			// and the hash stays 0.
			int result = postdate != null ? postdate.hashCode() : 0;
			result = 31 * result + username;
			result = 31 * result + imageList;
			result = 31 * result + (subject != null ? subject.hashCode() : 0);
			result = 31 * result + blogid;
			result = 31 * result + viewNum;
			return result;
		}

		public String getPostdate() {
			return postdate;
		}
		
		public void setPostdate(String postdate) {
			this.postdate = postdate;
		}
		
		public int getUsername() {
			return username;
		}
		
		public void setUsername(int username) {
			this.username = username;
		}
		
		public int getImageList() {
			return imageList;
		}
		
		public void setImageList(int imageList) {
			this.imageList = imageList;
		}
		
		public String getSubject() {
			return subject;
		}
		
		public void setSubject(String subject) {
			this.subject = subject;
		}
		
		public int getBlogid() {
			return blogid;
		}
		
		public void setBlogid(int blogid) {
			this.blogid = blogid;
		}
		
		public int getViewNum() {
			return viewNum;
		}
		
		public void setViewNum(int viewNum) {
			this.viewNum = viewNum;
		}
	}
}
