/*
 * Checks network state through the system ConnectivityManager. One check asks whether mobile data
 * or Wi-Fi is connected, the other asks about Wi-Fi alone. Both report false when the lookup
 * throws instead of passing the error on.
 */
package com.edu.renrentong.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 检查网络
 * 
 */
public class NetState {

	private static NetState netState = new NetState();
	
	public static NetState getInstance() {
		return netState;
	}

	public boolean existCanUseNet(Context context) {
		boolean reb = false;
		try {
			ConnectivityManager cmgr = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mobNetInfo = cmgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			NetworkInfo wifiInfo = cmgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			// Mobile is tried first. Wi-Fi is checked only when mobile is absent or down, and a
			// missing Wi-Fi entry counts as no network.
			if (mobNetInfo != null && mobNetInfo.isConnected()) {
				reb = true;
			} else if (wifiInfo == null) {
				reb = false;
			} else if (wifiInfo.isConnected()) {
				reb = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return reb;
	}

	public boolean isWifiConnected(Context mContext) {
		try {
			ConnectivityManager connectivity = (ConnectivityManager) mContext
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netInfo = connectivity
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			// If the device reports no Wi-Fi entry, the null dereference is caught below and the
			// result is false.
			if (netInfo.isConnected()) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
}
