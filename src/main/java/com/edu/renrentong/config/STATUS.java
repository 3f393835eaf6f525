/*
 * Yes/no flags as ints: 1 for yes, 0 for no.
 */
package com.edu.renrentong.config;

/**
 * 状态
 */
public class STATUS {

	public static final int YES=1;
	
	public static final int NO=0;
	
}
