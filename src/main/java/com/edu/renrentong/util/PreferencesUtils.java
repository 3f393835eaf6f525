/*
 * Keeps app settings as key-value pairs in one private SharedPreferences file. Each put method
 * writes with commit, which blocks the calling thread and returns whether the write succeeded.
 * Each get method supplies a fixed default. storeObject turns an object into a string and tags it
 * with a prefix, choosing Java serialization in Base64 or Gson JSON with the class name. getObject
 * reads that prefix back to pick the matching decoder.
 */
package com.edu.renrentong.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.google.gson.Gson;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 应用设置，全部存放在同一个 SharedPreferences 文件 {@link #PREFERENCE_NAME} 中
 */
public class PreferencesUtils {

	/** 设置文件名 */
	public static final String PREFERENCE_NAME = "rrt_preferences";

	/** 对象存储的前缀：Java 序列化（Base64）或 Gson（类名 + JSON） */
	private static final String OBJ_SERIAL = "serial:";
	/**
	 * The two prefixes let getObject tell the formats apart; a stored string that starts with
	 * neither reads back as null.
	 */
	private static final String OBJ_JSON = "json:";

	private static SharedPreferences getPrefs(Context context) {
		return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
	}

	public static boolean putString(Context context, String key, String value) {
		return getPrefs(context).edit().putString(key, value).commit();
	}

	/**
	 * 没有该项时为 ""
	 */
	public static String getString(Context context, String key) {
		return getString(context, key, "");
	}

	public static String getString(Context context, String key, String defaultValue) {
		return getPrefs(context).getString(key, defaultValue);
	}

	public static boolean putInt(Context context, String key, int value) {
		return getPrefs(context).edit().putInt(key, value).commit();
	}

	/**
	 * 没有该项时为 -1
	 */
	public static int getInt(Context context, String key) {
		// A stored -1 reads the same as a missing key, so -1 cannot serve as a real value when
		// absence matters.
		return getPrefs(context).getInt(key, -1);
	}

	public static boolean putLong(Context context, String key, long value) {
		return getPrefs(context).edit().putLong(key, value).commit();
	}

	/**
	 * 没有该项时为 -1
	 */
	public static long getLong(Context context, String key) {
		return getPrefs(context).getLong(key, -1);
	}

	public static boolean putBoolean(Context context, String key, boolean value) {
		return getPrefs(context).edit().putBoolean(key, value).commit();
	}

	public static boolean getBoolean(Context context, String key, boolean defaultValue) {
		return getPrefs(context).getBoolean(key, defaultValue);
	}

	/**
	 * 保存一个对象：可序列化的对象用 Java 序列化，其他对象用 Gson 存为 JSON；null 删除该项
	 */
	public static boolean storeObject(Context context, String key, Object obj) {
		if (obj == null) {
			// Removing the key instead of storing a marker means a later getObject finds no string
			// and returns null.
			return getPrefs(context).edit().remove(key).commit();
		}
		String value;
		if (obj instanceof Serializable) {
			try {
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				ObjectOutputStream oos = new ObjectOutputStream(bos);
				oos.writeObject(obj);
				// Closing flushes the stream's buffered block data, so toByteArray sees the
				// complete serialized form.
				oos.close();
				// NO_WRAP keeps the Base64 text on one line; the DEFAULT decoder in getObject
				// accepts it.
				value = OBJ_SERIAL + Base64.encodeToString(bos.toByteArray(), Base64.NO_WRAP);
			} catch (Exception e) {
				// 对象中有不能序列化的成员，改用 JSON
				value = toJsonValue(obj);
			}
		} else {
			value = toJsonValue(obj);
		}
		return getPrefs(context).edit().putString(key, value).commit();
	}

	/**
	 * 读出 storeObject 保存的对象；没有该项或无法还原时为 null
	 */
	public static Object getObject(Context context, String key) {
		String value = getPrefs(context).getString(key, null);
		if (value == null) {
			return null;
		}
		try {
			if (value.startsWith(OBJ_SERIAL)) {
				byte[] bytes = Base64.decode(value.substring(OBJ_SERIAL.length()), Base64.DEFAULT);
				ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(bytes));
				try {
					return ois.readObject();
				} finally {
					ois.close();
				}
			} else if (value.startsWith(OBJ_JSON)) {
				String rest = value.substring(OBJ_JSON.length());
				// The class name and the JSON are split at the first colon after the prefix, and
				// class names hold no colon. For example "json:com.a.B:{\"x\":1}" gives class
				// com.a.B and JSON {"x":1}.
				int split = rest.indexOf(':');
				Class<?> cls = Class.forName(rest.substring(0, split));
				return new Gson().fromJson(rest.substring(split + 1), cls);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	private static String toJsonValue(Object obj) {
		// The runtime class name is recorded because Gson needs a concrete type to rebuild the
		// object, and getObject loads it with Class.forName.
		return OBJ_JSON + obj.getClass().getName() + ":" + new Gson().toJson(obj);
	}
}
