/*
 * Plain stand-in for the map SDK's BMapManager (com.baidu.mapapi), which no registry serves. There
 * is no map engine behind it: init reports that the engine could not be started, and no listener
 * is ever called (no network or key check takes place).
 */
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {

	public BMapManager(Context context) {
	}

	/** Always false: this build carries no map engine to start. */
	public boolean init(MKGeneralListener listener) {
		return false;
	}
}
