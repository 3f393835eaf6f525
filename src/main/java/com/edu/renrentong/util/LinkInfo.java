/*
 * Mutable pair of a bar title and a URL, set through the constructor or the setters.
 */
package com.edu.renrentong.util;

public class LinkInfo {
    private String barTitle;
    private String url;
    public LinkInfo(String barTitle,String url){
        this.barTitle=barTitle;
        this.url=url;
    }
    public String getBarTitle() {
        return barTitle;
    }
    public void setBarTitle(String barTitle) {
        this.barTitle = barTitle;
    }
    public String getUrl() {
        return url;
    }
    public void setUrl(String url) {
        this.url = url;
    }

}
