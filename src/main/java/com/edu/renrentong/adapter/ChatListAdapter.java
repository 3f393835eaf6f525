package com.edu.renrentong.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.edu.renrentong.R;
import com.edu.renrentong.RRTApplication;
import com.edu.renrentong.business.ChatListService;
import com.edu.renrentong.business.FriendService;
import com.edu.renrentong.business.bjq.IBJQDynamic;
import com.edu.renrentong.business.message.MsgTypeBiz;
import com.edu.renrentong.database.FriendDao;
import com.edu.renrentong.database.GroupDao;
import com.edu.renrentong.database.MessageDao;
import com.edu.renrentong.database.SchoolNoMessageDao;
import com.edu.renrentong.entity.Friend;
import com.edu.renrentong.entity.Message;
import com.edu.renrentong.entity.MessageLatestZhuliuItem;
import com.edu.renrentong.entity.Topic;
import com.edu.renrentong.util.GlideCircleTransform;
import com.edu.renrentong.util.ImgOptionBuilder;
import com.edu.renrentong.util.Init;
import com.edu.renrentong.util.LogUtil;
import com.edu.renrentong.util.PinnedSectionListView;
import com.edu.renrentong.util.ProcessUtil;
import com.edu.renrentong.util.StringUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valrivel.common.adapter.BaseListAdapter;

import java.util.List;

import org.json.JSONObject;

/**
 * Chat list rows interleaved with pinned section headers. Each row's kind comes from itemTypeList,
 * which must be index-aligned with the message list: type 1 is a section header, anything else is
 * a chat row.
 */
public class ChatListAdapter extends BaseListAdapter<Message> implements PinnedSectionListView.PinnedSectionListAdapter, IBJQDynamic {

	private LayoutInflater mInflater;
	private MessageDao msgDao;
	private FriendDao friendDao;
	private FriendService friendService;
	private GroupDao groupDao;
	private Context ct;
	private ImageLoader imageLoader;
	private DisplayImageOptions headerOptions, groupOptions, homeworkOptions, tongzhiOptions, xiaoXiTiXingOptions, xiTongTuiJianOptions,
			chuQinJiLuOptions, chengJiOptions, jiaoShiTuiJianOptions, bjqOptions, xueXiaoHaoOptions;
	private int chatDefaultColor;
	/**
	 * Set through setItemTypeList before the list is first drawn; bindView and getItemViewType
	 * index it by the same position as the message list.
	 */
	private List<MessageLatestZhuliuItem> itemTypeList;

	/**
	 * Last class-circle dynamic shown, kept so a rebind of the type-16 row shows it again instead
	 * of the default tip.
	 */
	private Topic mTopic;
	/**
	 * When null, the class-circle row registers no views and showDynamic does nothing.
	 */
	private AbsListView mlistView;

	public void setMlistView(AbsListView mlistView) {
		this.mlistView = mlistView;
	}

	public ChatListAdapter(Context context, List<Message> msgList) {
		super(context, msgList);
		mInflater = LayoutInflater.from(context);
		msgDao = new MessageDao();
		friendDao = new FriendDao();
		friendService = new FriendService();
		groupDao = new GroupDao();
		ct = context;

		imageLoader = ImageLoader.getInstance();
		headerOptions = ImgOptionBuilder.getHeaderOptions(R.drawable.f_default_header);
		groupOptions = ImgOptionBuilder.getHeaderOptions(R.drawable.qunzu);
		homeworkOptions = ImgOptionBuilder.getHeaderOptions(R.drawable.zuoye);
		tongzhiOptions = ImgOptionBuilder.getHeaderOptions(R.drawable.tongzhi);
		xiaoXiTiXingOptions = ImgOptionBuilder.getHeaderOptions(R.drawable.xiaoxitixing);
		xiTongTuiJianOptions = ImgOptionBuilder.getHeaderOptions(R.drawable.xitong);
		chuQinJiLuOptions = ImgOptionBuilder.getHeaderOptions(R.drawable.ico_attendance_pressed);
		chengJiOptions = ImgOptionBuilder.getHeaderOptions(R.drawable.ico_results_pressed);
		jiaoShiTuiJianOptions = ImgOptionBuilder.getHeaderOptions(R.drawable.ico_teacher_recommend);
		bjqOptions = ImgOptionBuilder.getHeaderOptions(R.drawable.ico_banjiquan);
		xueXiaoHaoOptions = ImgOptionBuilder.getHeaderOptions(R.drawable.xuexiaohao);
		chatDefaultColor = context.getResources().getColor(R.color.textview_grey_1);
	}

