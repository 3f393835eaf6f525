/*
 * Mutable holder with a single public boolean, net, defaulting to false.
 */
package com.edu.renrentong.activity.fragment;

public class NetState {
	public boolean net;
	
	public NetState() {

	}
	
}
