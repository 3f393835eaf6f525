/*
 * Reads and switches the device's Wi-Fi hotspot through WifiManager methods looked up by name with
 * reflection, on the WifiManager fetched in the constructor. getWifiApState maps the reflected
 * integer to a WIFI_AP_STATE, which isWifiApEnabled tests. setWifiApEnabled flips ordinary Wi-Fi
 * first, then passes a WPA-PSK configuration built from the two fields.
 */
package com.edu.renrentong.util;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import java.lang.reflect.Method;

public class WifiHostBiz {
	/**
	 * getWifiApState picks these constants by position, so the order must stay as is: index 3 is
	 * ENABLED, and FAILED is also the catch result.
	 */
	public enum WIFI_AP_STATE {
	    WIFI_AP_STATE_DISABLING, WIFI_AP_STATE_DISABLED, WIFI_AP_STATE_ENABLING, WIFI_AP_STATE_ENABLED, WIFI_AP_STATE_FAILED
	}
	private final String TAG = "WifiHostBiz";
	private WifiManager wifiManager;
    private String WIFI_HOST_SSID = "AndroidAP";
    private String WIFI_HOST_PRESHARED_KEY = "12345678";
	public WifiHostBiz(Context context){
		super();
		wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
	}

	/* 判断热点是否打开 */
	public boolean isWifiApEnabled() {
		boolean is = this.getWifiApState() == WIFI_AP_STATE.WIFI_AP_STATE_ENABLED;
		LogUtil.i("ap status: " + is);
		return is;
	}

	/* 获取热点状态 */
	public WIFI_AP_STATE getWifiApState() {
		WIFI_AP_STATE result = null;
		try {
			int tmp = 0;
			Method method = wifiManager.getClass().getMethod(
					"getWifiApState");
			tmp = ((Integer) method.invoke(wifiManager)).intValue();
			// Values of 10 and above are shifted down by 10, so 13 becomes index 3,
			// WIFI_AP_STATE_ENABLED, and 10 becomes index 0, WIFI_AP_STATE_DISABLING.
			if (tmp >= 10) {
				tmp = tmp - 10;
			}
			// A value outside 0 to 4 after the shift throws an index exception, and the catch
			// turns it into WIFI_AP_STATE_FAILED, as it does when the method is missing.
			result = WIFI_AP_STATE.class.getEnumConstants()[tmp];
		} catch (Exception e) {
			e.printStackTrace();
			result = WIFI_AP_STATE.WIFI_AP_STATE_FAILED;
		}
		return result;
	}

	/* wifi热点开关 */
	public boolean setWifiApEnabled(boolean enabled) {
		System.out.println( TAG + ":开启热点");
		// Turning the hotspot on turns Wi-Fi off; turning it off turns Wi-Fi back on.
		if (enabled) {
			wifiManager.setWifiEnabled(false);
			System.out.println(TAG + ":关闭wifi");
		} else {
			wifiManager.setWifiEnabled(true);
		}
		boolean result = false;
		try {
			WifiConfiguration apConfig = new WifiConfiguration();
			apConfig.SSID = WIFI_HOST_SSID;
			apConfig.preSharedKey = WIFI_HOST_PRESHARED_KEY;
			apConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
			Method method = wifiManager.getClass().getMethod(
					"setWifiApEnabled", WifiConfiguration.class,
					boolean.class);
			// Stays false if the lookup or the call throws, since the exception is swallowed.
			result = (Boolean) method.invoke(wifiManager, apConfig,
					enabled);
		} catch (Exception e) {
		}
		return result;
	}

}
