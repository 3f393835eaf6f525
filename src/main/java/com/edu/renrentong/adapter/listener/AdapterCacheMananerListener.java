/*
 * Callbacks for reporting a size as a long and for opening a file by name.
 */
package com.edu.renrentong.adapter.listener;

public interface AdapterCacheMananerListener {
	

	public void updateSize(long size);
	
	public void open(String fileName);
	

}
