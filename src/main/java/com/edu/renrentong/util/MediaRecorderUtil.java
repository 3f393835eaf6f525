/*
 * Drives a press-and-hold voice recorder from one button's touch events. Pressing starts a
 * MediaRecorder and shows a small dialog whose timer a main-thread ticker updates. Moving tracks
 * whether the finger is above the cancel line. Releasing, a system cancel, stopRecorder, or the
 * 60-second limit all end in finishRecorder, which stops exactly once and reports to the listener:
 * onRecorderStop first, then onRecorderOver with the attachment or null. Shared state lives in
 * isRecording, isCancel, mStartTime and mFile.
 */
package com.edu.renrentong.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.edu.renrentong.config.Constants;
import com.edu.renrentong.entity.AttachDescription;

import java.io.File;

/**
 * 按住说话：按下录音按钮开始录音，松开结束并交出录音附件；按住时上滑超过按钮高度后松开则取消。
 * 录音为 AMR 文件，保存在存储根目录的 Constants.RES_AUDIO_PATH 中；不足 1 秒的录音作废，
 * 满 60 秒自动结束。
 */
public class MediaRecorderUtil {

	/** 录音监听 */
	public interface OnMediaRecorderUtilListener {
		/** 开始录音 */
		void onRecorderStart();

		/** 录音停止（无论是否有效） */
		void onRecorderStop();

		/** 录音结束：有效录音为音频附件，取消或无效时为 null */
		void onRecorderOver(AttachDescription result);
	}

	private static final long MIN_DURATION = 1000;
	private static final long MAX_DURATION = 60 * 1000;

	private final Context mContext;
	/**
	 * Bound to the main looper, so the ticker and the auto-finish run on the UI thread and may
	 * touch the dialog views.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private OnMediaRecorderUtilListener mListener;

	private MediaRecorder mRecorder;
	private File mFile;
	/**
	 * Taken from elapsedRealtime, which is unaffected by changes to the wall clock.
	 */
	private long mStartTime;
	private boolean isRecording;
	/**
	 * True while the finger is above the cancel line. It is reset on press, updated on move and
	 * read on release.
	 */
	private boolean isCancel;

	private Dialog mRecordDialog;
	private TextView mTvTime;
	private TextView mTvTip;

	/**
	 * Runs every 200 ms while recording. At 12345 ms used, it shows "12''". At 60 s it closes the
	 * dialog and finishes as if the finger were released normally.
	 */
	private final Runnable mTicker = new Runnable() {
		@Override
		public void run() {
			// Stops the loop if it fires after the recording has already finished.
			if (!isRecording) {
				return;
			}
			long used = SystemClock.elapsedRealtime() - mStartTime;
			if (used >= MAX_DURATION) {
				hideRecordDialog();
				finishRecorder(true);
				return;
			}
			if (mTvTime != null) {
				mTvTime.setText(used / 1000 + "''");
			}
			mHandler.postDelayed(this, 200);
		}
	};

