/*
 * Shows one circle post in a single ListView: the post row is the list header and the comments are
 * the items. The Topic, its likeList and the comments list are edited only after the server
 * reports success. onCreate rebuilds the topic from extras and fills the header through showTopic.
 * Taps lead to sendLike, sendComment, sendReply, deleteTopic or delComment, whose listeners then
 * refresh the adapter or the like line. replyTo carries a chosen comment from onItemClick to the
 * send button, and onComment and addComment clear it.
 */
package com.edu.renrentong.activity.rrt;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.edu.renrentong.R;
import com.edu.renrentong.activity.BigImageActivity;
import com.edu.renrentong.activity.base.BaseActivity;
import com.edu.renrentong.activity.base.UIHelper;
import com.edu.renrentong.adapter.TattachAdapter;
import com.edu.renrentong.adapter.listener.FloatPopListener;
import com.edu.renrentong.api.BJQErrorHelper;
import com.edu.renrentong.api.bjq.BJQApi;
import com.edu.renrentong.api.rrt.bean.BaseBean;
import com.edu.renrentong.entity.BJQCodeMsg;
import com.edu.renrentong.entity.Message;
import com.edu.renrentong.entity.Topic;
import com.edu.renrentong.entity.TopicAttach;
import com.edu.renrentong.entity.TopicComment;
import com.edu.renrentong.entity.TopicLike;
import com.edu.renrentong.entity.User;
import com.edu.renrentong.util.BJQFloatPop;
import com.edu.renrentong.util.DateUtil;
import com.edu.renrentong.util.ImgOptionBuilder;
import com.edu.renrentong.util.MyTagHandler;
import com.edu.renrentong.util.NetworkImageGetter;
import com.edu.renrentong.util.ProcessUtil;
import com.edu.renrentong.util.StringUtils;
import com.edu.renrentong.util.ViewHolder;
import com.edu.renrentong.widget.FixedGridView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valrivel.common.adapter.BaseListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 说说详情: the post, its likes and all its comments. The float button likes/unlikes or comments;
 * a tap on someone else's comment replies to it, a tap on one's own comment offers to delete it;
 * the author may delete the post.
 * <p>
 * Extras: "topic" (Topic), "num" (its position in the caller's list), "like", "photo", "comment"
 * (ParcelableArrayLists). Leaving gives RESULT_OK with "num", "topic", "like", "comment" and
 * "attach", so the caller can replace its row; deleting the post gives {@link #RESULT_DELETED}
 * with "num" and "topic".
 */
public class TalkDetailActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, FloatPopListener {

	/** 话题已删除 */
	public static final int RESULT_DELETED = 333;
	/**
	 * Longest text the message box keeps; the watcher below cuts anything past this many
	 * characters.
	 */
	private static final int INPUT_NUM = 300;

	/**
	 * The post being shown; its likeList and attachList are filled from extras in onCreate and
	 * then edited in place.
	 */
	protected Topic topic;
	/**
	 * The caller's list position, or -1 when the extra is absent; it is handed back unchanged in
	 * every result.
	 */
	protected int num;
	protected User user;
	/**
	 * The same list instance the adapter shows, so adding or removing here followed by
	 * notifyDataSetChanged updates the rows.
	 */
	protected ArrayList<TopicComment> comments;
	protected EditText et_msg;
	/**
	 * The comment being answered; null means the send button posts a top-level comment.
	 */
	private TopicComment replyTo;
	private View header;
	private CommentAdapter commentAdapter;

	/**
	 * Shared by every request below; it turns the Volley error into a message with BJQErrorHelper
	 * and shows it.
	 */
	protected Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			showToast(new BJQErrorHelper().getMessage(getContext(), error));
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_topic_detail);
		user = ProcessUtil.getUser(this);
		Intent intent = getIntent();
		topic = intent.getParcelableExtra("topic");
		num = intent.getIntExtra("num", -1);
		ArrayList<TopicLike> likes = intent.getParcelableArrayListExtra("like");
		// A missing like list becomes empty so myLikeIndex and toggleLike can walk it; attachList
		// may stay null, which showTopic checks.
		topic.likeList = likes != null ? likes : new ArrayList<TopicLike>();
		topic.attachList = intent.getParcelableArrayListExtra("photo");
		ArrayList<TopicComment> list = intent.getParcelableArrayListExtra("comment");
		comments = list != null ? list : new ArrayList<TopicComment>();
		topic.setTotalComment(comments);

		findViewById(R.id.image_btn_left).setOnClickListener(this);
		((TextView) findViewById(R.id.title)).setText(getTitleId());
		ListView lv_comment = (ListView) findViewById(R.id.lv_comment);
		// The header is inflated against the list but not attached, then added as unselectable, so
		// taps on it never reach onItemClick.
		header = getLayoutInflater().inflate(R.layout.item_bjq, lv_comment, false);
		lv_comment.addHeaderView(header, null, false);
		commentAdapter = new CommentAdapter(comments);
		lv_comment.setAdapter(commentAdapter);
		lv_comment.setOnItemClickListener(this);
		et_msg = (EditText) findViewById(R.id.et_msg);
		et_msg.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Pasting 310 characters shows the toast and deletes characters 300 to 310. The
				// delete calls this watcher again, but the length is now 300, so it stops.
				if (s.length() > INPUT_NUM) {
					showToast(R.string.circle_too_long);
					s.delete(INPUT_NUM, s.length());
				}
			}
		});
		findViewById(R.id.btn_send).setOnClickListener(this);
		// The header and all listeners must exist before showTopic fills them.
		showTopic();
	}

	/**
	 * Hook for the screen title, read once in onCreate.
	 */
	protected int getTitleId() {
		return R.string.circle_talk_detail;
	}

	/** Fills the post part (the list header) from the topic, as the circle's rows show it. */
	protected void showTopic() {
		ImageView iv_header = ViewHolder.get(header, R.id.iv_header);
		ImageLoader.getInstance().displayImage(topic.doingUserPhoto, iv_header,
				ImgOptionBuilder.getHeaderOptions(R.drawable.bjq_default_header));
		ViewHolder.<TextView>get(header, R.id.tv_sender).setText(topic.doingUserName);
		TextView tv_title = ViewHolder.get(header, R.id.tv_title);
		if (TextUtils.isEmpty(topic.title)) {
			tv_title.setVisibility(View.GONE);
		} else {
			tv_title.setVisibility(View.VISIBLE);
			// A non-empty title is wrapped in 《》; an empty one hides the view.
			tv_title.setText("《" + topic.title + "》");
		}
		TextView tv_content = ViewHolder.get(header, R.id.tv_content);
		// No doingDesc hides the text. Without blogDesc the text is plain, with "/n" turned into
		// line breaks and emotions rendered. Otherwise doingDesc is shown as HTML with network
		// images.
		if (TextUtils.isEmpty(topic.doingDesc)) {
			tv_content.setVisibility(View.GONE);
		} else if (TextUtils.isEmpty(topic.blogDesc)) {
			tv_content.setText(StringUtils.getEmotionContent(this, tv_content,
					topic.doingDesc.replaceAll("/n", "\n")));
		} else {
			tv_content.setText(Html.fromHtml(topic.doingDesc, new NetworkImageGetter(this, tv_content),
					new MyTagHandler(this)));
		}
		FixedGridView gv_catlist = ViewHolder.get(header, R.id.gv_catlist);
		// The picture grid appears only when there are attachments; a tap opens that picture
		// large.
		if (topic.attachList != null && topic.attachList.size() > 0) {
			gv_catlist.setVisibility(View.VISIBLE);
			final TattachAdapter tattachAdapter = new TattachAdapter(this, topic.attachList);
			gv_catlist.setAdapter(tattachAdapter);
			gv_catlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					showBigImage(tattachAdapter.getItem(position));
				}
			});
		} else {
			gv_catlist.setVisibility(View.GONE);
		}
		ViewHolder.<TextView>get(header, R.id.tv_createtime).setText(
				DateUtil.dateConvert(topic.doingAddTime, "yyyyMMddHHmmss", "yyyy-MM-dd HH:mm"));
		TextView tv_del = ViewHolder.get(header, R.id.tv_del);
		// The delete link is shown when the current user's real name equals the author name.
		if (user.getRealName().equals(topic.doingUserName)) {
			tv_del.setVisibility(View.VISIBLE);
			tv_del.setOnClickListener(this);
		} else {
			tv_del.setVisibility(View.GONE);
		}
		ViewHolder.get(header, R.id.view_line).setVisibility(View.GONE);
		final View btn_float = ViewHolder.get(header, R.id.btn_float);
		btn_float.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new pop-up is built on each tap with the current like state, so it reflects
				// any toggle made since the last tap.
				BJQFloatPop floatPop = new BJQFloatPop(header, topic, myLikeIndex() >= 0, num);
				floatPop.setFLoatPopListener(TalkDetailActivity.this);
				floatPop.showActionWindow(v, getContext());
			}
		});
		showLikes();
	}

	private void showLikes() {
		// The hint line is visible only when someone has liked the post; setLikeUsers fills the
		// names.
		boolean hasLikes = topic.likeList != null && topic.likeList.size() > 0;
		ViewHolder.get(header, R.id.view_hint).setVisibility(hasLikes ? View.VISIBLE : View.GONE);
		TextView tv_like = ViewHolder.get(header, R.id.tv_like);
		topic.setLikeUsers(this, tv_like);
	}

	private void showBigImage(TopicAttach attach) {
		Message message = new Message();
		// A thumb ending in ".thumb" is swapped for attach.getSource(); any other thumb is used as
		// the full image.
		if (attach.thumb.endsWith(".thumb")) {
			message.source_image_url = attach.getSource();
		} else {
			message.source_image_url = attach.thumb;
		}
		Intent intent = new Intent(this, BigImageActivity.class);
		intent.putExtra("msg", message);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// The back arrow goes through onBackPressed so the result intent is set before
			// finishing.
			case R.id.image_btn_left:
				onBackPressed();
				break;
			case R.id.tv_del:
				// The post is deleted only after the user confirms the dialog.
				showAlertDialog(R.string.tip, getString(R.string.circle_delete_topic),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								deleteTopic();
							}
						});
				break;
			case R.id.btn_send:
				String content = et_msg.getText().toString().trim();
				// Blank input is ignored without a message; replyTo chooses between a reply and a
				// top-level comment.
				if (!TextUtils.isEmpty(content)) {
					UIHelper.hideKeyBoard(this, et_msg);
					if (replyTo != null) {
						sendReply(replyTo, content);
					} else {
						sendComment(content);
					}
				}
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// getItemAtPosition accounts for the header row, so positions map to comments; a null item
		// is ignored.
		TopicComment comment = (TopicComment) parent.getItemAtPosition(position);
		if (comment == null) {
			return;
		}
		// Tapping one's own comment, matched by real name, offers to delete it. Any other comment
		// becomes the reply target, and its author's name goes into the hint.
		if (user.getRealName().equals(comment.commentUserName)) {
			delComment(comment);
		} else {
			replyTo = comment;
			et_msg.setHint(getString(R.string.circle_reply_hint, comment.commentUserName));
			UIHelper.showKeyBoard(this, et_msg);
		}
	}

	@Override
	public void onLikedChanged(View v, Topic topic, boolean setLiked) {
		sendLike();
	}

	@Override
	public void onComment(View v, View anchor, Topic topic, int position) {
		// Clearing replyTo makes the next send a top-level comment, even if a comment was tapped
		// before.
		replyTo = null;
		et_msg.setHint(R.string.circle_comment_hint);
		UIHelper.showKeyBoard(this, et_msg);
	}

	@Override
	public void onBackPressed() {
		// The lists go back as separate extras, the same way they arrived, so the caller can
		// rebuild its row at num.
		Intent data = new Intent();
		data.putExtra("num", num);
		data.putExtra("topic", topic);
		data.putParcelableArrayListExtra("like", topic.likeList);
		data.putParcelableArrayListExtra("comment", comments);
		data.putParcelableArrayListExtra("attach", topic.attachList);
		setResult(RESULT_OK, data);
		finish();
	}

	// ---- what the server is asked (the blog detail asks its own paths) ----

	/** 赞 / 取消赞 (dynamicClick) */
	protected void sendLike() {
		// The same call both likes and unlikes; the local list changes only after a success reply.
		BJQApi.likeTopic(this, topic.id, new Response.Listener<BaseBean>() {
			@Override
			public void onResponse(BaseBean response) {
				if (response != null && response.isSuccess()) {
					toggleLike();
				} else {
					showToast(R.string.errorinfo_submit_fail);
				}
			}
		}, errorListener);
	}

	/** 评论 (doingComment) */
	protected void sendComment(String content) {
		// The comment object is built before the request, so the same instance gets the returned
		// id and is added to the list.
		final TopicComment comment = newComment(content);
		BJQApi.sendComment(this, comment, new Response.Listener<BaseBean>() {
			@Override
			public void onResponse(BaseBean response) {
				if (response != null && response.isSuccess()) {
					comment.id = response.getMsg(); // the back end answers with the new comment's id
					addComment(comment);
				} else {
					showToast(R.string.errorinfo_submit_fail);
				}
			}
		}, errorListener);
	}

	/** 回复 (doingReply) */
	protected void sendReply(TopicComment parent, String content) {
		// The reply goes into the same flat list as comments after the server accepts it.
		final TopicComment reply = newReply(parent, content);
		BJQApi.sendReply(this, reply, new Response.Listener<BaseBean>() {
			@Override
			public void onResponse(BaseBean response) {
				if (response != null && response.isSuccess()) {
					reply.id = response.getMsg();
					addComment(reply);
				} else {
					showToast(R.string.errorinfo_submit_fail);
				}
			}
		}, errorListener);
	}

	/** 删除话题 (url_bjq_del_topic) */
	protected void deleteTopic() {
		// The reply is handled in onTopicDeleted, which a subclass can override.
		BJQApi.delTopic(this, topic, new Response.Listener<BJQCodeMsg>() {
			@Override
			public void onResponse(BJQCodeMsg response) {
				onTopicDeleted(response);
			}
		}, errorListener);
	}

	// ---- local changes after the server took a request ----

	protected void onTopicDeleted(BJQCodeMsg response) {
		// On success, RESULT_DELETED with num and topic lets the caller drop that row; on failure
		// the screen stays open.
		if (response != null && response.isSuccess()) {
			Intent data = new Intent();
			data.putExtra("num", num);
			data.putExtra("topic", topic);
			setResult(RESULT_DELETED, data);
			finish();
		} else {
			showToast(R.string.circle_delete_fail);
		}
	}

	private void delComment(final TopicComment comment) {
		showAlertDialog(R.string.tip, getString(R.string.circle_delete_comment), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				BJQApi.delComment(getContext(), topic.id, comment, new Response.Listener<BJQCodeMsg>() {
					@Override
					public void onResponse(BJQCodeMsg response) {
						if (response != null && response.isSuccess()) {
							// replynum is recounted from comments after topic.removeChild, and the
							// adapter is then refreshed.
							topic.removeChild(comment);
							topic.replynum = comments.size();
							commentAdapter.notifyDataSetChanged();
						} else {
							showToast(R.string.circle_delete_fail);
						}
					}
				}, errorListener);
			}
		});
	}

	/**
	 * Both name fields get the user's real name, and resourceid ties the comment to this topic; id
	 * stays unset until the server answers.
	 */
	protected TopicComment newComment(String content) {
		TopicComment comment = new TopicComment();
		comment.username = user.getRealName();
		comment.commentUserName = user.getRealName();
		comment.topic = topic;
		comment.commentDesc = content;
		comment.resourceid = topic.id;
		return comment;
	}

	/** A reply stays one level deep: it hangs under the comment it answers or that comment's parent. */
	protected TopicComment newReply(TopicComment parent, String content) {
		TopicComment reply = newComment(content);
		// Answering comment "c1", which has an empty pid, gives pid "c1". Answering a reply whose
		// pid is "c1" also gives "c1".
		reply.pid = TextUtils.isEmpty(parent.pid) ? parent.id : parent.pid;
		reply.reusername = parent.username;
		reply.retruename = parent.commentUserName;
		reply.replyUserId = parent.commentUserId;
		reply.replyUserName = parent.commentUserName;
		return reply;
	}

	/**
	 * Appends the comment, recounts replynum, refreshes the rows, then clears the input, its hint
	 * and replyTo, so the next send starts fresh.
	 */
	protected void addComment(TopicComment comment) {
		comments.add(comment);
		topic.replynum = comments.size();
		commentAdapter.notifyDataSetChanged();
		et_msg.setText("");
		et_msg.setHint(R.string.circle_comment_hint);
		replyTo = null;
	}

	/** The index of the current user's like, or -1. */
	private int myLikeIndex() {
		// A like is the user's only when both the numeric id and the real name match.
		int myId = Integer.parseInt(user.getUserId());
		for (int i = 0; i < topic.likeList.size(); i++) {
			TopicLike like = topic.likeList.get(i);
			if (like.likeUserId == myId && user.getRealName().equals(like.likeUserName)) {
				return i;
			}
		}
		return -1;
	}

	/** The server toggles the like; the same is done here. */
	protected void toggleLike() {
		int index = myLikeIndex();
		if (index >= 0) {
			// Removing a like lowers the liked count, but never below zero.
			topic.likeList.remove(index);
			topic.liked = Math.max(0, topic.liked - 1);
		} else {
			// A new like is stamped with the current time and the user's id and name before it is
			// appended.
			TopicLike like = new TopicLike();
			like.createtime = DateUtil.getCurDate(System.currentTimeMillis());
			like.likeUserId = Integer.parseInt(user.getUserId());
			like.likeUserName = user.getRealName();
			like.topic = topic;
			topic.likeList.add(like);
			topic.liked++;
		}
		// Redraws the like line and its hint from the updated list.
		showLikes();
	}

	/**
	 * Lets subclasses redraw the comment rows after changing comments.
	 */
	protected void refreshComments() {
		commentAdapter.notifyDataSetChanged();
	}

	/**
	 * Each row is a single TextView, filled by TopicComment.buildComment.
	 */
	private class CommentAdapter extends BaseListAdapter<TopicComment> {

		CommentAdapter(List<TopicComment> list) {
			super(TalkDetailActivity.this, list);
		}

		@Override
		protected View bindView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_comment, parent, false);
			}
			getItem(position).buildComment(mContext, ViewHolder.<TextView>get(convertView, R.id.tv_comment));
			return convertView;
		}
	}
}
