/*
 * Provides a device identifier cached in preferences under devkey, a way to clear it, and the
 * device's first non-loopback IPv4 address.
 */
package com.edu.renrentong.util;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.UUID;

import org.apache.http.conn.util.InetAddressUtils;

public class DeviceUtil {
	
	private static String devkey="devkey";
	
	public static String getId(Context context) {
		String uniqueId = "";
		try {
			uniqueId = StringUtil.getNotNullStr(PreferencesUtils.getString(context, devkey));
			if(uniqueId.equals("")){
				final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				// String concatenation turns a null device id into the text "null", which is then
				// hashed like any other value.
				String tmDevice = "" + tm.getDeviceId();
				// Both UUID halves come from one hash: hash 1 gives high bits 1 and low bits
				// 0x0000000100000001, and stripping the dashes leaves 32 hex digits.
				UUID deviceUuid = new UUID(tmDevice.hashCode(), ((long) tmDevice.hashCode() << 32) | tmDevice.hashCode());
				uniqueId = deviceUuid.toString().replace("-","");
				PreferencesUtils.putString(context, devkey, uniqueId);
			}
		} catch (Exception e) {
			// On any failure the current time in milliseconds becomes the id and is persisted, so
			// later calls return it.
			uniqueId = StringUtil.getNotNullStr(System.currentTimeMillis());
			PreferencesUtils.putString(context,devkey,uniqueId);
		}
        return uniqueId;
	}
	
	public static void cleanDevId(Context context) {
		try {
			// An empty value makes the next getId derive and store a new id.
			PreferencesUtils.putString(context, devkey, "");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static String getIp() {
		try {
			// Returns the first match in interface enumeration order, or "" when none is found or
			// enumeration fails.
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(ni.getInetAddresses())) {
					if (!address.isLoopbackAddress()) {
						String hostAddress = address.getHostAddress();
						if (InetAddressUtils.isIPv4Address(hostAddress)) {
							return hostAddress;
						}
					}
				}
			}
		} catch (SocketException ex) {
			LogUtil.e(ex);
		}
		return "";
	}
	
}
