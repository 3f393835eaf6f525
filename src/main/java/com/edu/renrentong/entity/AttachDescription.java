/*
 * Describes one attachment by a type code, position, thumbnail URL, source URL and duration; the
 * picture accessors only read or write the URLs when type equals AttachType.PICTURE.
 */
package com.edu.renrentong.entity;

import android.text.TextUtils;

import java.io.Serializable;

public class AttachDescription implements Serializable {
	public String type;
	public int pos;
	public String thumb_url;
	public String source_url;
	public String duration;

	public class AttachType {
		public static final String PICTURE = "1001";
		public static final String AUDIO = "1002";
		public static final String OTHER = "1003";
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	/**
	 * Returns an empty string instead of thumb_url for any type other than PICTURE, a null type
	 * included.
	 */
	public String getThumbImgUrl() {
		String thumb_img_url = "";
		if (AttachType.PICTURE.equals(type)) {
			thumb_img_url = thumb_url;
		}
		return thumb_img_url;
	}

	public boolean isPic() {
		return AttachType.PICTURE.equals(type);
	}

	

	/**
	 * Unlike the picture setters, this writes source_url without checking type.
	 */
	public void setAudioImgUrl(String audio_url) {
		this.source_url = audio_url;
	}

	public void setThumbImgUrl(String thumb_img_url) {
		// For any non-picture type the call is silently ignored, so type must be set before
		// calling.
		if (AttachType.PICTURE.equals(type)) {
			thumb_url = thumb_img_url;
		}
	}

	public void setSourseImgUrl(String sourse_img_url) {
		if (AttachType.PICTURE.equals(type)) {
			source_url = sourse_img_url;
		}
	}

	public String getSourseImgUrl() {
		String sourse_img_url = "";
		if (AttachType.PICTURE.equals(type)) {
			sourse_img_url = source_url;
		}
		return sourse_img_url;
	}
	
	/**
	 * True only when source_url is non-empty and starts with "/cache"; a null or empty source_url
	 * gives false.
	 */
	public boolean isNetFile() {
		if
		(!TextUtils.isEmpty(source_url) && source_url.startsWith("/cache")) {
			return true;
		}
		else {
			return false;
		}
	}
}
