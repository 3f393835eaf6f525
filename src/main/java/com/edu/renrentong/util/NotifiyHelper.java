/*
 * Builds and posts system notifications for incoming messages. showNotification asks getNotifyItem
 * to turn a message into a NotifyItem, which holds the title, text, large icon, launch Intent,
 * target screen and session key. It then posts the item only when the user is not already looking
 * at that conversation. The numeric message type picks the screen, icon and title: types 5 and
 * above are school or notice types, and anything below 5 or unmatched is treated as chat. The time
 * of the last notification is shared through RRTApplication.sNFOldTime and throttles sound and
 * vibration across calls.
 */
package com.edu.renrentong.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.edu.renrentong.R;
import com.edu.renrentong.RRTApplication;
import com.edu.renrentong.activity.ChatDetailActivity;
import com.edu.renrentong.activity.MainActivity;
import com.edu.renrentong.activity.SchoolNoAttentionListActivity;
import com.edu.renrentong.activity.TeacherRecommand;
import com.edu.renrentong.activity.homework.HWHistoryActivity;
import com.edu.renrentong.activity.leave.LeaveHistoryActivity;
import com.edu.renrentong.activity.messages.ExpertRecommend;
import com.edu.renrentong.activity.notice.NoticeHistoryActivity;
import com.edu.renrentong.business.FriendService;
import com.edu.renrentong.business.message.MsgTypeBiz;
import com.edu.renrentong.database.FriendDao;
import com.edu.renrentong.database.GroupDao;
import com.edu.renrentong.entity.Friend;
import com.edu.renrentong.entity.FriendGroup;
import com.edu.renrentong.entity.Message;
import com.edu.renrentong.entity.NotifyItem;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.List;

/**
 * 
 * @className： NotifiyHelper
 * @description：通知功能
 */
public class NotifiyHelper {

	/**
	 * Milliseconds that must pass since the last posted notification before the next one may ring
	 * or vibrate again.
	 */
	private static final long MIN_NOTIFY_INTERVAL = 2000;

	/**
	 * 判断当前的Activity是否是要通知的Activity
	 * 
	 * @return
	 */
	public boolean isTopActivity(Context context, Class<? extends Activity> clazz) {
		boolean reb = false;
		// A message type with no target screen can never match the foreground activity, so it is
		// always treated as "not on top".
		if (clazz == null) {
			return false;
		}
		ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
		// Only the top task is requested, and its top activity's class name is compared with the
		// target class's full name.
		List<RunningTaskInfo> tasksInfo = am.getRunningTasks(1);
		if (tasksInfo.size() > 0) {
			ComponentName componentName = tasksInfo.get(0).topActivity;
			String className = componentName.getClassName();
			String targetClazzName = clazz.getName();
			if (targetClazzName.equals(className)) {
				reb = true;
			}
		}
		return reb;
	}

	/**
	 * 判断发送 session id与当前登录的主账号是否一致
	 * 
	 * @param ctx
	 * @param sessionId
	 * @return
	 */
	public boolean isSameSession(Context ctx, String sessionId) {
		// An empty session id never matches, so such messages are never treated as belonging to
		// the current session.
		if (!TextUtils.isEmpty(sessionId) && sessionId.equals(ProcessUtil.getUser(ctx).getSessionId())) {
			return true;
		} else {
			return false;
		}
	}

	public boolean isScreenOn(Context ctx) {
		PowerManager pm = (PowerManager) ctx.getSystemService(Context.POWER_SERVICE);
		return pm.isScreenOn();
	}

