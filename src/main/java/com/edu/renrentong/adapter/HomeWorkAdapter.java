/*
 * Turns Message items into item_home_work rows, showing the sender name with the time, the text
 * pulled from JSON content, an attachment grid, and a sign block for message type 7. Clicks and
 * long-clicks are forwarded to the NoticeAdapterListener. Views carry their message as a tag under
 * the key R.id.gv_media so the listener can find it. The adapter also acts as the internal click
 * and long-click listener for each AttachAdapter it creates.
 */
package com.edu.renrentong.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.edu.renrentong.R;
import com.edu.renrentong.adapter.listener.NoticeAdapterListener;
import com.edu.renrentong.database.FriendDao;
import com.edu.renrentong.entity.AttachDescription;
import com.edu.renrentong.entity.Message;
import com.edu.renrentong.util.ImgOptionBuilder;
import com.edu.renrentong.util.StringUtil;
import com.edu.renrentong.util.ViewHolder;
import com.edu.renrentong.widget.CustomLinkClickMethod;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valrivel.common.adapter.BaseListAdapter;

import java.util.List;

import org.json.JSONObject;

public class HomeWorkAdapter extends BaseListAdapter<Message> implements
		BaseListAdapter.OnInternalClickListener, BaseListAdapter.OnInternalLongClickListener {


	private NoticeAdapterListener noticeListener;

	private View.OnClickListener audioListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(noticeListener != null){
				noticeListener.voiceOnClick(v);
			}
		}
	};
	/**
	 * Before forwarding, a long-pressed TextView gets CustomLinkClickMethod as its movement
	 * method. Returning false leaves the event unconsumed.
	 */
	private View.OnLongClickListener internalLongClickListener = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			if(noticeListener != null){
				if(v instanceof  TextView){
					TextView tv =(TextView)v;
					tv.setMovementMethod(CustomLinkClickMethod.getInstance());
				}
				noticeListener.multimediaOnLongClick(v);
			}
			return false;
		}
	};
	private View.OnClickListener imgListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(noticeListener != null){
				noticeListener.imageOnClick(v);
			}
		}
	};
	/**
	 * Used on the sign action view, whose plain tag holds the message.
	 */
	private View.OnClickListener signedInfoListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(noticeListener != null){
				noticeListener.signInfoOnClick(v);
			}
		}
	};

	private ImageLoader imageLoader;
	private DisplayImageOptions thumbImgOptions;

	/**
	 * 一个用于显示用户名字的声明
	 */
	private FriendDao friendDao;
	public HomeWorkAdapter(Context context, List<Message> list,
			NoticeAdapterListener noticeListener) {
		super(context, list);
		this.noticeListener = noticeListener;
		imageLoader = ImageLoader.getInstance();
		thumbImgOptions = ImgOptionBuilder.getThumbImgOptions();
		friendDao = new FriendDao();
	}

	// 得到content
	private String getContent(Message message) {
		// If the stored content is a JSON object with a "content" key, that value is returned. A
		// JSON object without the key is returned as the raw JSON text, and non-JSON content is
		// returned unchanged because the parse error is swallowed.
		String content = "";
		try {
			content = message.getContent();
			JSONObject jsonObject = new JSONObject(content);

			if (jsonObject.has("content")) {
				content = jsonObject.getString("content");
			}

		}catch (Exception e){

		}

		return content;
	}

	@SuppressLint({ "InflateParams", "ResourceAsColor" })
	@Override
	public View bindView(final int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_home_work, null);
		}
		Message notice = (Message) getItem(position);

		TextView timeTV = (TextView) ViewHolder.get(convertView, R.id.tv_sendtime);
		TextView tv_text = (TextView) ViewHolder.get(convertView, R.id.tv_text);
		GridView gv_media = (GridView) ViewHolder.get(convertView, R.id.gv_media);


		// Re-formats the creation time from "yyyy-MM-dd HH:mm" into the Chinese year-month-day
		// pattern.
		String timestr = StringUtil.getDateStrFromDate(
				StringUtil.getDateFromStr(notice.getCreated_at(), "yyyy-MM-dd HH:mm"),
				"yyyy年MM月dd日 HH:mm");


		String senderName = "";


		senderName = friendDao.findFriendNameById(convertView.getContext(),notice.getSender_id());

		// An empty friend name leaves just the time; otherwise the name is prefixed with two
		// spaces.
		if(!senderName.equals("")){
			timestr =  senderName +  "  " + timestr;
		}

		timeTV.setText(timestr);
		// The message is tagged under R.id.gv_media on the grid, the text and the sign block, so a
		// long-click handler can read it from whichever view was pressed.
		gv_media.setTag(R.id.gv_media, notice);
		gv_media.setOnLongClickListener(internalLongClickListener);


		String content = getContent(notice);
		if (!TextUtils.isEmpty(content)) {
			tv_text.setVisibility(View.VISIBLE);
			tv_text.setText(content);
		} else {
			tv_text.setVisibility(View.GONE);
		}
		tv_text.setTag(R.id.gv_media, notice);
		tv_text.setOnLongClickListener(internalLongClickListener);
		loadContent(notice, gv_media);


		// Only type 7 shows the sign block; other types hide it so a recycled row does not keep
		// it.
		if (StringUtil.parseInt(notice.getMessage_type()) == 7) {
			ViewHolder.get(convertView, R.id.ll_signed_hint).setVisibility(View.VISIBLE);
			ViewHolder.get(convertView, R.id.ll_signed_hint).setOnLongClickListener(internalLongClickListener);
			ViewHolder.get(convertView, R.id.ll_signed_hint)
					.setTag(R.id.gv_media, notice);
			TextView signed_text = (TextView) ViewHolder.get(convertView, R.id.tv_signed_action);
			TextView signed_text_hint = (TextView) ViewHolder.get(convertView,
					R.id.tv_signed_hint);
			signed_text.setOnClickListener(signedInfoListener);
			signed_text.setTag(notice);
			// An already-signed message disables the action and shows the signed texts.
			if (notice.is_sign == 1) {
				signed_text.setEnabled(false);
				signed_text_hint.setText(R.string.hint_homework_signed);
				signed_text.setText(R.string.action_signed);

			} else {
				signed_text.setEnabled(true);
				signed_text_hint.setText(R.string.hint_homework_unsigned);
				signed_text.setText(R.string.action_unsigned);
			}
		} else {
			ViewHolder.get(convertView, R.id.ll_signed_hint).setVisibility(View.GONE);
		}
		return convertView;
	}

	@SuppressLint("ResourceAsColor")
	private void loadContent(Message message, GridView gv_media) {

		// With no attachments the grid is hidden. Otherwise a new AttachAdapter gets this adapter
		// as its click and long-click handler for the audio and image views.
		List<AttachDescription> attach_list = message.getAttach_list();
		if (attach_list != null && attach_list.size()>0) {
			gv_media.setVisibility(View.VISIBLE);
			AttachAdapter attachAdapter = new AttachAdapter(mContext,message,attach_list);
			attachAdapter.setOnInViewClickListener(R.id.ib_send_notice_audio, this);
			attachAdapter.setOnInViewClickListener(R.id.iv_send_notice_img, this);
			attachAdapter.setOnInViewLongClickListener(R.id.ib_send_notice_audio, this);
			attachAdapter.setOnInViewLongClickListener(R.id.iv_send_notice_img, this);

			gv_media.setAdapter(attachAdapter);
		} else {
			gv_media.setVisibility(View.GONE);
		}


	}
	
	@Override
	public void OnInternalClick(View convertView, View itemView, Integer position, Object item) {
		// Stores the item under the view's own id so voiceOnClick or imageOnClick can read it back
		// from the view. Other view ids are ignored.
		itemView.setTag(itemView.getId(), item);
		switch (itemView.getId()) {
			case R.id.ib_send_notice_audio:
				if(noticeListener != null){
					noticeListener.voiceOnClick(itemView);
				}
				break;
			case R.id.iv_send_notice_img:
				if(noticeListener != null){
					noticeListener.imageOnClick(itemView);
				}
				break;

			default:
				break;
		}
	}

	@Override
	public void onInternalLongClick(View convertView, View itemView, Integer position, Object item) {
		if(noticeListener != null){
			noticeListener.multimediaOnLongClick(itemView);
		}
	}
}
