/*
 * Shows one sent notice from the "notice" extra: subject, send time, receivers, text and an
 * attachment grid. Tapping a picture attachment opens it in `BigImageActivity`. The audio button
 * of an attachment plays its clip through one `MediaPlayer`, and a second tap stops playback.
 * Playback is also stopped in `onPause`.
 */
package com.edu.renrentong.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.edu.renrentong.R;
import com.edu.renrentong.activity.base.BaseActivity;
import com.edu.renrentong.adapter.AttachAdapter;
import com.edu.renrentong.adapter.SendLogAdapter;
import com.edu.renrentong.entity.AttachDescription;
import com.edu.renrentong.entity.Message;
import com.edu.renrentong.entity.SelectInfo;
import com.edu.renrentong.util.Init;
import com.edu.renrentong.util.StringUtil;
import com.valrivel.common.adapter.BaseListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 一条已发送的通知（作业、提醒……）的详情（extra notice）：主题、时间、接收人、正文和附件（图片可放大，语音可播放）
 */
public class NoticeDetailXiActivity extends BaseActivity {

	private MediaPlayer player;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_notice_detail_xi);
		findViewById(R.id.image_btn_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.title)).setText(R.string.notice_detail_title);
		Message notice = (Message) getIntent().getSerializableExtra("notice");
		// Without a notice the screen stays empty apart from its title.
		if (notice != null) {
			show(notice);
		}
	}

	private void show(Message notice) {
		((TextView) findViewById(R.id.tv_subject)).setText(SendLogAdapter.getSubject(notice));
		((TextView) findViewById(R.id.tv_sendtime)).setText(StringUtil.getNotNullStr(notice.created_at));
		SelectInfo selectInfo = notice.getSelect_info();
		// With no selection info, the receivers line is left blank instead of showing the label
		// alone.
		String receivers = selectInfo == null ? "" : selectInfo.getSelectedName();
		((TextView) findViewById(R.id.tv_receivers)).setText(
				receivers.length() > 0 ? getString(R.string.send_log_receivers, receivers) : "");
		((TextView) findViewById(R.id.tv_text)).setText(notice.parseNotifyContent());

		List<AttachDescription> attachs = notice.getAttach_list();
		// A null attachment list is replaced by an empty one so the adapter always has a list.
		if (attachs == null) {
			attachs = new ArrayList<AttachDescription>();
		}
		final AttachAdapter attachAdapter = new AttachAdapter(this, notice, attachs);
		attachAdapter.setOnInViewClickListener(R.id.ib_send_notice_audio, new BaseListAdapter.OnInternalClickListener() {
			@Override
			public void OnInternalClick(View convertView, View clickView, Integer position, Object item) {
				playVoice(((AttachDescription) item).source_url);
			}
		});
		GridView grid = (GridView) findViewById(R.id.gv_media);
		grid.setAdapter(attachAdapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				AttachDescription des = attachAdapter.getItem(position);
				// Only picture attachments open the large viewer, through a `Message` that carries
				// just the source image URL.
				if (des.isPic()) {
					Message msg = new Message();
					msg.source_image_url = des.getSourseImgUrl();
					startActivity(new Intent(getContext(), BigImageActivity.class).putExtra("msg", msg));
				}
			}
		});
	}

	private void playVoice(String path) {
		boolean wasPlaying = player != null;
		stopVoice();
		// A tap during playback only stops it; an empty path does nothing.
		if (wasPlaying || TextUtils.isEmpty(path)) {
			return;
		}
		try {
			player = new MediaPlayer();
			// Paths starting with "/cache" are made absolute with the configured API base URL;
			// other paths are used as they are.
			player.setDataSource(path.startsWith("/cache") ? Init.getInstance().getJIEKOU_BASE_URL() + path : path);
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					stopVoice();
				}
			});
			player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					// Starts only if this player is still the current one, not one already
					// replaced or released.
					if (mp == player) {
						mp.start();
					}
				}
			});
			player.prepareAsync();
		} catch (Exception e) {
			e.printStackTrace();
			// A setup failure releases the player and leaves `player` null.
			stopVoice();
		}
	}

	private void stopVoice() {
		if (player != null) {
			try {
				player.release();
			} catch (Exception e) {
				e.printStackTrace();
			}
			player = null;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Releases any player when the screen leaves the foreground, so audio does not keep
		// playing.
		stopVoice();
	}
}
