/*
 * Plays one voice clip at a time through a shared MediaPlayer, switching a button's icon between
 * an animated playing drawable and a static one. playMusic hands the work to a worker thread that
 * locks on this object while it sets up the player. stopMusic takes the same lock to stop and
 * release the player. While a player exists, pressing the path that was last started stops
 * playback instead. The context must be an Activity, because icon changes and the failure toast
 * are posted with runOnUiThread.
 */
package com.edu.renrentong.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.widget.ImageButton;
import android.widget.Toast;

import com.edu.renrentong.R;

import java.io.IOException;

public class AudioPlayUtil {

	private MediaPlayer mMediaPlayer;
	private ImageButton lastPressVoiceButton;
	private String lastPath;
	protected Context mCtx;
	/**
	 * Drawable ids set by configResource; -1 means the built-in voice drawables are used.
	 */
	private int mDefaultId = -1;
	private int mAnimId = -1;
	private boolean isStop = false;
	private Thread mThread = null;
	public AudioPlayUtil(Context context){
		mCtx = context;
	}
	
	public void configResource (int defaultId , int AnimId){
		mDefaultId = defaultId;
		mAnimId = AnimId;
	}
	
	public void playMusic(final String path, final ImageButton voiceButton) {

		try {
			// 停止原始动画
			stopDongHua(lastPressVoiceButton);

			// 判断是否是据对路径
			String addioPath = path;
			// Paths starting with /cache are server-relative, so the base URL from Init is put in
			// front; for example "/cache/a.amr" becomes base + "/cache/a.amr".
			if (addioPath.startsWith("/cache")) {
				addioPath = Init.getInstance().getJIEKOU_BASE_URL() + addioPath;
			}
			final String url = addioPath;
			// 初始化播放器
			if(mThread!=null){
				mThread.interrupt();
				mThread = null;
			}
			 mThread = new Thread() {
				@Override
				public void run() {
					try {
						synchronized (AudioPlayUtil.this) {
							initMediaplayer(voiceButton, url);
						}
					} catch (Exception e) {
						e.printStackTrace();
						stopDongHua(voiceButton);
						// Clearing lastPath makes the next press of this path start playback
						// instead of being taken as a stop.
						lastPath = "";
						((Activity) mCtx).runOnUiThread(new Runnable() {

							@Override
							public void run() {
								Toast.makeText(mCtx, "播放失败", Toast.LENGTH_SHORT).show();
							}
						});
					}
	
				}
			};
			mThread.start();
			lastPressVoiceButton = voiceButton;
		} catch (Exception e) {
			e.printStackTrace();
			stopDongHua(voiceButton);
		}
	}
	
	public void stopMusic()
	{
		stopDongHua(lastPressVoiceButton);
		// 停止播放
		synchronized (this) {
		if (mMediaPlayer != null) {
			if (mMediaPlayer.isPlaying())
			mMediaPlayer.stop();
			// Once the player is released and nulled, the next initMediaplayer builds a fresh
			// player, which skips the lastPath toggle check.
			mMediaPlayer.release();
			mMediaPlayer = null;
			LogUtil.i("stop play...");
		}
		}
	}
	
	public void startDongHua(final ImageButton voiceButton) {
		((Activity)mCtx).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if(mAnimId == -1)
					voiceButton.setImageResource(R.drawable.voice_play_notice);
				else 
					voiceButton.setImageResource(mAnimId);
				AnimationDrawable animationDrawable = (AnimationDrawable) voiceButton
						.getDrawable();
				animationDrawable.start();

			}
		});

	}

	public void stopDongHua(final ImageButton voiceButton) {
		((Activity)mCtx).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (voiceButton != null) {
					voiceButton.clearAnimation();
					if(mDefaultId == -1)
						voiceButton.setImageResource(R.drawable.voice_play_03);
					else 
						voiceButton.setImageResource(mDefaultId);
				}
			}
		});
	}
	private void initMediaplayer(final ImageButton voiceButton, String url)
			throws IllegalArgumentException, SecurityException,
			IllegalStateException, IOException {
		// A new player plays url straight away. An existing player compares url with lastPath: a
		// match means the same clip was pressed again and playback stops, otherwise the new clip
		// replaces the old one. In both cases reset() returns the player to idle.
		if (mMediaPlayer == null) {
			mMediaPlayer = new MediaPlayer();

			mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					// Returning true marks the error as handled, so MediaPlayer does not call the
					// completion listener afterwards.
					mMediaPlayer.reset();
					stopDongHua(voiceButton);
					return true;
				}
			});
			startDongHua(voiceButton);
			lastPath = url;
			isStop = false;
		} else {
			if (url.equals(lastPath)) {
				stopDongHua(voiceButton);
				isStop = true;
				lastPath = "";
			} else {
				startDongHua(voiceButton);
				lastPath = url;
				isStop = false;
			}

            mMediaPlayer.reset();
		}
		LogUtil.i("url:" + url);
		if (isStop == false) {
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mMediaPlayer.setDataSource(url);
			// prepare() blocks until the source is ready, which is why this runs on the worker
			// thread; an IOException here reaches the worker's catch.
			mMediaPlayer.prepare();
			mMediaPlayer.start();
			mMediaPlayer.setLooping(false);
			mMediaPlayer
					.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

						@Override
						public void onCompletion(MediaPlayer mp) {
							stopDongHua(voiceButton);
							// Clearing lastPath after a clip ends lets the next press replay it.
							lastPath = "";
						}
					});
		}
	}
}