	/**
	 * The touch listener is installed only when a button is given; otherwise only stopRecorder can
	 * end a recording.
	 */
	public MediaRecorderUtil(Context context, View recordButton) {
		mContext = context;
		if (recordButton != null) {
			recordButton.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return onButtonTouch(v, event);
				}
			});
		}
	}

	public void setListener(OnMediaRecorderUtilListener listener) {
		mListener = listener;
	}

	/** 是否正在录音 */
	public boolean isRecordering() {
		return isRecording;
	}

	/**
	 * 中途停止录音并作废（不交出附件）
	 */
	public void stopRecorder() {
		// Does not close the dialog and shows no toast.
		finishRecorder(false);
	}

	/** 关闭录音提示框 */
	public void hideRecordDialog() {
		if (mRecordDialog != null && mRecordDialog.isShowing()) {
			try {
				mRecordDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private boolean onButtonTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Clears the previous gesture's cancel state. Returning true even when starting
				// fails keeps MOVE and UP events coming to this listener.
				isCancel = false;
				if (startRecorder()) {
					showRecordDialog();
				}
				return true;
			case MotionEvent.ACTION_MOVE:
				if (isRecording) {
					// y is measured from the button's top edge. With a 120 px button, the tip
					// switches once y drops below -120.
					boolean cancel = event.getY() < -v.getHeight();
					// The tip is updated only when the state flips, not on every move.
					if (cancel != isCancel) {
						isCancel = cancel;
						updateTip();
					}
				}
				return true;
			case MotionEvent.ACTION_UP:
				hideRecordDialog();
				// After the 60-second auto-finish, isRecording is false, so the release does
				// nothing.
				if (isRecording) {
					finishRecorder(!isCancel);
				}
				return true;
			case MotionEvent.ACTION_CANCEL:
				hideRecordDialog();
				if (isRecording) {
					finishRecorder(false);
				}
				return true;
			default:
				return false;
		}
	}

	private boolean startRecorder() {
		if (isRecording) {
			return false;
		}
		// The file is named by the current time in milliseconds inside Constants.RES_AUDIO_PATH.
		mFile = FileUtil.createFile(Constants.RES_AUDIO_PATH, System.currentTimeMillis() + ".amr");
		mRecorder = new MediaRecorder();
		// MediaRecorder requires this order: source, format, encoder and output file, then
		// prepare, then start.
		try {
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mRecorder.setOutputFile(mFile.getAbsolutePath());
			mRecorder.prepare();
			mRecorder.start();
		} catch (Exception e) {
			e.printStackTrace();
			// Removes the recorder and any partial file; isRecording stays false, so later touch
			// events are ignored.
			releaseRecorder();
			deleteFile();
			Toast.makeText(mContext, "录音失败，请检查录音权限", Toast.LENGTH_SHORT).show();
			return false;
		}
		// Set only after start succeeded, so every later path may assume mRecorder is running.
		isRecording = true;
		mStartTime = SystemClock.elapsedRealtime();
		mHandler.post(mTicker);
		if (mListener != null) {
			mListener.onRecorderStart();
		}
		return true;
	}

	/**
	 * 结束录音；keep 为 true 且时长足够时交出附件，否则删除文件并交出 null
	 */
	private void finishRecorder(boolean keep) {
		if (!isRecording) {
			return;
		}
		// Cleared first, so a second call, such as the ticker and a release racing, returns early
		// and the recording finishes only once.
		isRecording = false;
		mHandler.removeCallbacks(mTicker);
		long duration = SystemClock.elapsedRealtime() - mStartTime;
		boolean ok = true;
		try {
			mRecorder.stop();
		} catch (Exception e) {
			// 刚开始就停止时没有数据
			ok = false;
		}
		releaseRecorder();
		if (mListener != null) {
			// The stop callback always comes before onRecorderOver.
			mListener.onRecorderStop();
		}
		AttachDescription result = null;
		// The recording is kept only if all three hold. 1600 ms rounds to "2"; 900 ms is discarded
		// with the too-short toast when keep is true.
		if (keep && ok && duration >= MIN_DURATION) {
			result = new AttachDescription();
			result.type = AttachDescription.AttachType.AUDIO;
			result.source_url = mFile.getAbsolutePath();
			result.duration = String.valueOf(Math.max(1, Math.round(duration / 1000.0)));
		} else {
			deleteFile();
			if (keep) {
				Toast.makeText(mContext, "录音时间太短", Toast.LENGTH_SHORT).show();
			}
		}
		if (mListener != null) {
			mListener.onRecorderOver(result);
		}
	}

	private void releaseRecorder() {
		if (mRecorder != null) {
			try {
				mRecorder.release();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Nulled so the recorder is released at most once.
			mRecorder = null;
		}
	}

	private void deleteFile() {
		if (mFile != null && mFile.exists()) {
			mFile.delete();
		}
	}

	private void showRecordDialog() {
		// The dialog and its two text views are built once and reused by later presses.
		if (mRecordDialog == null) {
			mRecordDialog = new Dialog(mContext);
			mRecordDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			LinearLayout box = new LinearLayout(mContext);
			box.setOrientation(LinearLayout.VERTICAL);
			box.setGravity(Gravity.CENTER);
			int pad = DensityUtil.dip2px(mContext, 20);
			box.setPadding(pad, pad, pad, pad);
			GradientDrawable bg = new GradientDrawable();
			bg.setColor(0xB0000000);
			bg.setCornerRadius(DensityUtil.dip2px(mContext, 8));
			box.setBackgroundDrawable(bg);
			mTvTime = new TextView(mContext);
			mTvTime.setTextColor(Color.WHITE);
			mTvTime.setTextSize(28);
			mTvTime.setGravity(Gravity.CENTER);
			mTvTip = new TextView(mContext);
			mTvTip.setTextSize(14);
			mTvTip.setGravity(Gravity.CENTER);
			mTvTip.setPadding(0, DensityUtil.dip2px(mContext, 10), 0, 0);
			box.addView(mTvTime);
			box.addView(mTvTip);
			mRecordDialog.setContentView(box);
			mRecordDialog.setCanceledOnTouchOutside(false);
			Window window = mRecordDialog.getWindow();
			if (window != null) {
				window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				// The background dim is cleared, so only the rounded dark box shows.
				window.clearFlags(android.view.WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			}
		}
		// The timer text is reset each time because the dialog is reused.
		mTvTime.setText("0''");
		updateTip();
		try {
			mRecordDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void updateTip() {
		if (mTvTip == null) {
			return;
		}
		if (isCancel) {
			mTvTip.setText("松开手指，取消发送");
			mTvTip.setTextColor(Color.RED);
		} else {
			mTvTip.setText("手指上滑，取消发送");
			mTvTip.setTextColor(Color.WHITE);
		}
	}
}
