/*
 * Debug-only variant that puts a CRLF and then the process id after the timestamp, and writes to
 * uxinsqllog.txt.
 */
package com.edu.renrentong.util;

import java.util.Date;

public class WriteLogToFileMF extends WriteLogToFile{
	public synchronized static void saveLogToFile(String message) {
		if (isDebug) {
            message += "--" + StringUtil.getDateStrFromDate(new Date(), " dd HH:mm:ss")+"\r\n";
            message +="当前进程id:"+android.os.Process.myPid();
            saveToSDCard("uxinsqllog.txt",message);
        }
    }

}
