package com.valrivel.register.entity;

import java.io.Serializable;

/**
 * 城市（queryArea 的 rtns 项）；isNode 为 "1" 时没有下级区县
 */
public class City implements Serializable {

	private static final long serialVersionUID = 1L;

	public String areaId;
	public String areaname;
	public String isNode;
}
