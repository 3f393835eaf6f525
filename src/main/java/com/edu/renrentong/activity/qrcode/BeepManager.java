/*
 * Gives scan feedback: a short tone on the music stream, played only in normal ringer mode, then a
 * vibration whenever the device has a vibrator. The ToneGenerator is created on first use and kept
 * until close. A RuntimeException while creating or playing it is logged and the field cleared, so
 * the next call tries again.
 */
package com.edu.renrentong.activity.qrcode;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Vibrator;

import com.edu.renrentong.util.LogUtil;

/**
 * 识别成功时的提示：响一声并振动。手机处于静音或振动模式时不响。
 */
public final class BeepManager {

	private static final int BEEP_DURATION_MS = 150;
	private static final long VIBRATE_DURATION_MS = 200L;

	private final Activity activity;
	private ToneGenerator toneGenerator;

	public BeepManager(Activity activity) {
		this.activity = activity;
		// Volume keys in this activity then adjust the music stream the beep plays on.
		activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	public synchronized void playBeepSoundAndVibrate() {
		if (shouldBeep()) {
			try {
				if (toneGenerator == null) {
					// Half of the maximum volume, on the same music stream as the volume keys.
					toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME / 2);
				}
				toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP, BEEP_DURATION_MS);
			} catch (RuntimeException e) {
				// 没有可用的音频输出
				LogUtil.w("beep: " + e);
				toneGenerator = null;
			}
		}
		Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
		// Vibration ignores the ringer mode and runs even when the beep was skipped.
		if (vibrator != null && vibrator.hasVibrator()) {
			vibrator.vibrate(VIBRATE_DURATION_MS);
		}
	}

	private boolean shouldBeep() {
		AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		// When no AudioManager is available, the beep still plays.
		return audio == null || audio.getRingerMode() == AudioManager.RINGER_MODE_NORMAL;
	}

	/**
	 * 释放发声资源；之后再提示时会重新申请
	 */
	public synchronized void close() {
		if (toneGenerator != null) {
			toneGenerator.release();
			toneGenerator = null;
		}
	}
}
