/*
 * A serializable value object for one media-store bucket or the "recent photos" set. AlbumTool
 * fills in the name, count and cover for listings and adds the image list only in getFolder.
 */
package com.edu.renrentong.util;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 手机中的一个图片文件夹（媒体库的 bucket），或“最近照片”
 */
public class ImageFolder implements Serializable {

	/** 媒体库的 bucket_id；为 null 时表示“最近照片” */
	private String bucketId;
	/** 显示的文件夹名 */
	private String dir;
	/** 第一张（最新的）图片路径，作封面 */
	private String firstImagePath;
	/** 图片数 */
	private int count;
	/** 文件夹中的图片，由 AlbumTool.getFolder 填入 */
	private ArrayList<ImageInfo> datas = new ArrayList<ImageInfo>();

	/**
	 * 一张图片：媒体库中的 id 和文件路径
	 */
	public static class ImageInfo implements Serializable {
		public String id;
		public String path;

		public ImageInfo(String id, String path) {
			this.id = id;
			this.path = path;
		}
	}

	public String getBucketId() {
		return bucketId;
	}

	public void setBucketId(String bucketId) {
		this.bucketId = bucketId;
	}

	public String getDir() {
		return dir;
	}

	public void setDir(String dir) {
		this.dir = dir;
	}

	public String getFirstImagePath() {
		return firstImagePath;
	}

	public void setFirstImagePath(String firstImagePath) {
		this.firstImagePath = firstImagePath;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public ArrayList<ImageInfo> getDatas() {
		return datas;
	}

	public void setDatas(ArrayList<ImageInfo> datas) {
		this.datas = datas;
	}
}