	public boolean isFilterMessage(Context context, String message_type) {
		boolean reb = false;
		try {
			// For teachers, every type except "5" and "6" is flagged true. For other users, or if
			// the lookup throws, the result stays false.
			if (ProcessUtil.getUser(context).isTeacher()) {
				if (message_type.equals("5")
						|| message_type.equals("6")) {
					reb = false;
				} else {
					reb = true;
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return reb;
	}

	/**
	 * 通知内容：发送人(注意不是接收者)名称:消息内容
	 * 
	 * @param msg
	 */
	private String getNotifiyContent(Context context, Message msg) {
		String title = "";
		try {
			if (msg != null) {
				title = msg.parseNotifyContent();
			}
			
			// Prefixes the sender's display name, e.g. "Tom:Hello". If msg is null, this
			// dereference throws and the swallowed exception leaves the empty title.
			if (!TextUtils.isEmpty(msg.sender_id)) {
				String sendName = new FriendService().getSenderName(context,msg.sender_id);
				title = sendName + ":" + title;
			}
		} catch (Exception e) {
		}

		return title;
	}

	/**
	 * Suppresses the notification only when the target screen is on top, the session matches and
	 * the screen is on. Any one of these failing lets it through.
	 */
	public void showNotification(Context context, Message msg) {
		long nfCurrentTime = System.currentTimeMillis();
		NotifyItem notifyItem = getNotifyItem(context, msg);
		if (notifyItem == null) {
			return;
		}
		if (!isTopActivity(context, notifyItem.targetClazz) || !isSameSession(context, notifyItem.sessionId)
				|| !isScreenOn(context)) {
			String ns = Context.NOTIFICATION_SERVICE;
			NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(ns);
			// The request code and the notification id both come from sessionId. A new message in
			// the same session therefore replaces the earlier notification, and
			// FLAG_UPDATE_CURRENT refreshes the extras of the pending intent.
			PendingIntent pendingIntent = PendingIntent.getActivity(context, StringUtil.parseInt(notifyItem.sessionId),
					notifyItem.localIntent, PendingIntent.FLAG_UPDATE_CURRENT);

			boolean boolshengyin = PreferencesUtils.getBoolean(context, "push_ring_swith", true);
			boolean boolzhendong = PreferencesUtils.getBoolean(context, "push_vibration_swith", true);

			NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
			// Throttles alerts. If the last notification was posted at 10000 ms and this one comes
			// at 11500 ms, the gap of 1500 is not above 2000, so this one is silent. When both
			// switches are off, no defaults are set.
			if (nfCurrentTime - RRTApplication.sNFOldTime > MIN_NOTIFY_INTERVAL) {
				if (boolshengyin && boolzhendong) {
					builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);// 设置系统默认声音和震动
				} else {
					if (boolshengyin) {
						builder.setDefaults(Notification.DEFAULT_SOUND);// 设置系统默认声音
					}
					if (boolzhendong) {
						builder.setDefaults(Notification.DEFAULT_VIBRATE);// 设置系统默认震动
					}
				}
			}
			builder.setTicker(notifyItem.content);
			Notification notification = builder.setContentTitle(notifyItem.title).setContentText(notifyItem.content)
					.setSmallIcon(R.drawable.icon).setAutoCancel(true).setLargeIcon(notifyItem.largeIcon)
					.setContentIntent(pendingIntent).build();
			mNotificationManager.notify(StringUtil.parseInt(notifyItem.sessionId), notification);
			// Updated even for silent posts, so a steady stream arriving every 1.5 s stays silent
			// after the first one.
			RRTApplication.sNFOldTime = nfCurrentTime;
		}
	}

	/**
	 * 获取消息标题
	 * 
	 * @param context
	 * @param message
	 * @return
	 */
	public String getMessageTitle(Context context, Message message) {
		// The default title is kept when a chat message has neither a group id nor a sender id, or
		// when a lookup throws.
		String title = "人人通";
		int message_type = message.message_type;
		int type = StringUtil.parseInt(message.message_type);
		try {
			if (type < 5) {
				// 聊天消息类型
				String groupId = message.group_id;
				String sendId = message.sender_id;
				if (!TextUtils.isEmpty(groupId) || !TextUtils.isEmpty(sendId)) {
					// A group id takes priority. Only direct chats use the sender's name, and
					// group chats use the group's name.
					if (TextUtils.isEmpty(groupId)) {
						FriendService friendService = new FriendService();
						title = friendService.getSenderName(context,sendId);
					} else {
						GroupDao groupDao = new GroupDao();
						FriendGroup f = groupDao.findFriendByGroupId(context, groupId);
						title = f.getGroupName();
					}
				}
			} else {
				// 通知消息类型
				title = MsgTypeBiz.getJiaXiaoTitle(message_type);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return title;
	}

	/**
	 * Icon rules: school or notice types map to fixed drawables. Group chats get the group icon.
	 * Direct chats try the sender's avatar from the image loader's disk cache.
	 */
	public Bitmap getMessageLargeIcon(Context context, Message message) {
		int exId = -1;
		boolean isTeacher = ProcessUtil.getUser(context).isTeacher();
		int type = StringUtil.parseInt(message.message_type);
		switch (type) {
		case 5:
			if (isTeacher) {
				exId = R.drawable.ico_recommend_teacher;
			} else {
				exId = R.drawable.ico_recommend_parent;
			}
			break;
		case 6:
			exId = R.drawable.icon;
			break;
		case 7:
			exId = R.drawable.tongzhi;
			break;
		case 8:
			exId = R.drawable.tongzhi;
			break;
		case 9:
			exId = R.drawable.zuoye;
			break;
		case 10:
			exId = R.drawable.tongzhi;
			break;
		case 11:
			exId = R.drawable.ico_teacher_recommend;
			break;
		case 12:
			exId = R.drawable.tongzhi;
			break;
		case 13:
			exId =  R.drawable.tongzhi;
			break;
		case 14:
			exId = R.drawable.ico_attendance_normal;
			break;
		case 17:
			exId = R.drawable.xuexiaohao;
			break;
		case 18:
			exId =  R.drawable.tongzhi;
			break;
		default:
			String groupId = message.group_id;
			if (!TextUtils.isEmpty(groupId)) {
				exId = R.drawable.qunzu;
			} else {
				try {
					Init init = Init.getInstance();
					ImageLoader imageLoad = ImageLoader.getInstance();
					DiskCache diskCache = imageLoad.getDiskCache();
					FriendDao friendDao = new FriendDao();
					Friend friend = friendDao.findFriendById(context, message.sender_id);
					// The cache key is the interface base URL joined with the friend's avatar
					// path. A friend that cannot be found throws here and falls through to the
					// default header.
					File file = diskCache.get(init.getJIEKOU_BASE_URL() + friend.getHeader_image_url());
					
					// A cached avatar file is decoded and returned directly, skipping the resource
					// decode at the end.
					if (!FileUtil.isEmptyFile(file)) {
						return BitmapFactory.decodeFile(file.getAbsolutePath());
					} else {
						//取不到固定头像
						exId = R.drawable.f_default_header;
					}
				} catch (Exception e) {
					e.printStackTrace();
					exId = R.drawable.f_default_header;
				}
			}
			break;

		}

		// Reached for every case except a found cached avatar. Each branch assigns a drawable id,
		// so exId is not left at -1 here.
		return BitmapFactory.decodeResource(context.getResources(), exId);
	}

	/**
	 * 解析转换成界面
	 * 
	 * @param ctx
	 * @param message
	 * @return
	 */
	private NotifyItem getNotifyItem(Context ctx, Message message) {
		// Returns null for a null message or a message id of "-1", which makes showNotification
		// skip it. An exception after this point returns the item as filled so far.
		NotifyItem notifyItem = new NotifyItem();
		try {
			if (message != null && !"-1".equals(message.getMessage_id())) {
				int message_type = message.message_type;
				int type = StringUtil.parseInt(message.message_type);
				Intent localIntent = null;
				String group_id = message.group_id;
				String senderId = message.sender_id;
				notifyItem.largeIcon = getMessageLargeIcon(ctx, message);
				notifyItem.title = getMessageTitle(ctx, message);
				//通知推送动态显示的提醒内容
				if(message.getMessage_type() == 6){
					notifyItem.content = "您有新的作业（通知）来了";
				}else{
					notifyItem.content = getNotifiyContent(ctx, message);
				}
				
				// Each case sets the screen to open, the main tab to select (checkedId) and a
				// sessionId. For non-chat types, sessionId is the type number as text, so all
				// messages of one type share a single notification.
				switch (type) {
				case 5:
					localIntent = new Intent(ctx, ExpertRecommend.class);
					notifyItem.targetClazz = ExpertRecommend.class;
					notifyItem.checkedId = R.id.main_tab_edu_app;
					notifyItem.sessionId = "" + message_type;
					break;
				case 6:
					localIntent = setTiXing(ctx, notifyItem, message_type);
					break;
				case 7:
					localIntent = setTiXing(ctx, notifyItem, message_type);
					break;
				case 8:
					localIntent = new Intent(ctx, LeaveHistoryActivity.class);
					localIntent.putExtra("title", MsgTypeBiz.getJiaXiaoTitle(message_type));
					notifyItem.targetClazz = LeaveHistoryActivity.class;
					notifyItem.checkedId = R.id.main_tab_chat;
					notifyItem.sessionId = "" + message_type;
					break;
				case 9:
					localIntent = new Intent(ctx, HWHistoryActivity.class);
					localIntent.putExtra("title", MsgTypeBiz.getJiaXiaoTitle(message_type));
					notifyItem.targetClazz = HWHistoryActivity.class;
					notifyItem.checkedId = R.id.main_tab_chat;
					notifyItem.sessionId = "" + message_type;
					break;
				case 10:
					localIntent = new Intent(ctx, NoticeHistoryActivity.class);
					localIntent.putExtra("title", MsgTypeBiz.getJiaXiaoTitle(message_type));
					notifyItem.targetClazz = NoticeHistoryActivity.class;
					notifyItem.checkedId = R.id.main_tab_chat;
					notifyItem.sessionId = "" + message_type;
					break;
				case 11:
					localIntent = new Intent(ctx, TeacherRecommand.class);
					notifyItem.targetClazz = TeacherRecommand.class;
					notifyItem.checkedId = R.id.main_tab_edu_app;
					notifyItem.sessionId = "" + message_type;
					break;
				case 12:
					localIntent = setTiXing(ctx, notifyItem, message_type);
					break;
				case 13:
					localIntent = setTiXing(ctx, notifyItem, message_type);
					break;
				case 14:

					// Attendance opens the main screen with a fixed title and the raw message
					// text. No targetClazz is set, so it is never suppressed as "on top".
					localIntent = new Intent(ctx, MainActivity.class);
					notifyItem.sessionId = "" + message_type;
					notifyItem.title ="学生考勤";
					notifyItem.content = message.content;
					notifyItem.checkedId = R.id.main_tab_chat;

					break;
				case 17: {
					localIntent = new Intent(ctx, SchoolNoAttentionListActivity.class);
					notifyItem.targetClazz = SchoolNoAttentionListActivity.class;
					notifyItem.checkedId = R.id.main_tab_chat;
					notifyItem.sessionId = "" + message_type;
					break;
				}
				case 18:
					localIntent = new Intent(ctx, HWHistoryActivity.class);
					localIntent.putExtra("title", MsgTypeBiz.getJiaXiaoTitle(message_type));
					notifyItem.targetClazz = HWHistoryActivity.class;
					notifyItem.checkedId = R.id.main_tab_chat;
					notifyItem.sessionId = "" + message_type;
					break;
				case 20: {
					localIntent = new Intent(ctx, MainActivity.class);
					notifyItem.sessionId = "" + message_type;
					notifyItem.content=message.content;
					notifyItem.checkedId = R.id.main_tab_chat;
					break;
				}
				// Chat: the intent targets the group when there is one, otherwise the sender. The
				// session key is "6" plus that id, e.g. sender "123" with no group gives "6123".
				default:
					localIntent = new Intent(ctx, ChatDetailActivity.class);
					notifyItem.targetClazz = ChatDetailActivity.class;
					String groupId = message.group_id;
					if (!TextUtils.isEmpty(groupId)) {
						localIntent.putExtra("group_id", groupId);
					} else {
						localIntent.putExtra("receiver_id", senderId);
					}
					notifyItem.checkedId = R.id.main_tab_chat;
					notifyItem.sessionId = TextUtils.isEmpty(group_id) ? "6"
							+ senderId : "6" + group_id;
					break;
				}

				// These extras are added to whichever intent the switch chose, so the opened
				// screen can tell the type, session and tab.
				localIntent.putExtra("message_type", message.message_type);
				localIntent.putExtra("sessionId", notifyItem.sessionId);
				localIntent.putExtra("checkedId", notifyItem.checkedId);
				notifyItem.localIntent = localIntent;
			} else {
				notifyItem = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return notifyItem;
	}

	/**
	 * Shared routing for reminder-style types 6, 7, 12 and 13. It opens the main screen on the
	 * chat tab without a targetClazz, so these are never suppressed by the top-activity check.
	 */
	private Intent setTiXing(Context ctx, NotifyItem notifyItem, int message_type) {

		Intent localIntent = new Intent(ctx, MainActivity.class);
		notifyItem.checkedId = R.id.main_tab_chat;
		notifyItem.sessionId = "" + message_type;
		return localIntent;
	}

}
