/*
 * Answers whether the device has a usable network connection, asking the system
 * ConnectivityManager.
 */
package com.valrivel.common.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态工具
 */
public class NetHelper {

    private NetHelper() {
    }

    /**
     * 网络是否可用: whether there is an active, connected network.
     */
    @SuppressWarnings("deprecation")
    public static boolean isNetworkAvailable(Context context) {
        // A null context gives false rather than an exception.
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        // isConnected is false while a network is still connecting, so that state counts as
        // unavailable.
        return info != null && info.isConnected();
    }
}
