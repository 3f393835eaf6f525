/*
 * Entity carrying only a template version number.
 */
package com.edu.renrentong.entity;

public class TemplateVerionInfo extends BaseEntity {

	/**
	 * 版本号
	 */
	public int version_no;
}
