/*
 * Plain holder for an album's detail response: name, description and cover, with the pictures
 * grouped by upload time. Only the single-picture type implements Parcelable, so a picture can be
 * passed between Android components while the album and its time groups cannot.
 */
package com.edu.renrentong.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * 相册详情（接口 JSON 由 Gson 直接读入）：
 * {"albumName","albumDescription","albumCover","timeList":[{"uploadTime","pictureList":[
 * {"pictureId","pictureAddress","pictureDescription"}]}]}
 */
public class AblumInfo {

	public String albumName;
	public String albumDescription;
	public String albumCover;
	public ArrayList<TimeListBean> timeList;

	/**
	 * 同一上传时间的一组照片
	 */
	public static class TimeListBean {

		public String uploadTime;
		public ArrayList<PictureListBean> pictureList;

		/**
		 * 一张照片
		 */
		public static class PictureListBean implements Parcelable {

			public int pictureId;
			public String pictureAddress;
			public String pictureDescription;

			public PictureListBean() {
			}

			/**
			 * Fields must be read in the same order writeToParcel writes them: the int id, then
			 * the address, then the description. Swapping two lines would shift every value.
			 */
			protected PictureListBean(Parcel in) {
				pictureId = in.readInt();
				pictureAddress = in.readString();
				pictureDescription = in.readString();
			}

			@Override
			public void writeToParcel(Parcel dest, int flags) {
				dest.writeInt(pictureId);
				dest.writeString(pictureAddress);
				dest.writeString(pictureDescription);
			}

			@Override
			public int describeContents() {
				// 0 means the contents hold no file descriptors.
				return 0;
			}

			/**
			 * Android looks up this static CREATOR field by name to rebuild instances from a
			 * Parcel.
			 */
			public static final Creator<PictureListBean> CREATOR = new Creator<PictureListBean>() {
				@Override
				public PictureListBean createFromParcel(Parcel in) {
					return new PictureListBean(in);
				}

				@Override
				public PictureListBean[] newArray(int size) {
					return new PictureListBean[size];
				}
			};
		}
	}
}
