/*
 * Feeds an expandable list in which each group row is a notice (MessageTheme) and each child row
 * is one of its comments. getGroupView fills a group row in a fixed sequence: sender name and
 * avatar from the local friend table, text, image and voice attachments, time, then a read counter
 * and an action button whose form depends on whether the current user is a teacher who sent the
 * notice, and finally a reply button. getChildView binds a single comment. Every click is
 * forwarded to the NoticeHistoryListener given to setHistoryListener and is ignored while none is
 * set. The user and teacher flag are read once in the constructor and never refreshed.
 */
package com.edu.renrentong.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.edu.renrentong.R;
import com.edu.renrentong.RRTApplication;
import com.edu.renrentong.adapter.homework.AudioAttachAdapter;
import com.edu.renrentong.adapter.listener.NoticeHistoryListener;
import com.edu.renrentong.database.FriendDao;
import com.edu.renrentong.entity.AttachDescription;
import com.edu.renrentong.entity.Friend;
import com.edu.renrentong.entity.MessageTheme;
import com.edu.renrentong.entity.ThemeComment;
import com.edu.renrentong.entity.User;
import com.edu.renrentong.util.ImgOptionBuilder;
import com.edu.renrentong.util.Init;
import com.edu.renrentong.util.ProcessUtil;
import com.edu.renrentong.util.StringUtil;
import com.edu.renrentong.util.ViewHolder;
import com.edu.renrentong.widget.FixedListView;
import com.edu.renrentong.widget.NineGridlayout;
import com.edu.renrentong.widget.comment.CommentExpandAdapter;
import com.edu.renrentong.widget.comment.CommentExpandableListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valrivel.common.adapter.BaseListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 通知消息历史
 * 
 */
public class NoticeHistoryAdapter extends CommentExpandAdapter {
	/**
	 * Copied from the user at construction; together with isSelf it picks the sender-teacher
	 * layout in loadReadStatic and loadRemindInfo.
	 */
	private boolean isTeacher = false;
	private final Context mcontext;
	/**
	 * Held by reference. getGroupCount treats null as empty, but the other accessors assume the
	 * list is non-null.
	 */
	private final List<MessageTheme> mdata;
	private final ImageLoader instance;
	private final DisplayImageOptions headerOptions;
	private final DisplayImageOptions thumbImgOptions;
	private LayoutInflater mInflater;
	private final FriendDao friendDao;
	private final User user;
	private NoticeHistoryListener historyListener;

	/**
	 * ProcessUtil.getUser must return a user here, since isTeacher is called on the result at
	 * once.
	 */
	public NoticeHistoryAdapter(Context context,
			CommentExpandableListView exListView, List<MessageTheme> data) {
		super(exListView);
		this.mcontext = context;
		mdata = data;
		instance = ImageLoader.getInstance();
		headerOptions = ImgOptionBuilder
				.getHeaderOptions(R.drawable.f_default_header);
        thumbImgOptions = ImgOptionBuilder.getThumbImgOptions();
		mInflater = LayoutInflater.from(context);
		friendDao = new FriendDao();
		user = ProcessUtil.getUser(mcontext);
		this.isTeacher = user.isTeacher();
	}

	public void setHistoryListener(NoticeHistoryListener historyListener) {
		this.historyListener = historyListener;
	}

