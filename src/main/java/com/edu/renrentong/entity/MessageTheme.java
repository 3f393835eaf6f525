/*
 * Database-mapped message record (ORMLite table "message_theme") that keeps ID lists as joined
 * strings and structured data as JSON text, and derives counts, status values and display text
 * from them. The receiver count comes from splitting receivers, and readers are appended to
 * parent_id without duplicates. Attachments and send info pass through JSON by way of setters and
 * parsing getters. The getters for read, accept, refuse and release lines build colored
 * SpannableStringBuilder text by looking up names through FriendDao with the application context,
 * and return null when a needed ID or name is missing. equals and hashCode key on sender_id
 * whenever it is non-empty.
 */
package com.edu.renrentong.entity;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.util.ArrayMap;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.edu.renrentong.R;
import com.edu.renrentong.RRTApplication;
import com.edu.renrentong.business.message.MsgTypeBiz;
import com.edu.renrentong.database.FriendDao;
import com.edu.renrentong.util.BeanUtils;
import com.edu.renrentong.util.LeaveHelper;
import com.edu.renrentong.util.StringUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.valrivel.common.exception.DataParseError;
import com.valrivel.common.utils.GsonUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

@DatabaseTable(tableName = "message_theme")
@SuppressWarnings("serial")
public class MessageTheme extends BaseEntity implements ICircle, Serializable {
	/**
	 * Column names; each matches the name of a persisted field below.
	 */
	public static final String ID = "id";
	public static final String MESSAGE_ID = "message_id"; // 消息ID
	public static final String SENDER_ID = "sender_id";// 发布/请假/发消息人
	public static final String MESSAGE_TYPE = "message_type";// 根据本字段区分消息类型
	public static final String PARENT_ID = "parent_id"; // 阅读/回复人（群通知表示已阅读人员，请假表示请假人）;
	public static final String IS_ALL_POST_READ = "is_all_post_read"; // 是否所有人都阅读了
	public static final String IS_POST_READ = "is_post_read"; // 是否阅读了
	public static final String IS_MARKING = "is_marking";// 是否批阅
	public static final String IS_EXCELLENT = "is_excellent";// 是否为优秀作业
	public static final String STATU = "statu";// 消息状态
	public static final String IS_RELEASE = "is_release";// 发布
	public static final String IS_READ = "is_read";// 本地是否已读
	public static final String LEAVE_STATUS = "leave_status";
	/**
	 * maxNoticeReplyNum trips only above this value: 501 receivers gives true, 500 gives false.
	 */
	public static final int MAX_NOTICE_REPLY_NUM = 500; // 学校通知（阅读+回复）最大人数

	@DatabaseField
	public String text;
	@DatabaseField(id = true)
	public String id;// 主键

	@DatabaseField
	public String message_id;// 消息id
	@DatabaseField
	public String class_id;
	/**
	 * Comma-joined user IDs, split by getParentIds and extended by addParentId.
	 */
	@DatabaseField
	public String parent_id;
	@DatabaseField
	public String create_at;// 接收时间
	@DatabaseField
	public int message_type;
	@DatabaseField
	public String sender_id;
	@DatabaseField
	public String receiver_id;
	/**
	 * ID list string split by BeanUtils.idsToList; whenever it is non-null, its entry count
	 * replaces total_num in getTotal_num.
	 */
	@DatabaseField
	public String receivers;
	/**
	 * getNoReadNum subtracts this from getTotal_num().
	 */
	@DatabaseField
	public int no_read_num;// 已阅读数量
	@DatabaseField
	public String message_source;// 消息来源
	/**
	 * JSON array of AttachDescription, written by setAttach_list and parsed by getAttach_list.
	 */
	@DatabaseField
	public String attach_json;// 附件信息
	/**
	 * Status 1 or 2 enables getAcceptInfo, 2 enables getRefuseInfo, and 1 together with is_release
	 * 1 enables getReleaseInfo; for message_type 8, status 2 or 3 blanks getSubmitId.
	 */
	@DatabaseField
	public int leave_status;
	@DatabaseField
	public int is_all_post_read;// 是否所有人都阅读了
	@DatabaseField
	public int is_post_read;// 是否阅读了

	/**
	 * Read only through getTotal_num, which overwrites it from receivers whenever receivers is
	 * set.
	 */
	@DatabaseField
	private int total_num;// 发送人数
	@DatabaseField
	public int is_come;
	@DatabaseField
	public int is_submit;
	public int is_red_flower;

