/*
 * Reads the device's image media store and groups the rows by bucket. Every query goes through
 * query(), which sorts newest first, and each reader walks the cursor once and closes it.
 * getAlbums returns one summary per bucket. getNewestPhotos returns a "recent photos" summary
 * whose bucket id is null. getFolder then fills in the image list for either kind of summary,
 * using the null id to choose between the capped all-images read and the per-bucket filter.
 */
package com.edu.renrentong.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 读取手机媒体库中的图片文件夹（按图片所在的 bucket 分组，最新的在前）
 */
public class AlbumTool {

	/** “最近照片”显示的张数上限 */
	public static final int NEWEST_LIMIT = 100;
	public static final String NEWEST_NAME = "最近照片";

	/**
	 * The column order fixes the cursor indexes used everywhere below: 0 is the id, 1 the file
	 * path, 2 the bucket id and 3 the bucket name. Reordering this array breaks every reader.
	 */
	private static final String[] PROJECTION = {
			MediaStore.Images.Media._ID,
			MediaStore.Images.Media.DATA,
			MediaStore.Images.Media.BUCKET_ID,
			MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
	/**
	 * All three readers rely on newest-first rows: getAlbums for its covers and folder order,
	 * getNewestPhotos and getFolder for their 100-image cut.
	 */
	private static final String ORDER = MediaStore.Images.Media.DATE_MODIFIED + " DESC";

	private final ContentResolver resolver;

	public AlbumTool(Context context) {
		resolver = context.getContentResolver();
	}

	/**
	 * 全部图片文件夹：名称、张数和最新一张图片（不含图片列表）；按各文件夹最新图片的时间排序
	 */
	public ArrayList<ImageFolder> getAlbums(Context context) {
		// The LinkedHashMap keeps insertion order. Because rows arrive newest first, folders come
		// out ordered by their newest image, and the first row seen for a bucket becomes its
		// cover.
		Map<String, ImageFolder> folders = new LinkedHashMap<String, ImageFolder>();
		Cursor c = query(null, null);
		if (c != null) {
			try {
				while (c.moveToNext()) {
					String path = c.getString(1);
					String bucketId = c.getString(2);
					// Rows without a path or a bucket id are skipped and not counted.
					if (path == null || bucketId == null) {
						continue;
					}
					ImageFolder folder = folders.get(bucketId);
					if (folder == null) {
						folder = new ImageFolder();
						folder.setBucketId(bucketId);
						String name = c.getString(3);
						// When the bucket has no display name, the bucket id is shown instead.
						folder.setDir(name != null ? name : bucketId);
						folder.setFirstImagePath(path);
						folders.put(bucketId, folder);
					}
					folder.setCount(folder.getCount() + 1);
				}
			} finally {
				c.close();
			}
		}
		return new ArrayList<ImageFolder>(folders.values());
	}

	/**
	 * “最近照片”：全部图片中最新的至多 100 张（只有名称、张数和封面，图片列表由 getFolder 读取）
	 */
	public ImageFolder getNewestPhotos(Context context) {
		ImageFolder folder = new ImageFolder();
		folder.setBucketId(null);
		folder.setDir(NEWEST_NAME);
		Cursor c = query(null, null);
		if (c != null) {
			try {
				int n = 0;
				// n is tested before moveToNext, so the cursor stops at the 100th usable row. Rows
				// with a null path are skipped without counting.
				while (n < NEWEST_LIMIT && c.moveToNext()) {
					if (c.getString(1) == null) {
						continue;
					}
					if (n == 0) {
						folder.setFirstImagePath(c.getString(1));
					}
					n++;
				}
				folder.setCount(n);
			} finally {
				c.close();
			}
		}
		return folder;
	}

	/**
	 * 读出文件夹中的图片（最新的在前），返回一个带图片列表的新 ImageFolder
	 */
	public ImageFolder getFolder(Context context, ImageFolder folder) {
		ImageFolder ret = new ImageFolder();
		ret.setBucketId(folder.getBucketId());
		ret.setDir(folder.getDir());
		ArrayList<ImageFolder.ImageInfo> list = new ArrayList<ImageFolder.ImageInfo>();
		// A null bucket id means "recent photos". That reads every image, capped at NEWEST_LIMIT;
		// any other id filters on BUCKET_ID with no cap.
		boolean newest = folder.getBucketId() == null;
		Cursor c = newest ? query(null, null)
				: query(MediaStore.Images.Media.BUCKET_ID + "=?", new String[]{folder.getBucketId()});
		if (c != null) {
			try {
				while ((!newest || list.size() < NEWEST_LIMIT) && c.moveToNext()) {
					String path = c.getString(1);
					if (path == null) {
						continue;
					}
					list.add(new ImageFolder.ImageInfo(c.getString(0), path));
				}
			} finally {
				c.close();
			}
		}
		ret.setDatas(list);
		ret.setCount(list.size());
		// If nothing was read, because the folder is empty or the query failed, the incoming cover
		// is kept.
		ret.setFirstImagePath(list.isEmpty() ? folder.getFirstImagePath() : list.get(0).path);
		return ret;
	}

	/**
	 * Returns null when the read permission is missing (SecurityException). ContentResolver.query
	 * may also return null, so every caller checks for null and treats it as no images.
	 */
	private Cursor query(String selection, String[] args) {
		try {
			return resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, PROJECTION,
					selection, args, ORDER);
		} catch (SecurityException e) {
			e.printStackTrace();
			return null;
		}
	}
}