	/**
	 * Builds "已阅:" + no_read_num + "/" + total_num with the first number in blue and the rest in
	 * black. Example: "3" and "10" give "已阅:3/10", with start = 3 and end = 4, so only the
	 * character at index 3 is blue.
	 */
	private SpannableString getReadInfo(MessageTheme data) {
		String retStr = "已阅:";
		int start = retStr.length();
		String notStr = StringUtil.getNotNullStr(data.no_read_num);
		int end = start + notStr.length();
		String totalStr = StringUtil.getNotNullStr(data.getTotal_num());
		retStr = retStr + notStr + "/" + totalStr;
		SpannableString ret = new SpannableString(retStr);
		ret.setSpan(new ForegroundColorSpan(Color.BLACK), 0, start,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ret.setSpan(new ForegroundColorSpan(Color.BLUE), start, end,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ret.setSpan(new ForegroundColorSpan(Color.BLACK), end, retStr.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return ret;
	}

	/**
	 * Parses create_at and formats it back with the same minute pattern. Any parse or format
	 * exception yields "", which leaves the time view blank.
	 */
	private String getTimeStr(MessageTheme data) {
		String ret = "";
		try {
			ret = StringUtil.getDateStrFromDate(
					StringUtil.getDateFromStr(data.create_at, "yyyy-MM-dd HH:mm"),
					"yyyy-MM-dd HH:mm");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	@Override
	public int getGroupCount() {
		// A null notice list counts as zero groups.
		return mdata!=null?mdata.size():0;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A notice with no comment list has zero children. getChild relies on the list only being
		// asked for children within this count.
		List<ThemeComment> commentList = mdata.get(groupPosition).commentList;
		return commentList != null ? commentList.size() : 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mdata.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return mdata.get(groupPosition).commentList.get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are plain positions, so they follow the row and not the notice.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View converView, ViewGroup parent) {
		final MessageTheme itemData = (MessageTheme) getGroup(groupPosition);
		// Recycled rows come back as they were, so each load step below must reset every view it
		// may have changed for an earlier notice.
		if (converView == null) {
			converView = mInflater.inflate(R.layout.item_notice_history_group,
					null);
		}
		loadUserInfo(converView, itemData.sender_id);
		TextView tv_content = (TextView) ViewHolder.get(converView,
				R.id.tv_content);
		tv_content.setText(itemData.text);

		loadAttach(converView, itemData);

		TextView tv_time = (TextView) ViewHolder.get(converView, R.id.tv_time);
		tv_time.setText(getTimeStr(itemData));

		loadReadStatic(converView, itemData);

		loadRemindInfo(converView, itemData);
		loadReply(converView, groupPosition, itemData);

		loadReadDetail(converView, itemData);
		return converView;
	}

	/**
	 * The release-detail text is hidden for every notice.
	 */
	private void loadReadDetail(View converView, MessageTheme itemData) {
		TextView tv_realse_detail = (TextView) ViewHolder.get(converView,
				R.id.tv_realse_detail);
		tv_realse_detail.setVisibility(View.GONE);
	}

	/**
	 * The listener is replaced on every bind, so a click reports this row's current position and
	 * notice, not those of a notice the row showed earlier.
	 */
	private void loadReply(final View converView, final int groupPosition,
			final MessageTheme itemData) {
		Button btn_reply = (Button) ViewHolder
				.get(converView, R.id.btn_reply);
		btn_reply.setOnClickListener(new View.OnClickListener() {             

					@Override
					public void onClick(View v) {
						if (historyListener != null) {
							historyListener.onReplyClick(converView,
											groupPosition, itemData);
						}
					}
				});
	}

	/**
	 * Four states. A teacher who sent the notice sees either a disabled "all read" button or an
	 * enabled remind button that calls onRemindClick. Anyone else sees the has-read text, disabled
	 * once is_post_read is 1 and otherwise calling onReadClick. Disabled states keep any listener
	 * set by an earlier bind, but a disabled button delivers no clicks.
	 */
	private void loadRemindInfo(View converView, final MessageTheme itemData) {
		Button btn_remind = (Button) ViewHolder.get(converView,
				R.id.btn_accept);
		boolean isSelf = isSelf(itemData.sender_id);
		if (isTeacher && isSelf) {
			// Only the value 1 counts as all read; any other value shows the remind button.
			if (itemData.is_all_post_read == 1) {
				btn_remind.setText(R.string.all_read);
				btn_remind.setEnabled(false);
				setButtonStyle(btn_remind, R.drawable.selector_btn_notice_read,
						false);
			} else {
				btn_remind.setEnabled(true);
				btn_remind.setText(R.string.btn_remind);

				btn_remind
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								if (historyListener != null) {
									historyListener.onRemindClick(itemData);
								}
							}
						});
				setButtonStyle(btn_remind, R.drawable.selector_btn_remind, true);
			}
		} else {
			btn_remind.setText(R.string.btn_has_read);
			if (itemData.is_post_read == 1) {
				btn_remind.setEnabled(false);
				setButtonStyle(btn_remind, R.drawable.selector_btn_notice_read,
						false);
			} else {
				btn_remind.setEnabled(true);
				setButtonStyle(btn_remind, R.drawable.selector_btn_notice_read,
						true);
				btn_remind
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								if (historyListener != null) {
									historyListener.onReadClick(itemData);
								}
							}
						});

			}
		}
	}

	/**
	 * Puts the drawable on the left and sets the text colour from the enable flag. Bounds are set
	 * to the drawable's minimum size because setCompoundDrawables draws nothing without bounds.
	 * Resources come from the application context.
	 */
	private void setButtonStyle(Button view, int id, boolean enable) {
		Context mContext = RRTApplication.getContext();
		Drawable drawable = mContext.getResources().getDrawable(id);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		view.setCompoundDrawables(drawable, null, null, null);
	if(enable){
		view.setTextColor(mContext.getResources().getColor(R.color.hw_action_normal));
	}else{
		view.setTextColor(mContext.getResources().getColor(R.color.hw_action_disable));
	}
		
	}

	/**
	 * A null or empty sender id never matches the current user.
	 */
	private boolean isSelf(String sender_id) {
		String userId = user.getUserId();
		if (!TextUtils.isEmpty(sender_id) && sender_id.equals(userId)) {
			return true;
		}
		return false;
	}

	/**
	 * The read counter is shown only to a teacher viewing a notice they sent; every other row
	 * hides it.
	 */
	private void loadReadStatic(View converView, MessageTheme itemData) {
		boolean isSelf = isSelf(itemData.sender_id);
		TextView tv_statu = (TextView) ViewHolder.get(converView,
				R.id.tv_statu);
		if (isTeacher && isSelf) {
			tv_statu.setVisibility(View.VISIBLE);
			tv_statu.setText(getReadInfo(itemData));
		} else {
			tv_statu.setVisibility(View.GONE);
		}
	}

	/**
	 * Splits attachments by type: "1001" items go to the image grid and "1002" items go to the
	 * voice list. Items of any other type are not shown. Each part hides its view when it has
	 * nothing to show.
	 */
	private void loadAttach(final View converView,
			final MessageTheme itemData) {
		final NineGridlayout gv_catlist = (NineGridlayout) ViewHolder.get(converView,
				R.id.gv_catlist);
		final FixedListView lv_voice_list = (FixedListView) ViewHolder.get(converView,
				R.id.lv_voice_list);
		List<AttachDescription> attachList = itemData.getAttach_list();
		if (attachList != null && attachList.size() > 0) {
			List<AttachDescription> voiceList = new ArrayList<AttachDescription>();
			List<AttachDescription> picList = new ArrayList<AttachDescription>();
			for (AttachDescription item : attachList) {
				if ("1001".equals(item.type)) {
					picList.add(item);
				} else if ("1002".equals(item.type)) {
					voiceList.add(item);
				}
			}
			if (picList.size() > 0) {
				gv_catlist.setVisibility(View.VISIBLE);
				// Image taps are forwarded with the grid's own position and item arguments
				// unchanged.
				gv_catlist.setInternalClickLisener(new BaseListAdapter.OnInternalClickListener() {				
					@Override
					public void OnInternalClick(View convertView, View itemView,
							Integer position, Object item) {
						if(historyListener!=null){
							historyListener.OnInternalClick(convertView, itemView, position, item);
						}
					}
				});
				gv_catlist.setImagesData(picList);
			} else {
				gv_catlist.setVisibility(View.GONE);
			}
			if (voiceList.size() > 0) {
				lv_voice_list.setVisibility(View.VISIBLE);
				// A new audio adapter is built on every bind. Only taps on iv_voice_anim inside it
				// are forwarded.
				AudioAttachAdapter voiceAdapter = new AudioAttachAdapter(mcontext,
						voiceList);
				voiceAdapter.setOnInViewClickListener(R.id.iv_voice_anim,
						new BaseListAdapter.OnInternalClickListener() {
							@Override
							public void OnInternalClick(View convertView,
									View itemView, Integer position, Object item) {
								if(historyListener!=null){
									historyListener.OnInternalClick(convertView, itemView, position, item);
								}
							}
						});
				lv_voice_list.setAdapter(voiceAdapter);
			} else {
				lv_voice_list.setVisibility(View.GONE);
			}
		} else {
			// No attachments, or a null list, hides both views so a recycled row shows none from
			// an earlier notice.
			gv_catlist.setVisibility(View.GONE);
			lv_voice_list.setVisibility(View.GONE);
		}
	}

	/**
	 * The sender is looked up in the local friend table. If it is absent and the sender is the
	 * current user, the user's own name is used. The name and avatar are cleared first, so a
	 * recycled row shows no earlier sender. Any exception is printed.
	 */
	private void loadUserInfo(View converView, String sender_id) {
		try {
			ImageView iv_header = (ImageView) ViewHolder.get(converView,
					R.id.iv_header);
			TextView tv_name = (TextView) ViewHolder.get(converView,
					R.id.tv_name);
			tv_name.setText("");
			// A load still pending for the row's previous sender is cancelled first; otherwise it
			// could finish after this bind and show the wrong avatar.
			instance.cancelDisplayTask(iv_header);
			iv_header.setImageResource(R.drawable.f_default_header);
			Friend senderinfo = friendDao.findFriendById(mcontext, sender_id);
			if (senderinfo != null) {
				if (!TextUtils.isEmpty(senderinfo.getRealName())) {
					tv_name.setText(senderinfo.getRealName());
				}
				String headerImageUrl = senderinfo.getHeader_image_url();
				instance.displayImage(Init.getInstance().getJIEKOU_BASE_URL()
						+ headerImageUrl, iv_header, headerOptions);
			} else if (isSelf(sender_id)) {
				if (!TextUtils.isEmpty(user.getRealName())) {
					tv_name.setText(user.getRealName());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Comment rows are bound by position inside the notice's comment list.
	 */
	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_notice_comment, null);
		}
		View view_line = com.edu.renrentong.util.ViewHolder.get(convertView,
				R.id.view_line);
		// The divider line appears only above the first comment of a notice.
		if (childPosition == 0) {
			view_line.setVisibility(View.VISIBLE);
		} else {
			view_line.setVisibility(View.GONE);
		}

		final ThemeComment comment = (ThemeComment) getChild(groupPosition,
				childPosition);
		TextView tv_comment = (TextView) com.edu.renrentong.util.ViewHolder
				.get(convertView, R.id.tv_comment);
		// A final copy is needed because the anonymous listener can't capture the reassigned
		// parameter.
		final View finalConvertView = convertView;
		tv_comment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (historyListener != null) {
					historyListener.onChildClick(finalConvertView,
							groupPosition, childPosition);
				}
			}
		});
		// ThemeComment fills the text view itself.
		comment.buildComment(mcontext, tv_comment); // 显示评论内容
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