	@DatabaseField
	public int statu;// 消息状态
	@DatabaseField
	public int is_release;// 发布
	/**
	 * The column default is 0 when no value is stored.
	 */
	@DatabaseField(defaultValue = "0")
	public int is_read;// 本地是否已读
	@DatabaseField
	public int like_num;// 点赞数量
	@DatabaseField
	public int reply_num;// 回复数量
	/**
	 * JSON form of SelectInfo; setSelectInfo keeps it in step with select_info, and getSelect_info
	 * parses it when select_info is null.
	 */
	@DatabaseField
	public String send_info_json;

	@DatabaseField
	public int is_marking;// 是否批阅
	@DatabaseField
	public int is_excellent;// 是否为优秀作业
	@DatabaseField
	public int subject;
	@DatabaseField
	public int cost_time;

	/**
	 * empty object
	 */
	public List<ThemeComment> commentList = new ArrayList<ThemeComment>();
	/**
	 * likeList, commentList, contentStatus and select_info are not annotated as columns;
	 * commentList is edited by removeComment.
	 */
	public List<ThemeLike> likeList = new ArrayList<ThemeLike>();
	/**
	 * getNoSubmitList counts the IDs in its parent_ids as having submitted.
	 */
	public HWContentStatus.HwMsgsEntity contentStatus;
	/**
	 * Set only by setSelectInfo; getSelect_info never stores its parsed result here.
	 */
	private SelectInfo select_info;

	/**
	 * Recounts receivers on every call and writes the count back. For example, receivers holding
	 * three IDs yields 3 even after setTotal_num(10); only when receivers is null does the stored
	 * or set value come back.
	 */
	public int getTotal_num() {
		if (receivers != null) {
			total_num = StringUtil.parseInt(BeanUtils.idsToList(receivers).size());
		}
		return total_num;
	}

	public boolean maxNoticeReplyNum() {
		return getTotal_num() > MAX_NOTICE_REPLY_NUM;
	}

	/**
	 * Reads only the select_info field, so it gives false when the info exists only as
	 * send_info_json, such as after loading from the table.
	 */
	public boolean maxNoticeSendNum() {
		return select_info != null && select_info.maxNoticeSendNum();
	}

	public void setTotal_num(int total_num) {
		this.total_num = total_num;
	}

