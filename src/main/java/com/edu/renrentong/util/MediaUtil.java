/*
 * Reads an audio clip's length through MediaPlayer and formats it in whole seconds for display,
 * clamped to the range 1 to 60.
 */
package com.edu.renrentong.util;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import java.math.BigDecimal;

public class MediaUtil {

	/**
	 * 根据笔记中音频文件的地址,返回完整的如: 4''的形式 文件不能为空
	 * 
	 * @param uri
	 * @return length format
	 */
	public static String getVoiceLength(Context context, String uri) {
		String relen="";
		try {
			int len = getVoiceDuration(context, uri);
			double timeLen = len / 1000d;
			// Duration is in milliseconds. It is rounded half-up to one decimal, then Math.rint
			// rounds to a whole second, sending .5 to the even neighbour. For example, 4460 ms
			// gives 4.5, then 4, shown as 4''.
			timeLen = new BigDecimal(timeLen).setScale(1,
					BigDecimal.ROUND_HALF_UP).doubleValue();
			// A negative length leaves the empty string. Anything below one second shows as 1'',
			// including the 0 returned when the file could not be opened.
			if (timeLen < 0) {
				
			} else if (timeLen < 1) {
				relen = "1''";
			} else if (Math.ceil(timeLen) >= 60) {
				relen = "60''";
			}else{
				relen = (int) Math.rint(timeLen) + "''";
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return relen;
	}

	/**
	 * 根据音频的总时长返回转换后的字符串值
	 * 
	 * @param len
	 * @return
	 */
	public static String calculateDuration(int len) throws Exception {
		// Uses the same rounding and clamping as getVoiceLength but without the seconds mark; for
		// example, 900 gives "1".
		String value="";
		double timeLen = len / 1000d;
		try{
			timeLen = new BigDecimal(timeLen).setScale(1,
					BigDecimal.ROUND_HALF_UP).doubleValue();
			
			if (timeLen < 0) {
				
			} else if (timeLen < 1) {
				value="1";
			} else if (Math.ceil(timeLen) >= 60) {
				value="60";
			}else{
				value=""+(int) Math.rint(timeLen);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return value ;
	}

	/**
	 * 获取音频的总时长
	 * 
	 * @param context
	 * @param uri
	 * @return
	 */
	public static int getVoiceDuration(Context context, String uri) {
		MediaPlayer mp = null;
		int duration = 0;
		try {
			// MediaPlayer.create returns null when the source cannot be prepared. The
			// NullPointerException that follows is caught, and 0 is returned.
			mp = MediaPlayer.create(context, Uri.parse(uri));
			duration = mp.getDuration();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// 释放资源
			if (mp != null) {
				// release frees the player's native resources whether or not getDuration
				// succeeded.
				mp.release();
			}
		}
		return duration;
	 }
	
}
