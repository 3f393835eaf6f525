/*
 * Holds the image chooser's newest-album label and photo count.
 */
package com.edu.renrentong.util;

/**
 * @Description: 图片选择器中的附加设置
 * 
 */
public class ChooserSetting {
	
	public static String newestAlbumName = "最新图片";

	public static int newestAlbumSize = 99; // 最近添加到文件中的照片数量
	
}