	/**
	 * Without a cached object, each call parses send_info_json into a new instance. Changes to
	 * that instance are kept only if passed back through setSelectInfo. A DataParseError is
	 * printed and yields null.
	 */
	public SelectInfo getSelect_info() {
		if (select_info != null) {
			return select_info;
		}

		// 解析结果不缓存到字段
		try {
			return GsonUtil.fromJson(send_info_json, SelectInfo.class);
		} catch (DataParseError e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Sets the object and its JSON together, so maxNoticeSendNum and the stored column agree.
	 */
	public void setSelectInfo(SelectInfo sendInfo) {
		select_info = sendInfo;
		send_info_json = GsonUtil.toJson(sendInfo);
	}

	/**
	 * Cache filled by getAttach_list and setAttach_list; getContent reads it directly, so it stays
	 * null until one of them has run.
	 */
	private List<AttachDescription> attachList;

	/**
	 * Reparses attach_json on each call and replaces the cache. An empty string or a parse
	 * exception returns null and leaves the previous cache in place.
	 */
	public List<AttachDescription> getAttach_list() {
		if (!TextUtils.isEmpty(attach_json)) {
			try {
				TypeToken<List<AttachDescription>> resToken = new TypeToken<List<AttachDescription>>() {
				};
				Gson gson = new Gson();
				attachList = gson.fromJson(attach_json, resToken.getType());
				return attachList;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * A null list is ignored, so this method cannot clear attachments; otherwise the JSON and the
	 * cache are both replaced.
	 */
	public void setAttach_list(List<AttachDescription> attachList) {
		if (attachList != null) {
			attach_json = GsonUtil.toJson(attachList);
			this.attachList = attachList;
		}
	}

	public List<String> getParentIds() {
		return BeanUtils.idsToList(parent_id);
	}

	/**
	 * Skips IDs already present and avoids a leading comma on the first one: "a,b" plus "c"
	 * becomes "a,b,c", while "a,b" plus "b" stays unchanged.
	 */
	public void addParentId(String parentId) {
		List<String> ids = getParentIds();
		if (BeanUtils.noEmptyList(ids) && ids.contains(parentId)) {

		} else {
			if (TextUtils.isEmpty(parent_id)) {
				parent_id = parentId;
			} else {
				parent_id = parent_id + "," + parentId;
			}
		}
	}

	/**
	 * Emits a JSON object with subject (the title for message_type), content (text) and url (the
	 * cached attachment list).
	 */
	public String getContent() {
		Map<String, Object> textMap = new ArrayMap<>();
		textMap.put("subject", MsgTypeBiz.getJiaXiaoTitle(message_type));
		textMap.put("content", text);
		textMap.put("url", attachList);
		return GsonUtil.toJson(textMap);
	}

	/**
	 * Returns id when message_id is empty or is_marking is not 1, and "" otherwise. Within that
	 * first case, type 10 with all readers done, or type 8 with leave_status 2 or 3, also gives
	 * "". Because updateStatus sets is_marking to 1, a theme with a message_id returns ""
	 * afterward.
	 */
	@Override
	public String getSubmitId() {
		String msgId = "";
		if (TextUtils.isEmpty(message_id) || is_marking != 1) {
			msgId = id;
			switch (message_type) {
			case 10:
				if (is_all_post_read == 1)
					msgId = "";
				break;
			case 8:
				if (leave_status == 2 || leave_status == 3)
					msgId = "";
				break;
			default:
				break;
			}
		}
		return msgId;
	}

	@Override
	public void updateStatus() {
		is_marking = 1;
	}

	/**
	 * Names at most the first three reader IDs, joins the names found with "、", colors them and
	 * adds a suffix. For example, five IDs with names A, B and C give "A、B、C等5人已阅读本通知". Null is
	 * returned when there are no IDs or none of the three has a name.
	 */
	public SpannableStringBuilder getReadDetail() {
		String readStr = "";
		StringBuilder sbBuilder = new StringBuilder();
		SpannableStringBuilder ssb = new SpannableStringBuilder("");
		List<String> parentIds = getParentIds();
		if (parentIds == null || parentIds.size() == 0) {
			return null;
		}
		FriendDao friendDao = new FriendDao();
		Context context = RRTApplication.getContext();
		boolean more = false;
		String value;
		int pos = 0;
		int showCunt = parentIds.size();
		// 最多列出前三个阅读人
		for (String uid : parentIds) {
			// The loop reaches here only when a fourth ID exists; pos counts lookups, including
			// those that found no name.
			if (pos >= 3) {
				more = true;
				break;
			}
			value = friendDao.findFriendNameById(context, uid);
			++pos;
			if (!TextUtils.isEmpty(value)) {
				sbBuilder.append(value + "、");
			}

		}
		// Cuts off the separator appended after the last name.
		int end = sbBuilder.lastIndexOf("、");
		if (end != -1) {
			readStr = sbBuilder.substring(0, end).toString();
		} else {
			readStr = sbBuilder.toString();
		}
		readStr = readStr.toString();
		if (TextUtils.isEmpty(readStr)) {
			return null;
		}
		int color;
		ssb.append(readStr);
		ForegroundColorSpan colorSpan;
		if (readStr != null) {
			color = context.getResources().getColor(R.color.bjq_comment_user);
			colorSpan = new ForegroundColorSpan(color);
			ssb.setSpan(colorSpan, 0, readStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		// showCunt is the full ID count, not only the names shown.
		if (more) {
			ssb.append("等" + showCunt + "人已阅读本通知");
		} else {
			ssb.append("已阅读本通知");
		}
		return ssb;
	}

	/**
	 * Returns null when receiver_id is empty, leave_status is not 1 or 2, or no name is found.
	 * Otherwise it gives the colored receiver name, then ":已" and the LeaveHelper description for
	 * the status.
	 */
	public SpannableStringBuilder getAcceptInfo() {
		String readStr = "";
		if (TextUtils.isEmpty(receiver_id) || (leave_status != 1 && leave_status != 2)) {
			return null;
		}
		SpannableString spanStr = new SpannableString("");
		Context context = RRTApplication.getContext();
		SpannableStringBuilder ssb = new SpannableStringBuilder(spanStr);
		// The builder starts empty, so start is 0.
		int start = ssb.length();
		int color;
		ForegroundColorSpan colorSpan;
		color = context.getResources().getColor(R.color.bjq_comment_user);
		if (!TextUtils.isEmpty(receiver_id)) {
			FriendDao friendDao = new FriendDao();
			String value = friendDao.findFriendNameById(context, receiver_id);
			if (TextUtils.isEmpty(value)) {
				return null;
			}
			ssb.append(value);
			colorSpan = new ForegroundColorSpan(color);
			ssb.setSpan(colorSpan, start, start + value.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		readStr = LeaveHelper.getLeaveInfo(leave_status).des;
		ssb.append(":已" + readStr);
		return ssb;
	}

	/**
	 * Requires sender_id and leave_status 2, but shows the name for receiver_id. When receiver_id
	 * is empty, the result is just ":已驳回" with no color.
	 */
	public SpannableStringBuilder getRefuseInfo() {
		if (TextUtils.isEmpty(sender_id) || leave_status != 2) {
			return null;
		}
		SpannableString spanStr = new SpannableString("");
		Context context = RRTApplication.getContext();
		SpannableStringBuilder ssb = new SpannableStringBuilder(spanStr);
		int start = ssb.length();
		int color;
		ForegroundColorSpan colorSpan;
		color = context.getResources().getColor(R.color.bjq_comment_user);
		if (!TextUtils.isEmpty(receiver_id)) {
			FriendDao friendDao = new FriendDao();
			String value = friendDao.findFriendNameById(context, receiver_id);
			if (TextUtils.isEmpty(value)) {
				return null;
			}
			ssb.append(value);
			colorSpan = new ForegroundColorSpan(color);
			ssb.setSpan(colorSpan, start, start + value.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		ssb.append(":已驳回");
		return ssb;
	}

	/**
	 * Requires sender_id, is_release 1 and leave_status 1, then shows the colored sender name
	 * followed by ":已销假".
	 */
	public SpannableStringBuilder getReleaseInfo() {
		if (TextUtils.isEmpty(sender_id) || is_release != 1 || leave_status != 1) {
			return null;
		}
		SpannableString spanStr = new SpannableString("");
		Context context = RRTApplication.getContext();
		SpannableStringBuilder ssb = new SpannableStringBuilder(spanStr);
		int start = ssb.length();
		int color;
		ForegroundColorSpan colorSpan;
		color = context.getResources().getColor(R.color.bjq_comment_user);
		if (!TextUtils.isEmpty(sender_id)) {
			FriendDao friendDao = new FriendDao();
			String value = friendDao.findFriendNameById(context, sender_id);
			if (TextUtils.isEmpty(value)) {
				return null;
			}
			ssb.append(value);
			colorSpan = new ForegroundColorSpan(color);
			ssb.setSpan(colorSpan, start, start + value.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		ssb.append(":已销假");
		return ssb;
	}

	/**
	 * Receivers minus contentStatus.parent_ids, held in a set so duplicates collapse. For example,
	 * receivers a, b, c with parent_ids b gives {a, c}. If both sources are null, the set is
	 * empty.
	 */
	public HashSet<String> getNoSubmitList() {
		HashSet<String> stringHashSet = new HashSet<>();
		if (receivers != null || contentStatus != null) {
			List<String> allReceivers = BeanUtils.idsToList(receivers);
			List<String> postReceivers = contentStatus == null ? new ArrayList<String>()
					: BeanUtils.idsToList(contentStatus.parent_ids);
			allReceivers.removeAll(postReceivers);
			stringHashSet.addAll(allReceivers);
		}

		return stringHashSet;
	}

	@NonNull
	public String getCostTimeDes() {
		// Zero or negative gives ""; 25 gives "作业用时:25分钟".
		if (cost_time > 0) {
			return "作业用时:" + cost_time + "分钟";
		}
		return "";
	}

	/**
	 * Drops direct replies first (those whose relation_id is the removed comment's comment_id),
	 * then the comment itself. Replies to those replies stay. A null argument or comment_id raises
	 * NullPointerException, which is caught and printed.
	 */
	public void removeComment(ThemeComment commentId) {
		try {
			String comment_id = commentId.comment_id;
			ThemeComment temp;
			// 先移除回复该评论的子评论
			for (int i = commentList.size() - 1; i >= 0; i--) {
				temp = commentList.get(i);
				if (comment_id.equals(temp.relation_id)) {
					commentList.remove(i);
				}
			}
			commentList.remove(commentId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean equals(Object another) {
		if (another instanceof MessageTheme) {
			MessageTheme temp = (MessageTheme) another;
			if (!TextUtils.isEmpty(sender_id)) {
				return sender_id.equals(temp.sender_id);
			}
		}
		return super.equals(another);
	}

	@Override
	public int hashCode() {
		if (!TextUtils.isEmpty(sender_id)) {
			return sender_id.hashCode();
		}
		return super.hashCode();
	}

	/**
	 * With a total of 1200 and no_read_num 150, getNoReadNum is 1050, so this returns true.
	 */
	public boolean needShowDialog() {
		return getNoReadNum() >= 1000;
	}

	public int getNoReadNum() {
		return getTotal_num() - no_read_num;
	}

}
