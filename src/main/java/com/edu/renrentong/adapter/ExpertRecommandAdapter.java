/*
 * Binds each recommendation message as a dated block. The inner list of items is rebuilt from
 * message.parseDetailList() on every bind. Each item's listeners capture both the message and that
 * item's detail, so a tap stores the chosen detail on the message before handing the message to
 * the listener.
 */
package com.edu.renrentong.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.edu.renrentong.R;
import com.edu.renrentong.adapter.listener.AdapterListenerImpl;
import com.edu.renrentong.entity.Message;
import com.edu.renrentong.util.ImgOptionBuilder;
import com.edu.renrentong.util.StringUtil;
import com.edu.renrentong.util.ViewHolder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valrivel.common.adapter.BaseListAdapter;

import java.util.List;

/**
 * 每日推荐（最新）: one row per recommendation message (type 5), showing its time and one line
 * (title and picture) per recommended item of its content. A tap on an item makes it the
 * message's current detail and reports the message to subjectClickEvn; a long press reports
 * subjectLongClickEvn.
 */
public class ExpertRecommandAdapter extends BaseListAdapter<Message> {

	private final AdapterListenerImpl listener;
	private final ImageLoader imageLoader = ImageLoader.getInstance();
	private final DisplayImageOptions thumbImgOptions = ImgOptionBuilder.getThumbImgOptions();

	public ExpertRecommandAdapter(Context context, List<Message> list, AdapterListenerImpl listener) {
		super(context, list);
		this.listener = listener;
	}

	@Override
	protected View bindView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_expert_recommend, null);
		}
		final Message message = getItem(position);
		TextView time = ViewHolder.get(convertView, R.id.time);
		// created_at is parsed as "yyyy-MM-dd HH:mm" and shown again with year, month and day
		// characters.
		time.setText(StringUtil.getDateStrFromDate(
				StringUtil.getDateFromStr(message.getCreated_at(), "yyyy-MM-dd HH:mm"), "yyyy年MM月dd日 HH:mm"));
		LinearLayout ll_details = ViewHolder.get(convertView, R.id.ll_details);
		// Rows are reused, so the previous message's items are removed before this message's items
		// are added.
		ll_details.removeAllViews();
		List<Message.Detail> details = message.parseDetailList();
		for (final Message.Detail detail : details) {
			View item = mInflater.inflate(R.layout.act_xitongtuijian_item_list, ll_details, false);
			TextView subject = (TextView) item.findViewById(R.id.subject);
			ImageView picture = (ImageView) item.findViewById(R.id.picture);
			subject.setText(detail.getTitle());
			imageLoader.displayImage(detail.getImage_url(), picture, thumbImgOptions);
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					message.setDetail(detail);
					// A null listener still lets the tap record the chosen detail on the message.
					if (listener != null) {
						listener.subjectClickEvn(message);
					}
				}
			});
			item.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					if (listener != null) {
						listener.subjectLongClickEvn(message);
					}
					// Returning true consumes the long press, so no click follows it.
					return true;
				}
			});
			ll_details.addView(item);
		}
		return convertView;
	}
}
