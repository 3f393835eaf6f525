/*
 * Binds sent-message rows: subject, creation time, parsed notice content and a receivers line. A
 * 浏览 button passes the row's message to the listener. getSubject is public static and works on any
 * Message.
 */
package com.edu.renrentong.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.edu.renrentong.R;
import com.edu.renrentong.adapter.listener.AdapterListener;
import com.edu.renrentong.business.message.MsgTypeBiz;
import com.edu.renrentong.entity.Message;
import com.edu.renrentong.entity.SelectInfo;
import com.edu.renrentong.util.StringUtil;
import com.valrivel.common.adapter.BaseListAdapter;

import org.json.JSONObject;

import java.util.List;

/**
 * 发件记录：主题、时间、内容、接收人和“浏览”
 */
public class SendLogAdapter extends BaseListAdapter<Message> {

	private final AdapterListener listener;

	public SendLogAdapter(Context context, List<Message> list, AdapterListener listener) {
		super(context, list);
		this.listener = listener;
	}

	@Override
	protected View bindView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_send_log, parent, false);
		}
		final Message msg = getItem(position);
		((TextView) convertView.findViewById(R.id.tv_subject)).setText(getSubject(msg));
		((TextView) convertView.findViewById(R.id.tv_sendtime)).setText(StringUtil.getNotNullStr(msg.created_at));
		((TextView) convertView.findViewById(R.id.tv_text)).setText(msg.parseNotifyContent());
		SelectInfo selectInfo = msg.getSelect_info();
		// With no select info or an empty name list the receivers view is blank. Otherwise the
		// names are formatted into the send_log_receivers string.
		String receivers = selectInfo == null ? "" : selectInfo.getSelectedName();
		((TextView) convertView.findViewById(R.id.tv_receivers)).setText(
				receivers.length() > 0 ? mContext.getString(R.string.send_log_receivers, receivers) : "");
		// A new listener is attached on each bind, so the recycled button always refers to this
		// row's message.
		convertView.findViewById(R.id.tv_liulan).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.liulanClickEvn(msg);
				}
			}
		});
		return convertView;
	}

	/**
	 * 正文 JSON 的 subject；没有时为该类型的标题
	 */
	public static String getSubject(Message msg) {
		// Any parse failure falls through to the type title. A JSON body whose subject is missing
		// or empty does too: {"subject":""} gives MsgTypeBiz.getJiaXiaoTitle(message_type).
		try {
			JSONObject json = new JSONObject(msg.content);
			String subject = json.optString("subject");
			if (subject.length() > 0) {
				return subject;
			}
		} catch (Exception e) {
			// 正文不是 JSON
		}
		return MsgTypeBiz.getJiaXiaoTitle(msg.message_type);
	}
}
