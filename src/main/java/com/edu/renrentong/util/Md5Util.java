/*
 * Computes the MD5 digest of a string's UTF-8 bytes and renders it as 32 lowercase hex digits
 * through toHex.
 */
package com.edu.renrentong.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 摘要
 */
public class Md5Util {

	/**
	 * 字符串（UTF-8）的 MD5，32 位小写十六进制；null 按空串计算
	 */
	public static String getMD5(String str) {
		String src = str == null ? "" : str;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			return toHex(md.digest(src.getBytes("UTF-8")));
		} catch (NoSuchAlgorithmException e) {
			// MD5 and UTF-8 are required on every Java platform, so these failures are rethrown
			// unchecked.
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			// The mask turns a signed byte into 0–255: -1 becomes 255, which prints as "ff".
			// Values below 16 get a leading 0, so 10 prints as "0a".
			int v = b & 0xff;
			if (v < 0x10) {
				sb.append('0');
			}
			sb.append(Integer.toHexString(v));
		}
		return sb.toString();
	}
}
