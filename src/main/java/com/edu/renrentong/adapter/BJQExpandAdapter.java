/*
 * Shows a feed of topics in an ExpandableListView, with each topic as a group row and its comments
 * as child rows. Every notifyDataSetChanged expands all groups and installs a group click listener
 * that swallows clicks, so topics stay open. getGroupView fills a topic row with the avatar,
 * title, HTML body, attachment grid, time, likes, and the delete and pop-up buttons, whose actions
 * go to the listeners given at construction. Tapping the body or a thumbnail starts a detail or
 * big-image activity. Comment rows are drawn by TopicComment.buildComment.
 */
package com.edu.renrentong.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.edu.renrentong.R;
import com.edu.renrentong.activity.BigImageActivity;
import com.edu.renrentong.activity.base.BaseActivity;
import com.edu.renrentong.activity.messages.BJQActivity;
import com.edu.renrentong.activity.rrt.DynamicDtailActivity;
import com.edu.renrentong.activity.rrt.TalkDetailActivity;
import com.edu.renrentong.adapter.listener.BjqDelListener;
import com.edu.renrentong.adapter.listener.FloatPopListener;
import com.edu.renrentong.database.FriendDao;
import com.edu.renrentong.entity.Message;
import com.edu.renrentong.entity.Topic;
import com.edu.renrentong.entity.TopicAttach;
import com.edu.renrentong.entity.TopicComment;
import com.edu.renrentong.entity.User;
import com.edu.renrentong.util.BJQFloatPop;
import com.edu.renrentong.util.DateUtil;
import com.edu.renrentong.util.ImgOptionBuilder;
import com.edu.renrentong.util.MyTagHandler;
import com.edu.renrentong.util.NetworkImageGetter;
import com.edu.renrentong.util.ProcessUtil;
import com.edu.renrentong.util.StringUtils;
import com.edu.renrentong.widget.FixedGridView;
import com.edu.renrentong.widget.NoLineSpan;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.edu.renrentong.util.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class BJQExpandAdapter extends BaseExpandableListAdapter {
	private static final int maxlines = 3;
	/**
	 * Starts as a copy of the constructor's list. setGroup later replaces it with the caller's own
	 * list object.
	 */
	private List<Topic> group = new ArrayList<Topic>();
	/** 上下文对象 */
	private Context mContext;
	private BaseActivity bjq;
	private LayoutInflater mInflater;
	private ImageLoader imageLoader;
	private DisplayImageOptions headerOptions;
	private String header_url;
	private String username;
	private final User user;
	/**
	 * True when the feed is the current user's own. It enables the delete button on the user's
	 * topics and turns off avatar navigation.
	 */
	private boolean isself;
	private final FriendDao friendDao;
	private FloatPopListener floatListener;
	/** 自定义回调接口 */
	private BjqDelListener mdelListener;
	private ExpandableListView exListView;

	public BJQExpandAdapter(Context context, ExpandableListView exListView,
			boolean isself, List<Topic> list, FloatPopListener floatListener, BjqDelListener listener) {
		mContext = context;
		// The context must be a BaseActivity, because the body click starts detail screens through
		// its startAct.
		bjq = (BaseActivity) mContext;
		group.clear();
		group.addAll(list);
		this.isself = isself;

		mInflater = LayoutInflater.from(context);
		imageLoader = ImageLoader.getInstance(); // 获取ImageLoader实例
		headerOptions = ImgOptionBuilder
				.getHeaderOptions(R.drawable.bjq_default_header);
		user = ProcessUtil.getUser(context);
		header_url = user.getDomain().getHdxx_url() + "/comments.photo?img=";
		this.floatListener = floatListener;
		username = user.getRegisterName();
		this.mdelListener = listener;
		this.exListView = exListView;
		friendDao = new FriendDao();
	}

	public void setGroup(List<Topic> list) {
		group = list;
		notifyDataSetChanged();
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();

		// Expansion is redone on every change, because groups added through setGroup start
		// collapsed.
		for (int i = 0; i < getGroupCount(); i++) {
			exListView.expandGroup(i);
		}
		exListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// Returning true consumes the click, so a tap on a topic never collapses its
				// comments.
				return true;
			}
		});
	}

	private void showBigImage(TattachAdapter tattachAdapter, int position) {
		Message message = new Message();
		TopicAttach attach = (TopicAttach) tattachAdapter.getItem(position);
		// A thumbnail URL ending in ".thumb" opens the attachment's source image. Any other thumb
		// URL is used as the full image itself.
		if (attach.thumb.endsWith(".thumb")) {
			message.source_image_url = attach.getSource();
		} else {
			message.source_image_url = attach.thumb;
		}
		Intent intent = new Intent(mContext, BigImageActivity.class);
		intent.putExtra("msg", message);
		mContext.startActivity(intent);
	}

	public List<Topic> getData() {
		return group;
	}

	@Override
	public int getGroupCount() {
		return group == null ? 0 : group.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		Topic topic = (Topic) getGroup(groupPosition);
		// A topic whose comment list is null has no child rows.
		return topic.getTotalComment() != null ? topic.getTotalComment().size()
				: 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return group.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		Topic topic = (Topic) getGroup(groupPosition);
		return topic.getTotalComment().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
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
	public View getGroupView(final int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_bjq, null);
		}
		final int itemPos = groupPosition;
		final Topic topic = (Topic) getGroup(groupPosition);
		final TextView tvContent = ViewHolder.get(convertView, R.id.tv_content);
		final TextView tvtitle = ViewHolder.get(convertView, R.id.tv_title);
		final View hint = ViewHolder.get(convertView, R.id.view_hint);
		final ImageButton btn_float = ViewHolder.get(convertView,
				R.id.btn_float);
		final ImageView iv_header = ViewHolder
				.get(convertView, R.id.iv_header);
		final TextView tv_sender = ViewHolder.get(convertView, R.id.tv_sender);
		final FixedGridView gv_catlist = ViewHolder.get(convertView,
				R.id.gv_catlist);
		final TextView tv_createtime = ViewHolder.get(convertView,
				R.id.tv_createtime);
		final TextView tv_like = ViewHolder.get(convertView, R.id.tv_like);
		final TextView tv_del = ViewHolder.get(convertView, R.id.tv_del);
		final View view_line = ViewHolder.get(convertView, R.id.view_line);

		String imgPath = null;
		friendDao.queryHeaderByName(topic.doingUserName);
		// When the author photo is empty, a null URI goes to the loader with the default-header
		// options.
		if (!TextUtils.isEmpty(topic.doingUserPhoto)) {
			imgPath = topic.doingUserPhoto;
		}
		imageLoader.displayImage(imgPath, iv_header, headerOptions);
		iv_header.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the avatar opens the author's feed only when the list is not the user's
				// own feed.
				if (!isself) {
					startBJQById(topic.doingUserId, topic.doingUserName);
				}

			}
		});
		// The title line is hidden only when both title and blog description are empty. A blog
		// with no title still shows "《》".
		if (TextUtils.isEmpty(topic.title) && TextUtils.isEmpty(topic.blogDesc)) {
			tvtitle.setVisibility(View.GONE);
		} else {
			tvtitle.setVisibility(View.VISIBLE);
			// Titles longer than 16 characters are cut to their first 15 characters plus "...". A
			// 20-character title shows 15 characters and the dots, while a 16-character title is
			// shown whole.
			if (topic.title != null && topic.title.length() > 16) {
				String s1 = topic.title.substring(0, 15);
				tvtitle.setText("《" + s1 + "...》");
			} else {
				tvtitle.setText("《" + (topic.title == null ? "" : topic.title) + "》");
			}
		}
		tv_sender.setText(topic.doingUserName);
		// The body has three cases. A plain post (doingDesc without blogDesc) is shown in full,
		// with emoticons and "/n" turned into line breaks. A blog (both fields set) is rendered as
		// HTML with network images and custom tags, capped at 8 lines with an ellipsis at the end.
		// Any other topic hides the body.
		if (!TextUtils.isEmpty(topic.doingDesc) && TextUtils.isEmpty(topic.blogDesc)) {
			String replaceAll = topic.doingDesc.replaceAll("\t", "");
			// Line limit and ellipsis are reset here because a recycled view may come from a blog
			// row limited to 8 lines.
			tvContent.setMaxLines(Integer.MAX_VALUE);
			tvContent.setEllipsize(null);
			tvContent.setVisibility(View.VISIBLE);
			Spanned fromHtml = Html.fromHtml(replaceAll);
			tvContent.setClickable(false);
			SpannableString spStr = new SpannableString(fromHtml);
			ClickableSpan clickSpan = new NoLineSpan(topic.doingDesc);
			spStr.setSpan(clickSpan, 0, spStr.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			toSBC(spStr.toString());
			tvContent.setText(StringUtils.getEmotionContent(mContext,
					tvContent, topic.doingDesc.replaceAll("/n", "\n")));
		} else if (!TextUtils.isEmpty(topic.doingDesc) && !TextUtils.isEmpty(topic.blogDesc)){
			tvContent.setMaxLines(8);
			tvContent.setClickable(false);
			tvContent.setVisibility(View.VISIBLE);
			tvContent.setEllipsize(TextUtils.TruncateAt.END);
			String html = topic.doingDesc;
			NetworkImageGetter ig = new NetworkImageGetter(mContext, tvContent);
			Spanned span = Html.fromHtml(html, ig, new MyTagHandler(mContext));
			tvContent.setGravity(Gravity.LEFT);
			tvContent.setText(span);
		}else {
			tvContent.setVisibility(View.GONE);
		}
		
		tvContent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Topics with a blog description open DynamicDtailActivity with the title and
				// time. Other topics open TalkDetailActivity with the comment list. Both receive
				// the group position as "num".
				if (!TextUtils.isEmpty(topic.blogDesc)) {
					Intent intent = new Intent(mContext,
							DynamicDtailActivity.class);
					intent.putExtra("topic", topic);
					intent.putParcelableArrayListExtra("like", topic.likeList);
					intent.putParcelableArrayListExtra("photo",
							topic.attachList);
					intent.putExtra("title", topic.title);
					intent.putExtra("num", groupPosition);
					intent.putExtra("time", topic.doingAddTime);
					bjq.startAct(intent);
				}else {
					Intent intent = new Intent(mContext,
							TalkDetailActivity.class);
					intent.putExtra("topic", topic);
					intent.putExtra("num", groupPosition);
					intent.putParcelableArrayListExtra("like", topic.likeList);
					intent.putParcelableArrayListExtra("photo",
							topic.attachList);
					intent.putParcelableArrayListExtra("comment",
							topic.getTotalComment());
					bjq.startAct(intent);
				}
			}
		});

		if (topic.attachList != null && topic.attachList.size() > 0) {
			gv_catlist.setVisibility(View.VISIBLE);
			gv_catlist.setSelector(new ColorDrawable(0));
			// A fresh TattachAdapter is created on every bind, so a recycled row's grid always
			// shows this topic's attachments.
			final TattachAdapter tattachAdapter = new TattachAdapter(mContext,
					topic.attachList);
			
			
			gv_catlist.setAdapter(tattachAdapter);
			gv_catlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					showBigImage(tattachAdapter, position);
				}
			});
		} else {
			gv_catlist.setVisibility(View.GONE);
		}
		// doingAddTime is read in the compact yyyyMMddHHmmss form and shown as "yyyy-MM-dd HH:mm".
		tv_createtime.setText(DateUtil.dateConvert(topic.doingAddTime,
				"yyyyMMddHHmmss", "yyyy-MM-dd HH:mm"));
		// Delete shows only when the current user's real name equals the topic's author name and
		// the feed is the user's own.
		if (user.getRealName().equals(topic.doingUserName) && isself) {
			tv_del.setVisibility(View.VISIBLE);
			tv_del.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// 点击回调接口
					if (mdelListener != null) {
						mdelListener.onDelete(topic, groupPosition);
					}
				}
			});
		} else {
			tv_del.setVisibility(View.GONE);
		}

		// Each bind builds a pop-up tied to this row's view, topic and position. Its listener is
		// attached when the button is tapped, after the window is shown.
		final BJQFloatPop floatPop = new BJQFloatPop(convertView, topic, true,
				itemPos);
		btn_float.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				floatPop.showActionWindow(v, mContext);
				floatPop.setFLoatPopListener(floatListener);
			}
		});
		// The like hint and the like list appear together and only when the topic has at least one
		// like.
		if (topic.likeList != null && topic.likeList.size() > 0) {
			hint.setVisibility(View.VISIBLE);
			tv_like.setVisibility(View.VISIBLE);
			topic.setLikeUsers(mContext, tv_like);

		} else {
			hint.setVisibility(View.GONE);
			tv_like.setVisibility(View.GONE);
		}
		// The divider is hidden above the first topic only.
		if (groupPosition == 0) {
			view_line.setVisibility(View.GONE);
		} else {
			view_line.setVisibility(View.VISIBLE);
		}

		return convertView;
	}

	/**
	 * Turns text into full-width form. A space becomes the ideographic space U+3000, and every
	 * other char below 127 ('\177' in octal) is shifted by 65248, the gap between ASCII and the
	 * full-width block. For example 'A' (65) becomes 65313, the full-width A, while chars from 127
	 * up stay unchanged.
	 */
	public String toSBC(String input) {
		char[] c = input.toCharArray();

		for (int i = 0; i < c.length; i++) {
			if (c[i] == ' ') {
				c[i] = '　';
			} else if (c[i] < '\177') {
				c[i] = (char) (c[i] + 65248);
			}
		}
		return new String(c);
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_comment, null);
		}
		final TopicComment comment = (TopicComment) getChild(groupPosition,
				childPosition);
		final TextView tv_comment = ViewHolder
				.get(convertView, R.id.tv_comment);

		comment.buildComment(mContext, tv_comment);
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Comment rows cannot be selected.
		return false;
	}

	public void setDeleteListener(BjqDelListener listener) {
		this.mdelListener = listener;
	}

	/**
	 * Opens BJQActivity for the given user id and name, always passing "isSelf" as true.
	 */
	protected void startBJQById(String userId, String userName) {
		Intent intent = new Intent(mContext, BJQActivity.class);
		intent.putExtra("isSelf", true);
		intent.putExtra("userId", userId);
		intent.putExtra("userName", userName);
		mContext.startActivity(intent);
	}

}
