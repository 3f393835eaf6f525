/*
 * Reply record that can be written to and rebuilt from a Parcel, and can render itself into a
 * TextView as a comment line. The Parcel constructor reads the eight string fields in exactly the
 * order writeToParcel writes them, so the two must change together. buildComment sets a colored
 * name prefix, then appends the reply text converted by StringUtils.getEmotionContent.
 */
package com.edu.renrentong.entity;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.edu.renrentong.R;
import com.edu.renrentong.util.StringUtils;
import com.j256.ormlite.field.DatabaseField;

@SuppressWarnings("serial")
public class ReplyBean implements Parcelable {
	@DatabaseField
	public String replyId;// 回复id
	@DatabaseField
	public String replyUserName;// 回复人名称
	@DatabaseField
	public String replyUserId;// 回复人ID
	@DatabaseField
	public String repliedUserName;// 被回复人名称
	@DatabaseField
	public String repliedUserId;// 被回复人ID
	@DatabaseField
	public String replyDesc;// 回复内容
	@DatabaseField
	public String replyTime;// 回复时间
	@DatabaseField
	public String parentId;

	public ReplyBean() {
		super();
	}

	/**
	 * The read order must match writeToParcel; any mismatch moves values into the wrong fields.
	 */
	protected ReplyBean(Parcel in) {
		replyUserName = in.readString();
		replyUserId = in.readString();
		replyDesc = in.readString();
		replyTime = in.readString();
		replyId = in.readString();
		repliedUserId = in.readString();
		repliedUserName = in.readString();
		parentId = in.readString();
	}

	public String getReplyUserName() {
		return replyUserName;
	}

	public void setReplyUserName(String replyUserName) {
		this.replyUserName = replyUserName;
	}

	public String getReplyUserId() {
		return replyUserId;
	}

	public void setReplyUserId(String replyUserId) {
		this.replyUserId = replyUserId;
	}

	public String getReplyDesc() {
		return replyDesc;
	}

	public void setReplyDesc(String replyDesc) {
		this.replyDesc = replyDesc;
	}

	public String getReplyTime() {
		return replyTime;
	}

	public void setReplyTime(String replyTime) {
		this.replyTime = replyTime;
	}

	public String getReplyId() {
		return replyId;
	}

	public void setReplyId(String replyId) {
		this.replyId = replyId;
	}

	/**
	 * With replier A and replied user B, the text becomes "A回复B:" with both names colored,
	 * followed by replyDesc. The "回复" part appears only when both repliedUserId and
	 * repliedUserName are non-empty. An empty replyUserName leaves only ":" before the text.
	 */
	public void buildComment(Context context, TextView tv_comment) {
		SpannableString spanStr = new SpannableString("");
		SpannableStringBuilder ssb = new SpannableStringBuilder(spanStr);
		int start = ssb.length();
		int color;
		color = context.getResources().getColor(R.color.textview_color_blue_2);
		ForegroundColorSpan colorSpan1;
		if (!TextUtils.isEmpty(replyUserName)) {
			ssb.append(replyUserName);
			colorSpan1 = new ForegroundColorSpan(color);
			ssb.setSpan(colorSpan1, start, start + replyUserName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		ForegroundColorSpan colorSpan2;
		if (!TextUtils.isEmpty(repliedUserId) && !TextUtils.isEmpty(repliedUserName)) {
			ssb.append("回复");
			// Moving start past "回复" means only the replied name is colored.
			start = ssb.length();
			ssb.append(repliedUserName);
			colorSpan2 = new ForegroundColorSpan(color);
			ssb.setSpan(colorSpan2, start, start + repliedUserName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		ssb.append(":");
		// The prefix must be set before append, since append adds after whatever text the view
		// already holds.
		tv_comment.setText(ssb);
		tv_comment.append(StringUtils.getEmotionContent(context, tv_comment, replyDesc));
	}

	/**
	 * Parcelable requires this; it rebuilds instances through the Parcel constructor.
	 */
	public static final Creator<ReplyBean> CREATOR = new Creator<ReplyBean>() {
		@Override
		public ReplyBean createFromParcel(Parcel in) {
			return new ReplyBean(in);
		}

		@Override
		public ReplyBean[] newArray(int size) {
			return new ReplyBean[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int i) {
		parcel.writeString(replyUserName);
		parcel.writeString(replyUserId);
		parcel.writeString(replyDesc);
		parcel.writeString(replyTime);
		parcel.writeString(replyId);
		parcel.writeString(repliedUserId);
		parcel.writeString(repliedUserName);
		parcel.writeString(parentId);
	}
}
