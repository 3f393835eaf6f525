/*
 * Fits the talk-detail screen to blog endpoints. onCreate lets the parent build the screen, then
 * loadComments fetches comments in the background and flattens each comment and its replies into
 * the inherited comments list. sendLike, sendComment and sendReply build a JSON body from
 * blogParams and go through post, which parses the reply and runs the given callback only on
 * success; the callbacks update the screen through the parent's toggleLike and addComment.
 * Deletion goes through the API helper with the parent's error listener.
 */
package com.edu.renrentong.activity.rrt;

import android.os.Bundle;
import android.text.TextUtils;

import com.android.volley.Response;
import com.edu.renrentong.R;
import com.edu.renrentong.api.bjq.BJQApi;
import com.edu.renrentong.api.rrt.bean.BaseBean;
import com.edu.renrentong.api.rrt.parser.BaseBeanParser;
import com.edu.renrentong.entity.BJQCodeMsg;
import com.edu.renrentong.entity.ReplyBean;
import com.edu.renrentong.entity.TopicComment;
import com.edu.renrentong.util.HttpUtils;
import com.edu.renrentong.util.StringUtil;
import com.valrivel.common.async.FixedAsyncTask;
import com.valrivel.common.exception.DataParseError;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;

/**
 * 日志详情: as the talk detail (same extras, same results), with the blog's own paths: the
 * comments and their replies come from descBlog.action; like, comment and reply go to
 * dynamicClick / dynamicComment / dynamicReply.action (whose reply's msg is a new comment's id);
 * the blog is deleted with BJQApi.delDynamic (deleteBlog.action).
 * Extras also carry "title" and "time", which the topic holds as well.
 */