	/**
	 * Every row reports id 0, so ids can't tell rows apart.
	 */
	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Recycling relies on getItemViewType: a header view's holder only has label set, so it must
	 * never be reused for a chat row.
	 */
	@Override
	public View bindView(int position, View convertView, ViewGroup parent) {

		try {
			Message msglatest = (Message) getItem(position);
			ViewHolder orderHolder;
			if (convertView == null) {
				orderHolder = new ViewHolder();
				// Header rows inflate a layout without the chat views, leaving those holder fields
				// null.
				if (itemTypeList.get(position).type == 1) {
					convertView = mInflater.inflate(R.layout.pinned_section_layout, parent, false);

				} else {
					convertView = mInflater.inflate(R.layout.item_chatlist, parent, false);
					orderHolder.headerIV = (ImageView) convertView.findViewById(R.id.header);
					orderHolder.nameTV = (TextView) convertView.findViewById(R.id.name);
					orderHolder.chatTV = (TextView) convertView.findViewById(R.id.chat);
					orderHolder.timeTV = (TextView) convertView.findViewById(R.id.time);
					orderHolder.noticeNumTV = (TextView) convertView.findViewById(R.id.notice_pop);
				}
				orderHolder.label = (TextView) convertView.findViewById(R.id.textViewSection);
				convertView.setTag(orderHolder);
			} else {
				orderHolder = (ViewHolder) convertView.getTag();
			}
			if (itemTypeList.get(position).type == 1) {
				orderHolder.label.setVisibility(View.GONE);

			} else {
				// Visibility is reset on every bind because a recycled row may carry GONE from an
				// earlier type-17 or badge bind.
				orderHolder.label.setVisibility(View.GONE);
				convertView.setBackgroundResource(R.drawable.list_view_selector);
				orderHolder.chatTV.setVisibility(View.VISIBLE);
				orderHolder.nameTV.setVisibility(View.VISIBLE);
				orderHolder.timeTV.setVisibility(View.VISIBLE);
				orderHolder.headerIV.setVisibility(View.VISIBLE);
				try {
					// An empty count hides the badge; a failure to compute it hides it too.
					String number = new ChatListService().getNum(ct, msgDao, msglatest);
					if(TextUtils.isEmpty(number)) {
						orderHolder.noticeNumTV.setVisibility(View.GONE);
					} else {
						orderHolder.noticeNumTV.setVisibility(View.VISIBLE);
						orderHolder.noticeNumTV.setText(number);
					}
				} catch (Exception e) {
					orderHolder.noticeNumTV.setVisibility(View.GONE);
					e.printStackTrace();
				}
				try {
					String senderName = "";
					// System-recommended types get their title, avatar and text per message_type
					// below; all others are group or personal chats.
					if (MsgTypeBiz.isXitongTuiJianByMessageType(msglatest.message_type + "")) {// 是系统推荐的消息
						// Parses and re-formats created_at, so the time always shows as yyyy-MM-dd
						// HH:mm.
						orderHolder.timeTV.setText(StringUtil.getDateStrFromDate(StringUtil.getDateFromStr(msglatest.created_at, "yyyy-MM-dd HH:mm"), "yyyy-MM-dd HH:mm"));
						Friend f = friendDao.findFriendById(ct, msglatest.sender_id);
						if (f != null) {
							senderName = f.getRealName();
						}
						String content = getContent(msglatest.content);
						if (msglatest.message_type == 5) {
							orderHolder.nameTV.setText(MsgTypeBiz.getJiaXiaoTitle(5));

							// Without a known sender the raw content is shown; with one, the
							// parsed "content" field is prefixed with "name:".
							if (senderName.equals("")) {
								orderHolder.chatTV.setText(StringUtil.getNotNullStr(msglatest.content));
							} else {
								orderHolder.chatTV.setText(senderName + ":" + content);
							}
							imageLoader.displayImage(null, orderHolder.headerIV, xiTongTuiJianOptions);
						} else if (msglatest.message_type == 11) {
							orderHolder.nameTV.setText("教师推荐");

							if (senderName.equals("")) {
								orderHolder.chatTV.setText(StringUtil.getNotNullStr(msglatest.content));
							} else {
								orderHolder.chatTV.setText(senderName + ":" + content);
							}
							imageLoader.displayImage(null, orderHolder.headerIV, jiaoShiTuiJianOptions);
						} else if (msglatest.message_type == 6 || msglatest.message_type == 12 || msglatest.message_type == 13 || msglatest.message_type == 7 || msglatest.message_type
								== 18) {// 是提醒类消息
							orderHolder.nameTV.setText("提醒");
							content = msglatest.content;
							try {
								// If content is not JSON, the raw string is shown. An empty
								// "content" with a non-blank "url" shows "[附件]" instead.
								JSONObject jsonObject = new JSONObject(content);
								if (jsonObject.has("content")) {
									content = jsonObject.getString("content");
									if (content.equals("")) {
										String fujian = jsonObject.getString("url");
										if (StringUtil.getNotNullStr(fujian).trim().length() > 0) {// 有附件
											content = "[附件]";
										}
									}
								}
							} catch (Exception e) {
							}

							if (senderName.equals("")) {
								orderHolder.chatTV.setText(content);
							} else {
								orderHolder.chatTV.setText(senderName + ":" + content);
							}

							imageLoader.displayImage(null, orderHolder.headerIV, tongzhiOptions);
						} else if (msglatest.message_type == 16) {// 是班级圈
							// Stores this row's badge and text views on the list view so
							// showDynamic can update them later without a rebind.
							setBjqTag(orderHolder);
							orderHolder.nameTV.setText(R.string.banjiquan);
							if (mTopic == null) {
								orderHolder.chatTV.setText(R.string.tips_bjq);
							} else {
								refreshBjqView(mTopic, orderHolder.chatTV, orderHolder.noticeNumTV);
							}
							imageLoader.displayImage(null, orderHolder.headerIV, bjqOptions);
						} else if (msglatest.message_type == 17) {// 是学校号消息
							orderHolder.nameTV.setText(R.string.xuexiaohao);
							String msgtip = new SchoolNoMessageDao().getLastMessageAllTip(ct);
							// An empty tip hides the text line; the next bind makes it visible
							// again.
							if(msgtip.equals("")) {
								orderHolder.chatTV.setVisibility(View.GONE);
							} else {
								orderHolder.chatTV.setText(msgtip);
							}
							imageLoader.displayImage(null, orderHolder.headerIV, xueXiaoHaoOptions);
						} else if (msglatest.message_type == MsgTypeBiz.getChuqinjilusign()) {// 是出勤记录
							orderHolder.nameTV.setText("学生考勤");
							orderHolder.chatTV.setText("点击查看出勤记录");
							imageLoader.displayImage(null, orderHolder.headerIV, chuQinJiLuOptions);
						} else if (msglatest.message_type == MsgTypeBiz.getChengjisign()) {// 是成绩

							orderHolder.nameTV.setText(msglatest.content);
							orderHolder.chatTV.setText("点击查看最新成绩");

							imageLoader.displayImage(null, orderHolder.headerIV, chengJiOptions);
						} else {// 是系统默认头像
							orderHolder.nameTV.setText(senderName);
							imageLoader.displayImage(null, orderHolder.headerIV, headerOptions);
						}

					} else {
						// A group_id that parses above 0 marks a group chat; everything else is
						// treated as a one-to-one chat.
						int group_id = StringUtil.parseInt(msglatest.group_id);
						if (group_id > 0) {// 是群组消息
							if (msglatest != null) {
								orderHolder.timeTV.setText(StringUtil.getDateStrFromDate(StringUtil.getDateFromStr(
										msglatest.created_at, "yyyy-MM-dd HH:mm"), "yyyy-MM-dd HH:mm"));// 时间格式
								String groupName = groupDao.findGroupNameById(ct, msglatest.group_id);
								if (groupName == null) {
									orderHolder.nameTV.setText("消息");
								} else {
									orderHolder.nameTV.setText(groupName);
								}
								Glide.with(RRTApplication.getContext()).load(R.drawable.qunzu).transform(new GlideCircleTransform(mContext)).into(orderHolder.headerIV);
								String name = friendService.getFriendNameByFriendId(ct, msglatest.sender_id);
								// is_come 0 means the user sent it, so "我" is used as the sender
								// name.
								if (msglatest.is_come != null && msglatest.is_come == 0) {
									orderHolder.chatTV.setText(getchatTV(convertView.getContext(), msglatest, "我"));
								} else {
									orderHolder.chatTV.setText(getchatTV(convertView.getContext(), msglatest, name));
								}
							}
						} else {// 是个人消息
							if (msglatest != null) {
								orderHolder.timeTV.setText(StringUtil.getDateStrFromDate(StringUtil.getDateFromStr(
										msglatest.created_at, "yyyy-MM-dd HH:mm"), "yyyy-MM-dd HH:mm"));// 时间格式

								if (msglatest.is_come != null && msglatest.is_come == 0) {// 自己发出去的消息

									Friend f = friendService.getFriendByFriendId(ct, msglatest.receiver_id);
									String userName = null;
									if (f != null) {
										userName = f.getRealName();
									} else {
										userName = "消息";
									}
									// With no friend record the path is empty, so only the CMS
									// base URL is loaded and the error drawable is expected to
									// show.
									String headerUrl = f != null ? f.getHeader_image_url() : "";
									Glide.with(RRTApplication.getContext()).load(ProcessUtil.getUser(ct).getDomain().getCms_url() + headerUrl)
											.transform(new GlideCircleTransform(mContext)).error(R.drawable.bjq_header).into(orderHolder.headerIV);
									orderHolder.nameTV.setText(userName);
									orderHolder.chatTV.setText(getchatTV(convertView.getContext(), msglatest, "我"));
								} else if (msglatest.is_come != null && msglatest.is_come == 1) {// 接受到的消息

									Friend f = friendDao.findFriendById(ct, msglatest.sender_id);
									String userName = null;
									if (f != null) {
										if (f.getType().equals(Init.getInstance().getRoleTeacher())) {
											userName = f.getRealName();
										} else {
											userName = f.getRealName();
										}
									} else {
										userName = "消息";
									}
									String headerUrl = f != null ? f.getHeader_image_url() : "";
									Glide.with(RRTApplication.getContext()).load(ProcessUtil.getUser(ct).getDomain().getCms_url() + headerUrl)
											.transform(new GlideCircleTransform(mContext)).error(R.drawable.bjq_header).into(orderHolder.headerIV);
									orderHolder.nameTV.setText(userName);
									// Received one-to-one messages get no name prefix, since the
									// row title already names the sender.
									orderHolder.chatTV.setText(getchatTV(convertView.getContext(), msglatest, ""));
								}

							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;
	}

	/**
	 * Tags are overwritten on each bind of the class-circle row, so they always point at the most
	 * recently bound views.
	 */
	private void setBjqTag(ViewHolder orderHolder) {
		if (mlistView != null) {
			mlistView.setTag(R.id.tag_bjq_num, orderHolder.noticeNumTV);
			mlistView.setTag(R.id.tag_bjq_content, orderHolder.chatTV);
		}
	}

	/**
	 * Returns "" when the data is not JSON or has no "content" key.
	 */
	private String getContent(String jsondata) {
		String content = "";
		try {
			JSONObject jsonObject = new JSONObject(jsondata);
			if (jsonObject.has("content")) {
				content = jsonObject.getString("content");
			}
		} catch (Exception e) {

		}
		return content;
	}

	/**
	 * Builds the grey preview line. Returns null if msg is null or building fails.
	 */
	private SpannableString getchatTV(Context context, Message msg, String name) {
		SpannableString ss = null;
		String restr = "";
		if (msg != null) {
			try {
				String text = msg.content;
				try {
					// A first detail with a title wins ("好友推荐：" + title), then its subject. If
					// there are no details or parsing fails, the raw content is kept.
					Message.Detail detail = (Message.Detail) msg.parseDetailList().get(0);
					if (detail != null) {
						if (!StringUtil.getNotNullStr(detail.getTitle()).equals("")) {
							text = "好友推荐：" + detail.getTitle();
						} else if (!StringUtil.getNotNullStr(detail.getSubject()).equals("")) {
							text = detail.getSubject();
						}
					}
				} catch (Exception e) {
				}
				// Types other than 1–4 leave the preview empty unless it is a draft.
				if (1 == msg.message_type) {// 类型：文本
					restr = text;
				} else if (2 == msg.message_type) {// 类型：图片
					restr = "[图片]";
				} else if (3 == msg.message_type) {// 类型：语音
					restr = "[语音]";
				} else if (4 == msg.message_type) {// 类型：多媒体
					restr = "[多媒体]";
				}
				// A draft always shows "[草稿]" plus the text, whatever its type.
				if (4 == msg.send_state) {// 草稿
					String read_info = "[草稿]";
					restr = read_info + text;
				}
				if (!name.equals("")) {
					restr = name + ":" + restr;
				}
				ss = new SpannableString(restr);
				if (4 == msg.send_state) {// 草稿
					// Colours "[草稿]", 4 characters, red right after the first colon. With name "我"
					// and text "hi", restr is "我:[草稿]hi", indexOf is 1: grey 0–2, red 2–6, grey
					// 6–8. With no name, indexOf is -1, so red covers 0–4.
					int indexOf = restr.indexOf(":");
					ss.setSpan(new ForegroundColorSpan(chatDefaultColor), 0, indexOf + 1,
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					ss.setSpan(new ForegroundColorSpan(Color.RED), indexOf + 1, indexOf + 5,
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					ss.setSpan(new ForegroundColorSpan(chatDefaultColor), indexOf + 5, restr.length(),
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				} else {
					ss.setSpan(new ForegroundColorSpan(chatDefaultColor), 0, restr.length(),
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			} catch (Exception e) {

			}
		}
		return ss;
	}

	static class ViewHolder {
		ImageView headerIV;
		TextView nameTV, chatTV, timeTV, noticeNumTV, label;
	}

	/**
	 * Only header rows (type 1) stay pinned at the top while scrolling.
	 */
	@Override
	public boolean isItemViewTypePinned(int viewType) {
		return viewType == 1;
	}

	public void setItemTypeList(List<MessageLatestZhuliuItem> list) {
		this.itemTypeList = list;
	}

	/**
	 * Two view types, so itemTypeList types must be 0 or 1.
	 */
	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		try {
			return itemTypeList.get(position).type;
		} catch (Exception e) {
			LogUtil.e("position" + position);
			LogUtil.e("group size=" + list.size());
			LogUtil.e("itemTypeList size=" + itemTypeList.size());
			e.printStackTrace();
		}
		// When itemTypeList is unset or shorter than the list, the sizes are logged and the row
		// falls back to a chat row.
		return 0;
	}
	
	@NonNull
	private String getBJQContent(Topic topic) {
		return topic.doingUserName + ":" + topic.doingDesc;
	}

	@Override
	public void showDynamic(Topic topic) {
		// Parents never get live class-circle updates here, nor does anything happen before a list
		// view is set or with a null topic.
		if (StringUtil.parseInt(ProcessUtil.getUser(ct).getType()) != StringUtil.parseInt(Init.getInstance().getRoleParent())
				&& mlistView != null && topic != null) {
			TextView contentView = (TextView) mlistView.getTag(R.id.tag_bjq_content);
			TextView numView = (TextView) mlistView.getTag(R.id.tag_bjq_num);
			// If only one of the views was registered, the badge is hidden and the text is left
			// unchanged.
			if (numView == null || contentView == null) {
				if (numView != null) {
					numView.setVisibility(View.GONE);
				}
			} else {
				refreshBjqView(topic, contentView, numView);
			}
		}
	}

	private void refreshBjqView(Topic topic, TextView contentView, TextView numView) {
		contentView.setText(getBJQContent(topic));
		// A network-sourced dynamic shows the badge with no number, as a plain marker.
		if (topic.isnet) {
			numView.setVisibility(View.VISIBLE);
			numView.setText("");
		} else {
			numView.setVisibility(View.GONE);
		}
		// Cached so later binds of the row keep showing this dynamic.
		mTopic = topic;
	}
}
