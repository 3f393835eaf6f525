/*
 * Debug-only logging: saveLogToFile adds a day-and-time stamp to a message, echoes it to standard
 * output and appends it as one CRLF-terminated line to uxinlog.txt in the external storage root
 * through WriteTextFile. Nothing happens when LogUtil.isDebug is false.
 */
package com.edu.renrentong.util;

import android.os.Environment;

import java.util.Date;

public class WriteLogToFile {
    protected static final boolean isDebug = LogUtil.isDebug;

    public synchronized static void saveLogToFile(String message) {
        try {
            if (isDebug) {
                message += "--" + StringUtil.getDateStrFromDate(new Date(), " dd HH:mm:ss");
                System.out.println(message);
                saveToSDCard("uxinlog.txt", message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected static void saveToSDCard(String fileName,String message) {
        try {
                 WriteTextFile textFile = new WriteTextFile();
                 textFile.WriteTextInfo(Environment.getExternalStorageDirectory()
                     + "/" + fileName, message + "\r\n");
             }catch (Exception e) {
                     e.printStackTrace();
         }
	}
}
