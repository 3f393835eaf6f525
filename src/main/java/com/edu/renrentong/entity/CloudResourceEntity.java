/*
 * Serializable bag of string fields describing one cloud resource file, read and written by direct
 * field access.
 */
package com.edu.renrentong.entity;

import java.io.Serializable;

public class CloudResourceEntity implements Serializable {

   	/**
   	 * A fixed serialVersionUID keeps earlier serialized instances readable after compatible field
   	 * changes.
   	 */
   	private static final long serialVersionUID = 1L;
   	
   	public String fcode;
	public String rformat;
	public String filetype;
	public String rhashcode;
	public String rtypecode;	
	public String createtime;
	public String info;
	public String c1;
	public String parentfcode;
	public String filename;
	public String rcode;
	public String storetype;
	public String storetypenum;
	public String uploaderName;
	public String seenum;	
	public String typeIcon;
	public String playurl;	
	public String linkType;
	public String filenamewithtype;
}
