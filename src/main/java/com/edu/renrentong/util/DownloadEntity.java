/*
 * Holds a download URL plus two Integer values, caozuo and xiazaichangdu, through plain getters
 * and setters; both Integer fields stay null until set, so unboxing them unset throws.
 */
package com.edu.renrentong.util;

public class DownloadEntity {
private Integer caozuo;
private Integer xiazaichangdu;
private String downloadurl;
public Integer getCaozuo() {
	return caozuo;
}
public void setCaozuo(Integer caozuo) {
	this.caozuo = caozuo;
}
public Integer getXiazaichangdu() {
	return xiazaichangdu;
}
public void setXiazaichangdu(Integer xiazaichangdu) {
	this.xiazaichangdu = xiazaichangdu;
}
public String getDownloadurl() {
	return downloadurl;
}
public void setDownloadurl(String downloadurl) {
	this.downloadurl = downloadurl;
}

}
