/*
 * Upload progress event; getPercent gives counts such as "3/10", not a percentage.
 */
package com.edu.renrentong.business.event;

public class UploadProcessEvent {
    public int current;
    public int total;
    public boolean end;

    public String getPercent(){
        return current+"/"+total;
    }
}
