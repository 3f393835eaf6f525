/*
 * Posts a blog entry from the shared compose screen. send() reads the extra title field and the
 * inherited content field, and stops with a toast if either is blank after trimming. It then sends
 * the JSON params together with the picked photo files on a background task. A progress dialog
 * stays up until the boolean result chooses between onSent() and a failure toast.
 */
package com.edu.renrentong.activity.rrt;

import android.text.TextUtils;
import android.widget.EditText;

import com.edu.renrentong.R;
import com.edu.renrentong.activity.messages.SendTopicActivity;
import com.edu.renrentong.entity.User;
import com.edu.renrentong.util.HttpUtils;
import com.edu.renrentong.util.ProcessUtil;
import com.valrivel.common.async.FixedAsyncTask;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 写日志: a title, the text and optional pictures, published with HttpUtils.sendBlog
 * (sendBlog.action; paramData {userId, blogTitle, blogDesc}, pictures as "attachment" parts named
 * by "attachmentFileName"). A publish the server takes ends the screen with RESULT_OK (no data),
 * so the circle refreshes.
 */
public class SendBlogActivity extends SendTopicActivity {

	/**
	 * The layout must contain the et_title field, because send() looks it up by id on every call.
	 */
	@Override
	protected int getLayoutId() {
		return R.layout.act_send_blog;
	}

	@Override
	protected int getTitleId() {
		return R.string.circle_send_blog;
	}

	@Override
	protected boolean isLimited() {
		return false;
	}

	@Override
	protected void send() {
		// Trimming means a title of only spaces counts as empty. The title is checked before the
		// content, so when both are blank only the title toast appears.
		String title = ((EditText) findViewById(R.id.et_title)).getText().toString().trim();
		String content = et_content.getText().toString().trim();
		if (TextUtils.isEmpty(title)) {
			showToast(R.string.circle_blog_no_title);
			return;
		}
		if (TextUtils.isEmpty(content)) {
			showToast(R.string.circle_blog_no_content);
			return;
		}
		User user = ProcessUtil.getUser(this);
		JSONObject paramData = new JSONObject();
		try {
			paramData.put("userId", user.getUserId());
			paramData.put("blogTitle", title);
			paramData.put("blogDesc", content);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// These values are final so the anonymous task below can capture them; the address is the
		// user's domain bss url followed by BLOG_SEND_URI.
		final String url = user.getDomain().getBss_url() + HttpUtils.BLOG_SEND_URI;
		final String params = paramData.toString();
		// names is filled in the same order as files, so names.get(i) is the part name for
		// files.get(i).
		final List<File> files = getPhotoFiles();
		final List<String> names = new ArrayList<String>();
		for (File file : files) {
			names.add(file.getName());
		}
		new FixedAsyncTask<Void, Void, Boolean>() {
			@Override
			protected void onPreExecute() {
				showPD(R.string.waiting);
			}

			@Override
			protected Boolean doInBackground(Void... voids) {
				// The upload runs off the main thread; only its Boolean result reaches
				// onPostExecute.
				return HttpUtils.sendBlog(url, params, files, names);
			}

			@Override
			protected void onPostExecute(Boolean ok) {
				// The dialog is dismissed before branching, so it closes on success and on failure
				// alike.
				dismissPD();
				if (ok) {
					onSent();
				} else {
					showToast(R.string.circle_send_fail);
				}
			}
		}.execute();
	}
}
