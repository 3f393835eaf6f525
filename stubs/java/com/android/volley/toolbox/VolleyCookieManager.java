/*
 * Stand-in for com.android.volley.toolbox.VolleyCookieManager, a member the served Volley jar
 * (com.mcxiaoke.volley:library:1.0.19) lacks. Written for this app on the JDK's cookie handling:
 * it makes sure a java.net.CookieManager is the process's CookieHandler (which Volley's
 * HttpURLConnection stack consults, so stored cookies go out with requests and Set-Cookie replies
 * are kept), and setCookies makes named cookies already held in that store go to a given url too.
 */
package com.android.volley.toolbox;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;

public class VolleyCookieManager {

	private VolleyCookieManager() {
	}

	/** The process's java.net.CookieManager, installed as the default CookieHandler if none is. */
	private static synchronized CookieManager getCookieManager() {
		CookieHandler handler = CookieHandler.getDefault();
		if (handler instanceof CookieManager) {
			return (CookieManager) handler;
		}
		CookieManager manager = new CookieManager(null, CookiePolicy.ACCEPT_ALL);
		CookieHandler.setDefault(manager);
		return manager;
	}

	/**
	 * Requests to url carry the stored cookies of the given names from now on, wherever they were
	 * received. For each name the newest unexpired cookie in the store is copied, as a session
	 * cookie, to url's host (path "/"). A name with no such cookie is left out; a url that cannot be
	 * parsed changes nothing.
	 */
	public static void setCookies(String url, String[] names) {
		CookieManager manager = getCookieManager();
		if (url == null || names == null) {
			return;
		}
		URI uri;
		try {
			uri = new URI(url);
		} catch (Exception e) {
			return;
		}
		if (uri.getHost() == null) {
			return;
		}
		URI target;
		try {
			target = new URI(uri.getScheme(), uri.getAuthority(), "/", null, null);
		} catch (Exception e) {
			return;
		}
		CookieStore store = manager.getCookieStore();
		for (String name : names) {
			if (name == null) {
				continue;
			}
			HttpCookie found = null;
			// A cookie stored again moves to the end of the store's list, so the last match is the newest.
			for (HttpCookie cookie : store.getCookies()) {
				if (name.equals(cookie.getName()) && !cookie.hasExpired()) {
					found = cookie;
				}
			}
			if (found == null) {
				continue;
			}
			HttpCookie copy = new HttpCookie(name, found.getValue());
			copy.setPath("/");
			copy.setVersion(0);
			store.add(target, copy);
		}
	}
}