public class DynamicDtailActivity extends TalkDetailActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs after super.onCreate, so the parent's setup of topic, user and the list has already
		// run.
		loadComments();
	}

	@Override
	protected int getTitleId() {
		return R.string.circle_blog_detail;
	}

	private String bssUrl(String uri) {
		// Joins the user's domain base URL with a path such as HttpUtils.BLOG_LIKE_URI.
		return user.getDomain().getBss_url() + uri;
	}

	private JSONObject blogParams() {
		// doingId and userId are the body shared by like, comment and reply; each caller adds its
		// own fields.
		JSONObject obj = new JSONObject();
		try {
			obj.put("doingId", topic.doingId);
			obj.put("userId", user.getUserId());
		} catch (JSONException e) {
			// A failed put is only printed, and the object keeps whatever fields did go in.
			e.printStackTrace();
		}
		return obj;
	}

	/** The blog's comments, each followed by its replies. */
	private void loadComments() {
		final String param;
		JSONObject obj = new JSONObject();
		try {
			// Comments are looked up by the topic's id, not by the doingId used when posting.
			obj.put("blogId", topic.id);
			obj.put("userId", user.getUserId());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		param = obj.toString();
		new FixedAsyncTask<Void, Void, ArrayList<TopicComment>>() {
			@Override
			protected ArrayList<TopicComment> doInBackground(Void... voids) {
				// The network call runs in the background; null means the load failed.
				return HttpUtils.getDynamicDtail(getContext(), param);
			}

			@Override
			protected void onPostExecute(ArrayList<TopicComment> result) {
				// A failed load leaves the current list and reply count as they were.
				if (result == null) {
					return;
				}
				// The list is rebuilt in the server's order: each comment, then its replies right
				// after it.
				comments.clear();
				for (TopicComment comment : result) {
					comment.topic = topic;
					if (TextUtils.isEmpty(comment.id)) {
						// A comment without a string id takes its numeric commentId, so its
						// replies can point at it through pid.
						comment.id = String.valueOf(comment.commentId);
					}
					comments.add(comment);
					if (comment.replyBlogList != null) {
						for (ReplyBean reply : comment.replyBlogList) {
							comments.add(toComment(comment, reply));
						}
					}
				}
				// The count includes replies, e.g. 2 comments with 3 replies between them give 5.
				topic.replynum = comments.size();
				refreshComments();
			}
		}.execute();
	}

	/**
	 * Turns a reply into a TopicComment for the shared list: pid links it to its comment, the
	 * reply's author becomes the commenter, and the replied-to user becomes the reply target.
	 */
	private TopicComment toComment(TopicComment parent, ReplyBean reply) {
		TopicComment comment = new TopicComment();
		comment.topic = topic;
		comment.id = reply.replyId;
		comment.commentId = StringUtil.parseInt(reply.replyId);
		comment.pid = parent.id;
		comment.commentUserName = reply.replyUserName;
		comment.username = reply.replyUserName;
		comment.commentUserId = StringUtil.parseInt(reply.replyUserId);
		comment.replyUserId = StringUtil.parseInt(reply.repliedUserId);
		comment.replyUserName = reply.repliedUserName;
		comment.commentDesc = reply.replyDesc;
		comment.commentTime = reply.replyTime;
		return comment;
	}

	/** Posts paramData to a blog path off the main thread; onOk gets the reply when it reports success. */
	private void post(final String uri, final JSONObject params, final Response.Listener<BaseBean> onOk) {
		new FixedAsyncTask<Void, Void, BaseBean>() {
			@Override
			protected BaseBean doInBackground(Void... voids) {
				try {
					return new BaseBeanParser().parse(HttpUtils.postInfolist(getContext(), bssUrl(uri), params.toString(), new ArrayList<File>()));
				} catch (DataParseError e) {
					// An unreadable reply becomes null and is reported the same way as a refusal.
					return null;
				}
			}

			@Override
			protected void onPostExecute(BaseBean result) {
				// A failed parse and a server refusal both show the same submit-failed toast; onOk
				// runs only on success.
				if (result != null && result.isSuccess()) {
					onOk.onResponse(result);
				} else {
					showToast(R.string.errorinfo_submit_fail);
				}
			}
		}.execute();
	}

	@Override
	protected void sendLike() {
		JSONObject params = blogParams();
		try {
			// Marks the liked item as a blog.
			params.put("doingType", "blogid");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		post(HttpUtils.BLOG_LIKE_URI, params, new Response.Listener<BaseBean>() {
			@Override
			public void onResponse(BaseBean response) {
				// The local like state flips only after the server has accepted the like.
				toggleLike();
			}
		});
	}

	@Override
	protected void sendComment(String content) {
		// Built before posting, so the text is captured now; it is added to the list only once the
		// server has answered with its id.
		final TopicComment comment = newComment(content);
		JSONObject params = blogParams();
		try {
			params.put("message", content);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		post(HttpUtils.BLOG_COMMENT_URI, params, new Response.Listener<BaseBean>() {
			@Override
			public void onResponse(BaseBean response) {
				// Set before addComment, so the item shown carries the server's id.
				comment.id = response.getMsg();
				addComment(comment);
			}
		});
	}

	@Override
	protected void sendReply(TopicComment parent, String content) {
		final TopicComment reply = newReply(parent, content);
		JSONObject params = blogParams();
		try {
			// The comment id sent is the pid set by newReply, and the replied user is the parent
			// comment's author.
			params.put("commentId", reply.pid);
			params.put("repliedUserId", parent.commentUserId);
			params.put("message", content);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		post(HttpUtils.BLOG_REPLY_URI, params, new Response.Listener<BaseBean>() {
			@Override
			public void onResponse(BaseBean response) {
				reply.id = response.getMsg();
				addComment(reply);
			}
		});
	}

	@Override
	protected void deleteTopic() {
		// onTopicDeleted gets the raw response, and failures go to the parent's shared
		// errorListener.
		BJQApi.delDynamic(this, topic, new Response.Listener<BJQCodeMsg>() {
			@Override
			public void onResponse(BJQCodeMsg response) {
				onTopicDeleted(response);
			}
		}, errorListener);
	}
}
