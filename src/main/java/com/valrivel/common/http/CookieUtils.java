package com.valrivel.common.http;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

/**
 * Cookie 工具
 */
public class CookieUtils {

    private CookieUtils() {
    }

    /**
     * 同步cookie: sets the cookie name=value for url in the WebView cookie store, so pages opened
     * on that site send it.
     */
    @SuppressWarnings("deprecation")
    public static void syncCookie(Context ctx, String url, String name, String value) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(name)) {
            return;
        }
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.setCookie(url, name + "=" + (value == null ? "" : value));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.flush();
        } else {
            CookieSyncManager.createInstance(ctx).sync();
        }
    }
}
