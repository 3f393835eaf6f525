package com.edu.renrentong.activity.rrt;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.edu.renrentong.R;
import com.edu.renrentong.activity.messages.SendTopicActivity;
import com.edu.renrentong.api.rrt.MessageApi;
import com.edu.renrentong.api.rrt.bean.BaseBean;

/**
 * 交作业 / 学习反馈 (parent, from a received homework's menu): text and optional pictures about
 * that homework, sent with MessageApi.submitMessage (learningFeedBack). Extras (from
 * SelectFeedbackPopupWindow): int "message_type" (7 hand in homework, 19 learning feedback),
 * String "title" and String "taskId" (the homework's id). A submit the server takes ends the screen.
 */
public class SubmitFeedbackActivity extends SendTopicActivity {

	private int message_type;
	private String title;
	private String taskId;

	private final Response.ErrorListener submitErrorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			dismissPD();
			showToast(R.string.errorinfo_submit_fail);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		message_type = getIntent().getIntExtra("message_type", 7);
		title = getIntent().getStringExtra("title");
		taskId = getIntent().getStringExtra("taskId");
		if (!TextUtils.isEmpty(title)) {
			((TextView) findViewById(R.id.title)).setText(title);
		}
		et_content.setHint(message_type == 7 ? R.string.compose_hand_in_hint : R.string.compose_feedback_content_hint);
	}

	@Override
	protected int getTitleId() {
		return getIntent().getIntExtra("message_type", 7) == 7 ? R.string.compose_hand_in : R.string.hint_learning_feedback;
	}

	@Override
	protected boolean isLimited() {
		return false;
	}

	/**
	 * 提交: blank text with no picture is refused.
	 */
	@Override
	protected void send() {
		String content = et_content.getText().toString().trim();
		if (TextUtils.isEmpty(content) && getPhotoFiles().isEmpty()) {
			showToast(R.string.errorinfo_no_feedback);
			return;
		}
		showPD(R.string.waiting);
		MessageApi.submitMessage(getContext(), message_type, title, content, taskId, attachList,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						dismissPD();
						BaseBean result = MessageSendActivity.readReply(response);
						if (result != null && result.isSuccess()) {
							showToast(message_type == 7 ? R.string.hw_submit_ok : R.string.submit_ok);
							setResult(RESULT_OK);
							finish();
						} else {
							showToast(R.string.errorinfo_submit_fail);
						}
					}
				}, submitErrorListener);
	}
}
