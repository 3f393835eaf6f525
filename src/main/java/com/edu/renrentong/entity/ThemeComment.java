/*
 * Comment persisted in theme_comment, with attachments stored as the JSON string attach_json and
 * mirrored in memory by attachList. The getter and setter keep the two in step, and buildComment
 * renders the comment into a TextView. getRequestCotent packs content with attachList, so
 * attachments must be set or parsed before it runs.
 */
package com.edu.renrentong.entity;

import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.edu.renrentong.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.valrivel.common.utils.GsonUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 评论
 * 
 */
@DatabaseTable(tableName = "theme_comment")
public class ThemeComment extends BaseEntity implements Serializable {

	public static final String COMMENT_ID = "comment_id";
	public static final String RELATION_ID = "relation_id";

	@DatabaseField(generatedId = true)
	public int id;

	@DatabaseField
	public String comment_id;
	@DatabaseField
	public String theme_id;
	@DatabaseField
	public String user_id;
	@DatabaseField
	public String true_name;
	@DatabaseField
	public String create_at;
	@DatabaseField
	public String content;
	@DatabaseField
	public String attach_json;
	@DatabaseField
	public String relation_id;
	@DatabaseField
	public String reply_true_name;
	@DatabaseField
	public String relation_user_id;
	@DatabaseField
	public int is_read;

	/**
	 * Parses attach_json afresh on each call and caches the result in attachList. Returns null
	 * when attach_json is empty or cannot be parsed, and the parse error is swallowed.
	 */
	public List<AttachDescription> getAttach_list() {
		Gson gson = null;

		if (!TextUtils.isEmpty(attach_json)) {
			try {

				TypeToken<List<AttachDescription>> token = new TypeToken<List<AttachDescription>>() {
				};
				gson = new Gson();
				attachList = gson.fromJson(attach_json, token.getType());

				return attachList;
			} catch (Exception e) {

			}
		}
		return null;
	}

	/**
	 * A null or empty list is ignored, leaving attach_json and attachList as they were.
	 */
	public void setAttach_list(List<AttachDescription> attachList) {
		if (attachList != null && attachList.size() > 0) {
			attach_json = GsonUtil.toJson(attachList);
			this.attachList = attachList;
		}
	}

	private List<AttachDescription> attachList = new ArrayList<AttachDescription>();

	/**
	 * Equal by comment_id only; a null comment_id here throws inside the try and yields false.
	 */
	@Override
	public boolean equals(Object another) {
		try {
			if (another instanceof ThemeComment) {
				ThemeComment her = (ThemeComment) another;
				return this.comment_id.equals(her.comment_id);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return false;
	}

	/**
	 * Builds "name回复reply:content" with both names in blue, e.g. "Li回复Wang:hi". The reply part
	 * appears only when relation_id and reply_true_name are both set; otherwise the result is
	 * "Li:hi".
	 */
	public void buildComment(Context mcontext, TextView tv_comment) {

		SpannableString s = new SpannableString("");
		SpannableStringBuilder ssb = new SpannableStringBuilder(s);

		int position = ssb.length();
		int blue = mcontext.getResources().getColor(R.color.bjq_comment_user);

		// 用户名
		if (!TextUtils.isEmpty(this.true_name)) {
			ssb.append(this.true_name);
			ssb.setSpan(new ForegroundColorSpan(blue), position,
					position + this.true_name.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		// 回复 的用户
		if (!TextUtils.isEmpty(this.relation_id)&&!TextUtils.isEmpty(this.reply_true_name)) {

			ssb.append("回复");
			// Position is taken after "回复" so that the second span covers only the replied-to
			// name.
			position = ssb.length();
			ssb.append(this.reply_true_name);

			ssb.setSpan(new ForegroundColorSpan(blue), position,
					position + this.reply_true_name.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		}

		ssb.append(":" + this.content);
		tv_comment.setText(ssb);
	}
	
	/**
	 * 构造消息内容 对应Request的 message
	 * @return
	 */
	public String getRequestCotent(){
		// Uses the keys content and url; url carries the in-memory attachList, which starts empty
		// rather than null.
		Map<String,Object> textMap = new ArrayMap<String,Object>();
		textMap.put("content", content);
		textMap.put("url", this.attachList);
		
		return GsonUtil.toJson(textMap);
	}
}
