/*
 * Int flags for chat kind, 1 single and 2 group, matching the string codes SINGLE_CHAT and
 * GROUP_CHAT in Constants.
 */
package com.edu.renrentong.config;

/**
 * 单群聊天标识
 * 
 */
public class ChatType {
	public static final int SINGLE = 1;
	public static final int GROUP = 2;

}
