/*
 * Describes one app version with intro, release and download links. The intro and release getters
 * append a page name chosen by the current user's role: teacher.html for a teacher, and
 * parents.html otherwise, including when no user is known.
 */
package com.edu.renrentong.entity;

import com.edu.renrentong.RRTApplication;
import com.edu.renrentong.util.ProcessUtil;

import java.io.Serializable;

public class UxinVersion  implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * version_id : int类型
	 * version_no : string类型
	 * intro_url : string类型
	 * release_url : string类型
	 * download_url :string类型
	 */
	private int version_id;
	private String version_no;
	private String intro_url;
	private String release_url;
	private String download_url;
	
	public boolean hasNewVersion;

	/**
	 * Looked up once when the object is created, so a later change of user is not reflected in the
	 * links.
	 */
	private User user = ProcessUtil.getUser(RRTApplication.getContext());

	public String getVersion_no() {
		return version_no;
	}

	public void setVersion_no(String version_no) {
		this.version_no = version_no;
	}

	public String getIntro_Url() {
		String url;
		if(user != null && user.isTeacher()){
			// The page name is appended with no separator, so the stored base must already end
			// where the page name begins.
			url = this.intro_url + "teacher.html";
		}else{
			url = this.intro_url + "parents.html";
		}

		return url;
	}

	public void setIntro_Url(String intro_url) {
		this.intro_url = intro_url;
	}

	public String getRelease_url() {
		String url;
		// Same role rule as the intro link.
		if(user != null && user.isTeacher()){
			url = this.release_url + "teacher.html";
		}else{
			url = this.release_url + "parents.html";
		}
		return url;
	}

	public void setRelease_url(String release_url) {
		this.release_url = release_url;
	}

	public String getDownload_url() {
		return download_url;
	}

	public void setDownload_url(String download_url) {
		this.download_url = download_url;
	}

	public int getVersion_id() {
		return version_id;
	}

	public void setVersion_id(int version_id) {
		this.version_id = version_id;
	}
	
}
