/*
 * Plain stand-in for the map SDK's MKGeneralListener (com.baidu.mapapi), which no registry serves.
 * Only the callbacks the app implements. The stand-in BMapManager never calls them.
 */
package com.baidu.mapapi;

public interface MKGeneralListener {
	/** A network problem of the map engine, given as an error code. */
	void onGetNetworkState(int iError);

	/** The result of the map key check: 0 when the key was accepted. */
	void onGetPermissionState(int iError);
}
