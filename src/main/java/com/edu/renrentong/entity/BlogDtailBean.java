/*
 * Holds a blog post's detail: the viewer's id, name and photo, plus a BlogBean with the post body,
 * like list and nested comment and reply lists. setLikeUsers fills a TextView with the liker
 * names, moving the current user from ProcessUtil.getUser to the front and coloring the text with
 * one foreground color, and hides the view when nobody liked the post.
 */
package com.edu.renrentong.entity;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.edu.renrentong.R;
import com.edu.renrentong.util.ProcessUtil;

import java.util.List;

/**
 * 博客详情
 * 
 */
public class BlogDtailBean {

	public int userId;

	public String userName;

	public String userPhoto;

	public BlogBean blog;

	public static class BlogBean {

		public int blogUserId;

		public String blogUserName;

		public String blogTitle;

		public String blogDescNotLable;

		public String blogId;

		public String blogAddTime;

		public String bolgDesc;

		public String bloguserPhoto;
		public int viewNum;

		public String roleName;

		public List<?> imageList;

		public List<LikeListBean> likeList;

		/**
		 * Shows the view only when likeList has at least one entry, with focus and long click
		 * turned off; with no likes the view is hidden and its text cleared so earlier text does
		 * not remain.
		 */
		public void setLikeUsers(Context context,TextView likeUser) {

			if (likeList != null && likeList.size() > 0 && !likeList.isEmpty()) {
				likeUser.setVisibility(View.VISIBLE);
				likeUser.setFocusable(false);
				likeUser.setLongClickable(false);
				likeUser.setText(addClickablePart(context), TextView.BufferType.SPANNABLE);
			}else {
				likeUser.setVisibility(View.GONE);
				likeUser.setText("");
			}
		}
		/**
		 * 点赞用户名列表，当前用户排在最前
		 *
		 * @return the styled text
		 */

		private SpannableStringBuilder addClickablePart(Context context) {
			StringBuilder sbBuilder = new StringBuilder();

			// Taken before the reorder; the reorder removes one entry and adds it back, so the
			// count still equals the list size.
			int showCunt = likeList.size();

			User user = ProcessUtil.getUser(context);

			int size = likeList.size();

			LikeListBean topicLike = null;
			for (int i = 0; i < size; i++) {

				// Matches likeUserName against the current user's real name; only the first match
				// is taken, and null entries or empty names are skipped.
				if(likeList.get(i) != null && !TextUtils.isEmpty(likeList.get(i).likeUserName) && likeList.get(i).likeUserName.equals(user.getRealName())){

					topicLike = likeList.get(i);
					// Reorders likeList itself, so the moved entry stays at index 0 for later
					// readers of this bean.
					likeList.remove(i);
					break;

				}
			}

			// When the current user did not like the post, the list keeps its original order.
			if(topicLike != null) {
				likeList.add(0, topicLike);
			}

			for (int i = 0; i < showCunt; i++) {

				// Each name gets a trailing separator; for likers A, B and C the builder holds
				// A、B、C、.
				sbBuilder.append(likeList.get(i).likeUserName + "、");
			}

			// Cutting at the last separator drops only the trailing one, giving A、B、C.
			int end = sbBuilder.lastIndexOf("、");

			String likeUsersStr = "";

			if(!TextUtils.isEmpty(sbBuilder.toString()) && end != -1){

				likeUsersStr = sbBuilder.substring(0, end).toString();
			}

			String likedes = likeUsersStr;

			SpannableStringBuilder ssb = new SpannableStringBuilder("");
			ssb.append(likedes);

			// The whole joined string gets one foreground color span from
			// R.color.textview_color_blue_2; the names are not styled one by one.
			int color = context.getResources().getColor(R.color.textview_color_blue_2);
			ssb.setSpan(new ForegroundColorSpan(color), 0, likedes.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			return ssb;
		}

		public List<CommentListBean> commentList;

		public static class LikeListBean {

			public int likeUserId;

			public String likeUserName;
		}

		public static class CommentListBean {


			public int commentId;

			public int commentUserId;

			public String commentUserName;

			public String commentTime;

			public String commentDesc;

			public List<ReplyBlogListBean> replyBlogList;

			public static class ReplyBlogListBean {

				public int replyId;

				public int replyUserId;

				public String replyUserName;

				public String replyTime;

				public String replyDesc;

				public int repliedUserId;

				public String repliedUserName;
			}
		}
	}
}
