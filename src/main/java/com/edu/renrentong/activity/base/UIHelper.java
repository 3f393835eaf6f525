/*
 * Static helpers used across screens: keyboard control, cancelling notifications, and broadcasts
 * that ask the main screen to refresh its badge or switch tabs, or that tell BaseActivity
 * receivers to reload. File handling goes by extension: lower() turns null into "" and trims and
 * lowercases the rest, the lists classify the extension, and getMimeType picks the MIME type for
 * an ACTION_VIEW Intent. start turns a missing viewer app into a toast. openNetFile streams media
 * URLs and sends everything else through DownloadUtils, then opens the saved file with showOffice.
 */
package com.edu.renrentong.activity.base;

import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.edu.renrentong.R;
import com.edu.renrentong.activity.RecommendDetail;
import com.edu.renrentong.activity.messages.GifActivity;
import com.edu.renrentong.entity.Message;
import com.edu.renrentong.util.DownloadUtils;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * 界面相关的公共操作：软键盘、通知、主界面标签、按文件类型打开资源。
 */
public class UIHelper {

	/** 主界面（MainActivity）接收的广播：刷新标签角标或切换标签 */
	public static final String ACTION_SHOW_TAB_TIP = "showtabtip";

	/**
	 * Entries are lowercase extensions without the dot, matching what lower() produces.
	 */
	private static final List<String> OFFICE = Arrays.asList("doc", "docx", "xls", "xlsx", "ppt", "pptx", "pdf", "txt", "wps");
	private static final List<String> MEDIA = Arrays.asList("mp3", "mp4", "wav", "amr", "3gp", "avi", "flv", "wmv", "mkv", "rmvb", "m4a", "aac", "mov");
	private static final List<String> PICTURE = Arrays.asList("jpg", "jpeg", "png", "bmp");
	private static final List<String> WEB = Arrays.asList("html", "htm", "web", "url");

	public static void hideKeyBoard(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// HIDE_NOT_ALWAYS lets the system keep a keyboard the user opened explicitly.
		imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	public static void showKeyBoard(Context context, View view) {
		// The view takes focus first, because the input method serves the focused view.
		view.requestFocus();
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(view, 0);
	}

	/**
	 * 取消通知栏中该会话的通知（通知 id 即会话 id）
	 */
	public static void cancleNotify(Context context, int id) {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(id);
	}

	/**
	 * 让主界面刷新消息标签的未读角标
	 */
	public static void showTab(Context context) {
		// Both tab broadcasts share one action and differ only in their extras: "info" here,
		// "checkedId" in toggleTab.
		context.sendBroadcast(new Intent(ACTION_SHOW_TAB_TIP).putExtra("info", "main_tab_chat"));
	}

	/**
	 * 让主界面切换到 checkedId 对应的标签
	 */
	public static void toggleTab(Context context, int checkedId) {
		context.sendBroadcast(new Intent(ACTION_SHOW_TAB_TIP).putExtra("checkedId", checkedId));
	}

	/**
	 * 推荐内容有变化，通知推荐界面重新加载第 pageNum 页
	 */
	public static void notifyNewMsg(Context context, int pageNum) {
		context.sendBroadcast(new Intent(BaseActivity.ACTION_NEW_MSG).putExtra("isRecommend", true)
				.putExtra("pageNum", pageNum));
	}

	/**
	 * 打开推荐内容的网页
	 */
	public static void showWeb(Context context, Message msg) {
		Intent intent = new Intent(context, RecommendDetail.class);
		intent.putExtra("forward_msg", msg);
		context.startActivity(intent);
	}

	/**
	 * 浏览 RRTApplication.getGlobData() 中 "resourses" 的图片
	 */
	public static void showGifs(Context context) {
		context.startActivity(new Intent(context, GifActivity.class));
	}

	public static boolean isOffice(String type) {
		return OFFICE.contains(lower(type));
	}

	public static boolean isMedia(String type) {
		return MEDIA.contains(lower(type));
	}

	public static boolean isPicture(String type) {
		return PICTURE.contains(lower(type));
	}

	public static boolean isGif(String type) {
		return "gif".equals(lower(type));
	}

	public static boolean isWeb(String type) {
		return WEB.contains(lower(type));
	}

	/**
	 * 资源类型的图标
	 */
	public static int getLogo(String format) {
		if (isOffice(format)) {
			return R.drawable.ico_file_office;
		} else if (isMedia(format)) {
			return R.drawable.ico_file_media;
		} else if (isPicture(format) || isGif(format)) {
			return R.drawable.ico_file_picture;
		}
		return R.drawable.moren;
	}

	/**
	 * 用系统中能打开该类型的程序打开本地文件
	 */
	public static void showOffice(Context context, File file, String type) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), getMimeType(type));
		// NEW_TASK lets a non-Activity context, such as the one passed to download callbacks,
		// start the viewer.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		start(context, intent);
	}

	/**
	 * 播放音视频或查看图片（url 可以是 file:// 或网络地址）
	 */
	public static void showVideo(Context context, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		int dot = url.lastIndexOf('.');
		intent.setDataAndType(Uri.parse(url), getMimeType(dot < 0 ? "" : url.substring(dot + 1)));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		start(context, intent);
	}

	/**
	 * 打开网络资源：音视频直接播放，其他文件先下载再打开
	 */
	public static void openNetFile(Context context, String url) {
		int dot = url.lastIndexOf('.');
		// For example, ".../song.amr" is streamed directly, while ".../plan.pdf" is downloaded
		// first.
		if (dot >= 0 && isMedia(url.substring(dot + 1))) {
			showVideo(context, url);
		} else {
			dealNetFile(context, url);
		}
	}

	/**
	 * 下载网络文件到本地缓存，完成后打开
	 */
	public static void dealNetFile(final Context context, final String url) {
		Toast.makeText(context, "正在下载...", Toast.LENGTH_SHORT).show();
		DownloadUtils.getInstance().download(context, url, new DownloadUtils.CallBack() {
			@Override
			public void onStart(int length) {
			}

			@Override
			public void onProcess(int downLength) {
			}

			@Override
			public void onSuccess(File file) {
				String name = file.getName();
				int dot = name.lastIndexOf('.');
				// The type comes from the saved file's name, not from the URL.
				showOffice(context, file, dot < 0 ? "" : name.substring(dot + 1));
			}

			@Override
			public void onFailure(String msg) {
				Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	private static void start(Context context, Intent intent) {
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(context, "没有可以打开该文件的程序", Toast.LENGTH_SHORT).show();
		}
	}

	private static String getMimeType(String type) {
		String t = lower(type);
		if (isPicture(t) || isGif(t)) {
			return "image/*";
		} else if (Arrays.asList("mp3", "wav", "amr", "m4a", "aac").contains(t)) {
			return "audio/*";
		} else if (isMedia(t)) {
			return "video/*";
		} else if ("pdf".equals(t)) {
			return "application/pdf";
		} else if ("txt".equals(t)) {
			return "text/plain";
		} else if (t.startsWith("doc") || "wps".equals(t)) {
			return "application/msword";
		} else if (t.startsWith("xls")) {
			return "application/vnd.ms-excel";
		} else if (t.startsWith("ppt")) {
			return "application/vnd.ms-powerpoint";
		}
		// Anything unmatched, including an empty extension, is offered to any app, and start shows
		// a toast if none accepts it.
		return "*/*";
	}

	private static String lower(String type) {
		return type == null ? "" : type.trim().toLowerCase(Locale.ROOT);
	}
}
