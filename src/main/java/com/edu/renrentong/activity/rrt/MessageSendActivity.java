/*
 * Builds on the shared topic-send screen and adds a title field and a receiver picker.
 * selectContacts opens GroupTreeActivity; onActivityResult reads the picked receivers from the
 * application's global data into select_info. send checks receivers, the receiver limit, the title
 * and the content in that order and stops at the first failure with a toast. Otherwise it posts
 * through MessageApi, and readReply parses the text reply.
 */
package com.edu.renrentong.activity.rrt;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.edu.renrentong.R;
import com.edu.renrentong.RRTApplication;
import com.edu.renrentong.activity.GroupTreeActivity;
import com.edu.renrentong.activity.messages.SendTopicActivity;
import com.edu.renrentong.api.ErrorHelper;
import com.edu.renrentong.api.rrt.MessageApi;
import com.edu.renrentong.api.rrt.bean.BaseBean;
import com.edu.renrentong.api.rrt.parser.BaseBeanParser;
import com.edu.renrentong.entity.SelectInfo;

/**
 * 发作业 / 发通知 (teacher): a title, the text and optional pictures, sent to the classes or people
 * picked in GroupTreeActivity through MessageApi.sendMessage (messageCenter). Extras: int
 * "message_type" (7 homework, 6 notice) and String "title". A send the server takes ends the
 * screen with RESULT_OK, so a list that started it reloads.
 */
public class MessageSendActivity extends SendTopicActivity {

	private static final int REQUEST_SELECT_CONTACTS = 3;

	/**
	 * Defaults to 7 when the extra is missing; it is passed both to the picker and to the send
	 * call.
	 */
	private int message_type;
	/**
	 * Null until a selection comes back with RESULT_OK; send will not go on while it is null or
	 * empty.
	 */
	private SelectInfo select_info;
	private EditText et_title;
	private TextView tv_select_contacts_name;
	private TextView tv_select_contacts_num;

	/**
	 * Shared by every send; it shows the failure text followed by ErrorHelper's message for the
	 * Volley error.
	 */
	private final Response.ErrorListener sendErrorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			dismissPD();
			showToast(getString(R.string.send_failure_tip) + ":" + new ErrorHelper().getMessage(getContext(), error));
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		message_type = getIntent().getIntExtra("message_type", 7);
		String title = getIntent().getStringExtra("title");
		// A non-empty "title" extra is written over the title view after the parent's setup.
		if (!TextUtils.isEmpty(title)) {
			((TextView) findViewById(R.id.title)).setText(title);
		}
		et_title = (EditText) findViewById(R.id.et_title);
		tv_select_contacts_name = (TextView) findViewById(R.id.tv_select_contacts_name);
		tv_select_contacts_num = (TextView) findViewById(R.id.tv_select_contacts_num);
		findViewById(R.id.ll_select).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectContacts();
			}
		});
	}

	@Override
	protected int getLayoutId() {
		return R.layout.act_message_send;
	}

	@Override
	protected int getTitleId() {
		// Reads the Intent rather than message_type, so it works even before onCreate has stored
		// the field; e.g. 6 gives the notice title, and 7 or any other value the homework title.
		return getIntent().getIntExtra("message_type", 7) == 6 ? R.string.notice_send : R.string.homework_sending_title;
	}

	@Override
	protected boolean isLimited() {
		return false;
	}

	private void selectContacts() {
		Intent intent = new Intent(getContext(), GroupTreeActivity.class);
		intent.putExtra("message_type", message_type);
		startActivityForResult(intent, REQUEST_SELECT_CONTACTS);
	}

	/**
	 * 发送: receivers first, then title and text; more than SelectInfo.MAX_NOTICE_SEND_NUM receivers
	 * must be reselected.
	 */
	@Override
	protected void send() {
		String title = et_title.getText().toString().trim();
		String content = et_content.getText().toString().trim();
		// Receivers are checked first, so an empty form reports the missing receivers.
		if (select_info == null || select_info.isNoSelected()) {
			showToast(R.string.compose_no_receiver);
			return;
		}
		// When maxNoticeSendNum is true the send stops, and the toast fills in the limit.
		if (select_info.maxNoticeSendNum()) {
			showToast(getString(R.string.compose_max_receiver, SelectInfo.MAX_NOTICE_SEND_NUM));
			return;
		}
		if (TextUtils.isEmpty(title)) {
			showToast(R.string.compose_no_title);
			return;
		}
		if (TextUtils.isEmpty(content)) {
			showToast(R.string.compose_no_content);
			return;
		}
		showPD(R.string.waiting);
		// attachList is the parent screen's list of pictures.
		MessageApi.sendMessage(getContext(), message_type, title, content, select_info, attachList,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						dismissPD();
						// The reply comes back as text and is parsed here; an unreadable reply
						// goes to the failure branch.
						BaseBean result = readReply(response);
						if (result != null && result.isSuccess()) {
							showToast(R.string.compose_send_ok);
							// RESULT_OK tells the list that started this screen to reload.
							setResult(RESULT_OK);
							finish();
						} else {
							// ":" and the server's msg are added only when the server gave a
							// message.
							showToast(getString(R.string.send_failure_tip)
									+ (result == null || TextUtils.isEmpty(result.getMsg()) ? "" : ":" + result.getMsg()));
						}
					}
				}, sendErrorListener);
	}

	/** The {"isSuccess","msg"} reply of the user-centre paths, or null when it cannot be read. */
	static BaseBean readReply(String response) {
		// Any exception, not only a parse error, gives null, so callers check only for null.
		try {
			return new BaseBeanParser().parse(response);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Other request codes go to the parent screen.
		if (requestCode != REQUEST_SELECT_CONTACTS) {
			super.onActivityResult(requestCode, resultCode, data);
			return;
		}
		// GroupTreeActivity leaves the selection in the application's global data.
		if (resultCode == RESULT_OK) {
			RRTApplication app = (RRTApplication) getApplication();
			// Replaces the previous selection; if the entry is missing it becomes null and the
			// labels keep their old text.
			select_info = (SelectInfo) app.getGlobData().get("select_info");
			if (select_info != null) {
				tv_select_contacts_name.setText(select_info.getSelectedName());
				tv_select_contacts_num.setText(getString(R.string.compose_receiver_num, select_info.getReceiverNum()));
			}
		}
	}
}
