/*
 * Builds the request signature. generateCode joins its inputs into one string, then sha1 hashes
 * the UTF-8 bytes and turns the 20-byte digest into text through Md5Util.toHex.
 */
package com.edu.renrentong.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 请求签名：SHA-1
 */
public class SHAUtil {

	/**
	 * 安全签名 security_sign：把用户名、密码、设备标识和时间依次连成一个字符串
	 * （null 按空串），取其 UTF-8 字节的 SHA-1，输出 40 位小写十六进制。
	 */
	public static String generateCode(String userName, String password, String deviceId, long time) {
		StringBuilder src = new StringBuilder();
		src.append(userName == null ? "" : userName);
		src.append(password == null ? "" : password);
		src.append(deviceId == null ? "" : deviceId);
		// The time is appended as decimal digits, so 1500 becomes "1500".
		src.append(time);
		return sha1(src.toString());
	}

	/**
	 * 字符串（UTF-8）的 SHA-1，40 位小写十六进制
	 */
	private static String sha1(String str) {
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-1");
			return Md5Util.toHex(md.digest(str.getBytes("UTF-8")));
		} catch (NoSuchAlgorithmException e) {
			// The Java platform must provide SHA-1 and UTF-8, so these checked exceptions are
			// turned into unchecked ones.
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
