/*
 * Measures a file, or a directory by recursively summing its files, and renders the byte count
 * with two decimals in B, KB, MB or GB.
 */
package com.edu.renrentong.util;

import java.io.File;
import java.text.DecimalFormat;

/**
 * 文件或文件夹大小
 */
public class FileSizeUtil {

	/**
	 * 文件或文件夹（含全部子文件）的大小，自动换成 B、KB、MB、GB 文字
	 */
	public static String getAutoFileOrFilesSize(String filePath) {
		long size = 0;
		if (filePath != null) {
			size = getSize(new File(filePath));
		}
		// A null path gives "0B".
		return FormetFileSize(size);
	}

	/**
	 * 字节数换成文字：0 为 "0B"，其余保留两位小数
	 */
	public static String FormetFileSize(long size) {
		DecimalFormat df = new DecimalFormat("#0.00");
		if (size == 0) {
			return "0B";
		}
		// Thresholds are powers of 1024: 500 gives "500.00B" and 1536 gives "1.50KB".
		if (size < 1024) {
			return df.format((double) size) + "B";
		} else if (size < 1048576) {
			return df.format((double) size / 1024) + "KB";
		} else if (size < 1073741824) {
			return df.format((double) size / 1048576) + "MB";
		}
		return df.format((double) size / 1073741824) + "GB";
	}

	private static long getSize(File file) {
		if (!file.exists()) {
			return 0;
		}
		if (file.isFile()) {
			return file.length();
		}
		long size = 0;
		// listFiles returns null for an unreadable directory or an I/O error; such a directory
		// adds 0.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				size += getSize(child);
			}
		}
		return size;
	}
}
