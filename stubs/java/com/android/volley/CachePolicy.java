/*
 * Stand-in for com.android.volley.CachePolicy, a member the served Volley jar
 * (com.mcxiaoke.volley:library:1.0.19) lacks. Written for this app: how a request may use Volley's
 * response cache. The request that carries it (setCachePolicy, on the app's multipart request) is
 * to turn NOCACHE into Request.setShouldCache(false).
 */
package com.android.volley;

public enum CachePolicy {
	/** The reply is neither taken from nor written to the cache. */
	NOCACHE
}
