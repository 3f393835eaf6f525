/*
 * Binds each chat message into a row that holds both a left and a right bubble and hides the
 * unused side. bindView decides the time line with showTime and picks the side from is_come. It
 * then lets bindContent show the text, picture or voice part. toUri turns stored image paths into
 * addresses the image loader accepts.
 */
package com.edu.renrentong.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.edu.renrentong.R;
import com.edu.renrentong.business.FriendService;
import com.edu.renrentong.config.MessageType;
import com.edu.renrentong.entity.Message;
import com.edu.renrentong.util.ImgOptionBuilder;
import com.edu.renrentong.util.Init;
import com.edu.renrentong.util.StringUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valrivel.common.adapter.BaseListAdapter;

import java.util.List;

/**
 * 聊天气泡：收到的在左，自己发的在右（带发送状态）；文本、图片或语音。
 * 群聊中收到的消息显示发送人姓名。
 */
public class ChatDetailAdapter extends BaseListAdapter<Message> {

	/** 与上一条相隔超过 5 分钟时显示时间 */
	private static final long TIME_GAP = 5 * 60 * 1000;

	/**
	 * Only group chats show the sender's name over received messages.
	 */
	private final boolean isGroup;
	/**
	 * Looks up the sender's name each time a received group message is bound.
	 */
	private final FriendService friendService = new FriendService();
	private final ImageLoader imageLoader = ImageLoader.getInstance();
	private final DisplayImageOptions thumbOptions = ImgOptionBuilder.getThumbImgOptions();

	public ChatDetailAdapter(Context context, List<Message> list, boolean isGroup) {
		super(context, list);
		this.isGroup = isGroup;
	}

	@Override
	protected View bindView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_chat_detail, parent, false);
		}
		Message msg = getItem(position);
		TextView time = (TextView) convertView.findViewById(R.id.tv_time);
		if (showTime(position)) {
			time.setVisibility(View.VISIBLE);
			time.setText(StringUtil.getNotNullStr(msg.created_at));
		} else {
			time.setVisibility(View.GONE);
		}
		// is_come equal to 0 means the message is one's own; null or any other value puts it on
		// the left.
		boolean mine = msg.is_come != null && msg.is_come == 0;
		convertView.findViewById(R.id.ll_left).setVisibility(mine ? View.GONE : View.VISIBLE);
		convertView.findViewById(R.id.ll_right).setVisibility(mine ? View.VISIBLE : View.GONE);
		if (mine) {
			bindContent(convertView, msg, R.id.tv_right_text, R.id.iv_right_pic, R.id.tv_right_voice);
			TextView state = (TextView) convertView.findViewById(R.id.tv_right_state);
			// send_state 0 shows "sending" and 2 shows "failed"; any other value clears the text,
			// which matters on reused rows.
			if (msg.send_state == 0) {
				state.setText(R.string.chat_sending);
			} else if (msg.send_state == 2) {
				state.setText(R.string.chat_send_failed);
			} else {
				state.setText("");
			}
		} else {
			bindContent(convertView, msg, R.id.tv_left_text, R.id.iv_left_pic, R.id.tv_left_voice);
			TextView name = (TextView) convertView.findViewById(R.id.tv_left_name);
			if (isGroup) {
				name.setVisibility(View.VISIBLE);
				name.setText(friendService.getFriendNameByFriendId(mContext, msg.sender_id));
			} else {
				name.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	private void bindContent(View row, Message msg, int textId, int picId, int voiceId) {
		TextView text = (TextView) row.findViewById(textId);
		ImageView pic = (ImageView) row.findViewById(picId);
		TextView voice = (TextView) row.findViewById(voiceId);
		// All three views are hidden first because rows are reused; then only the one for this
		// message type is shown.
		text.setVisibility(View.GONE);
		pic.setVisibility(View.GONE);
		voice.setVisibility(View.GONE);
		if (msg.message_type == MessageType.PICTURE) {
			pic.setVisibility(View.VISIBLE);
			// The thumbnail is used when present; otherwise the full image is used.
			String url = TextUtils.isEmpty(msg.thumb_image_url) ? msg.source_image_url : msg.thumb_image_url;
			imageLoader.displayImage(toUri(url), pic, thumbOptions);
		} else if (msg.message_type == MessageType.AUDIO) {
			voice.setVisibility(View.VISIBLE);
			// Audio length "5" is shown as 5''; an empty length shows nothing.
			voice.setText(TextUtils.isEmpty(msg.audio_length) ? "" : msg.audio_length + "''");
		} else {
			text.setVisibility(View.VISIBLE);
			text.setText(StringUtil.getNotNullStr(msg.content));
		}
	}

	/**
	 * Previous 10:00:00 and current 10:06:00 differ by 360000 ms, more than 300000, so the time
	 * shows; 10:04:59 does not. A date that cannot be parsed also shows the time.
	 */
	private boolean showTime(int position) {
		if (position == 0) {
			return true;
		}
		java.util.Date cur = StringUtil.getDateFromStr(getItem(position).created_at, "yyyy-MM-dd HH:mm:ss");
		java.util.Date prev = StringUtil.getDateFromStr(getItem(position - 1).created_at, "yyyy-MM-dd HH:mm:ss");
		return cur == null || prev == null || cur.getTime() - prev.getTime() > TIME_GAP;
	}

	/**
	 * 本地文件、服务器路径（/cache…，接在接口地址之后）或完整网址
	 */
	public static String toUri(String path) {
		if (TextUtils.isEmpty(path)) {
			return null;
		}
		if (path.startsWith("http://") || path.startsWith("https://") || path.startsWith("file://")) {
			return path;
		}
		if (path.startsWith("/cache")) {
			return Init.getInstance().getJIEKOU_BASE_URL() + path;
		}
		return "file://" + path;
	}
}
