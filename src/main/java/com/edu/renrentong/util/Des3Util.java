/*
 * Holds a key, a mode and a message, set through the constructor or setters. Each Vcom3DESChiper
 * call builds a new cipher from the current key and runs one whole encryption or decryption, so
 * the fields may change between calls.
 */
package com.edu.renrentong.util;

import android.util.Base64;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

/**
 * 3DES（DESede/ECB/PKCS5Padding）加解密，用于接口要求的参数编码。
 * <p>
 * 密钥取 keyStr 的 UTF-8 字节，不足 24 字节时补 0，超过时截取前 24 字节。
 * 加密（isEncrypt 为 1）：明文按 UTF-8 加密，输出不换行的 Base64；
 * 解密（isEncrypt 为其他值）：把 message 当作 Base64 密文，输出 UTF-8 明文。
 * 出错时 Vcom3DESChiper 返回 ""。
 */
public class Des3Util {

	private static final Charset UTF8 = Charset.forName("UTF-8");
	private static final int KEY_LENGTH = 24;

	private String keyStr;
	/** 1：加密，其他：解密 */
	private int isEncrypt = 1;
	private String message;

	public Des3Util() {
	}

	/**
	 * @param isEncrypt 1（Cipher.ENCRYPT_MODE）加密，其他解密
	 * @param message   明文或 Base64 密文
	 */
	public Des3Util(int isEncrypt, String message) {
		this.isEncrypt = isEncrypt;
		this.message = message;
	}

	public void setKeyStr(String keyStr) {
		this.keyStr = keyStr;
	}

	public void setIsEncrypt(int isEncrypt) {
		this.isEncrypt = isEncrypt;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * 按当前模式加密或解密 message
	 */
	public String Vcom3DESChiper() {
		// setKeyStr must be called first. A missing key or message gives "", the same as a
		// failure.
		if (keyStr == null || message == null) {
			return "";
		}
		try {
			if (isEncrypt == 1) {
				byte[] out = cipher(Cipher.ENCRYPT_MODE).doFinal(message.getBytes(UTF8));
				return Base64.encodeToString(out, Base64.NO_WRAP);
			} else {
				// DEFAULT accepts line breaks in the input. Malformed Base64 throws
				// IllegalArgumentException, which the catch below turns into "".
				byte[] in = Base64.decode(message, Base64.DEFAULT);
				return new String(cipher(Cipher.DECRYPT_MODE).doFinal(in), UTF8);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	private Cipher cipher(int mode) throws Exception {
		byte[] key = new byte[KEY_LENGTH];
		byte[] src = keyStr.getBytes(UTF8);
		// The cap counts bytes, not characters: ten Chinese characters are 30 UTF-8 bytes, and
		// only the first 24 are used.
		System.arraycopy(src, 0, key, 0, Math.min(src.length, KEY_LENGTH));
		SecretKeyFactory factory = SecretKeyFactory.getInstance("DESede");
		SecretKey secretKey = factory.generateSecret(new DESedeKeySpec(key));
		// A new Cipher is created for each call, so no cipher state carries over between calls.
		Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
		cipher.init(mode, secretKey);
		return cipher;
	}
}
