/*
 * Maps download URLs and relative directories to files under the storage root and handles common
 * file chores. createFile is the single point that prefixes Constants.CACHE_DIR and creates
 * missing directories. The URL-based helpers all derive the file name with getFileNameByUrl, so a
 * path that was checked matches the file that was created. Deletion walks directories depth first.
 */
package com.edu.renrentong.util;

import android.content.Context;
import android.os.Environment;

import com.edu.renrentong.config.Constants;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * 文件工具。缓存文件都放在存储根目录（Constants.CACHE_DIR）下的 /rrtong/ 中：
 * 下载的资源在 Constants.RES_CACHE_PATH，以网址的文件名保存。
 */
public class FileUtil {

	/**
	 * 外部存储是否可用
	 */
	public static boolean checkSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * 外部存储的可用空间，单位 KB
	 */
	public static long getFreeDiskSpace() {
		File root = new File(Constants.CACHE_DIR);
		// getUsableSpace is in bytes, and dividing by 1024 gives KB. It is 0 when the path does
		// not exist.
		return root.getUsableSpace() / 1024;
	}

	/**
	 * 在存储根目录下的 dir（如 "/rrtong/images/origina/"）中准备文件 fileName：建好目录，返回文件（不创建文件本身）
	 */
	public static File createFile(String dir, String fileName) {
		File folder = new File(Constants.CACHE_DIR + dir);
		if (!folder.exists()) {
			// Only the directories are made. The file itself is not created, so callers open their
			// own streams on it.
			folder.mkdirs();
		}
		return new File(folder, fileName);
	}

	/**
	 * 资源缓存目录中名为 fileName 的文件
	 */
	public static File createFileByName(String fileName) {
		return createFile(Constants.RES_CACHE_PATH, fileName);
	}

	/**
	 * 资源缓存目录中对应网址的文件（文件名取网址最后一段并解码）
	 */
	public static File createFileByUrl(String url) {
		return createFile(Constants.RES_CACHE_PATH, getFileNameByUrl(url));
	}

	/**
	 * 网址对应的本地缓存文件路径
	 */
	public static String getFilePathByUrl(String url) {
		// Uses the same name derivation as createFileByUrl, so checking and downloading point at
		// the same file.
		return Constants.CACHE_DIR + Constants.RES_CACHE_PATH + getFileNameByUrl(url);
	}

	/**
	 * 网址对应的本地缓存文件是否已下载（存在且非空）
	 */
	public static boolean checkFileByUrl(String url) {
		if (url == null || url.length() == 0) {
			return false;
		}
		// A zero-length file counts as not downloaded.
		return !isEmptyFile(new File(getFilePathByUrl(url)));
	}

	/**
	 * 按 GBK 解码网址中的 %XX 转义（兼容 GBK 编码的地址），无法解码时原样返回
	 */
	public static String gbkStrDecode(String str) {
		if (str == null) {
			return null;
		}
		try {
			// '+' is escaped as %2B first so it stays a literal plus instead of becoming a space.
			// A malformed % escape throws IllegalArgumentException, and the original string is
			// returned.
			return URLDecoder.decode(str.replace("+", "%2B"), "GBK");
		} catch (UnsupportedEncodingException e) {
			return str;
		} catch (IllegalArgumentException e) {
			return str;
		}
	}

	/**
	 * 文件为 null、不存在或长度为 0 时为 true
	 */
	public static boolean isEmptyFile(File file) {
		return file == null || !file.exists() || !file.isFile() || file.length() == 0;
	}

	/**
	 * 目录中的文件（不含子目录），按名称排序；目录不存在时为空列表
	 */
	public static List<File> listFile(String dirPath) {
		List<File> ret = new ArrayList<File>();
		if (dirPath == null) {
			return ret;
		}
		File[] files = new File(dirPath).listFiles();
		if (files == null) {
			return ret;
		}
		// File ordering compares path strings, so the entries come out sorted by name.
		Arrays.sort(files);
		for (File f : files) {
			if (f.isFile()) {
				ret.add(f);
			}
		}
		return ret;
	}

	/**
	 * 文件扩展名（小写，不带点）
	 */
	public static String getFileFormat(String path) {
		return StringUtil.patternType(path);
	}

	/**
	 * 路径的文件名部分
	 */
	public static String getFileName(String path) {
		if (path == null) {
			return "";
		}
		int slash = path.lastIndexOf('/');
		// Only '/' is treated as a separator. Without one, the whole string is the name.
		return slash >= 0 ? path.substring(slash + 1) : path;
	}

	/**
	 * 删除文件；是目录时连同其中内容一起删除
	 */
	public static boolean deleteFile(String path) {
		if (path == null || path.length() == 0) {
			return false;
		}
		return deleteRecursively(new File(path));
	}

	/**
	 * 删除路径所指的文件或目录
	 */
	public static boolean deleteFileWithPath(String path) {
		return deleteFile(path);
	}

	/**
	 * 字节数换成 B、KB、MB、GB 文字，保留两位小数
	 */
	public static String formatFileSize(long size) {
		DecimalFormat df = new DecimalFormat("#0.00");
		// Below 1024 there are no decimals: 500 gives "500B", 0 gives "0B" and 1536 gives
		// "1.50KB".
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024L * 1024) {
			return df.format(size / 1024.0) + "KB";
		} else if (size < 1024L * 1024 * 1024) {
			return df.format(size / (1024.0 * 1024)) + "MB";
		}
		return df.format(size / (1024.0 * 1024 * 1024)) + "GB";
	}

	/**
	 * 下载安装包用的目录：有外部存储时在 /rrtong/download，否则在应用私有目录；返回其路径
	 */
	public static String setMkdir(Context context) throws IOException {
		File dir;
		if (checkSDCard()) {
			// With external storage mounted, the directory is "download" under
			// Constants.CACHE_PATH; otherwise it is under the app's files directory.
			dir = new File(Constants.CACHE_PATH + File.separator + "download");
		} else {
			dir = new File(context.getFilesDir(), "download");
		}
		// Throws only when the directory is missing and mkdirs fails.
		if (!dir.exists() && !dir.mkdirs()) {
			throw new IOException("cannot create " + dir.getAbsolutePath());
		}
		return dir.getAbsolutePath();
	}

	private static String getFileNameByUrl(String url) {
		String p = url == null ? "" : url.trim();
		// The query and fragment are stripped before the last segment is taken:
		// ".../files/a%20b.png?v=2#top" gives "a%20b.png", which decodes to "a b.png".
		int cut = p.indexOf('?');
		if (cut >= 0) {
			p = p.substring(0, cut);
		}
		cut = p.indexOf('#');
		if (cut >= 0) {
			p = p.substring(0, cut);
		}
		String name = getFileName(p);
		// getFileName runs again after decoding, so an encoded slash (%2F) cannot add a directory
		// part.
		name = getFileName(gbkStrDecode(name));
		// An empty name, ".", or ".." would name a directory, as with a URL ending in "/". These
		// fall back to the hex hash of the stripped URL.
		if (name == null || name.length() == 0 || ".".equals(name) || "..".equals(name)) {
			name = Integer.toHexString(p.hashCode()).toLowerCase(Locale.ROOT);
		}
		return name;
	}

	private static boolean deleteRecursively(File file) {
		if (!file.exists()) {
			return false;
		}
		// Children are deleted first because File.delete fails on a non-empty directory. Their
		// results are ignored; if one stays behind, the parent's delete returns false.
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					deleteRecursively(child);
				}
			}
		}
		return file.delete();
	}
}
