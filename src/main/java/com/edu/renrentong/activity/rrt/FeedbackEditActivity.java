/*
 * Collects feedback text and submits it. An empty entry is turned away with a toast; otherwise a
 * progress dialog shows while UserProApi.feedback runs. The dialog is dismissed on every outcome,
 * and only a reply that reports success closes the screen. A refusal or a network error keeps the
 * text so the user can send it again.
 */
package com.edu.renrentong.activity.rrt;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.edu.renrentong.R;
import com.edu.renrentong.activity.base.BaseActivity;
import com.edu.renrentong.api.rrt.UserProApi;
import com.edu.renrentong.api.rrt.bean.BaseBean;

/**
 * 意见反馈: a suggestion or complaint to the service provider, sent with UserProApi.feedback
 * (addSuggestion). It reuses the signature editor's layout; a suggestion the server takes closes
 * the screen.
 */
public class FeedbackEditActivity extends BaseActivity implements View.OnClickListener {

	private EditText mEditText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_usersign_edit);
		((TextView) findViewById(R.id.title)).setText(R.string.compose_feedback_title);
		showFanhui();
		mEditText = (EditText) findViewById(R.id.et_edit_message);
		mEditText.setHint(R.string.compose_feedback_hint);
		// The reused layout's counter view is hidden on this screen.
		findViewById(R.id.tv_edit_sum).setVisibility(View.GONE);
		TextView submitTv = (TextView) findViewById(R.id.tv_right_action);
		submitTv.setText(R.string.compose_submit);
		submitTv.setVisibility(View.VISIBLE);
		submitTv.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.tv_right_action) {
			submit();
		}
	}

	private void submit() {
		String content = mEditText.getText().toString().trim();
		// Trimmed first, so text of only whitespace counts as empty.
		if (TextUtils.isEmpty(content)) {
			showToast(R.string.errorinfo_no_feedback);
			return;
		}
		showPD(R.string.waiting);
		UserProApi.feedback(getContext(), content, new Response.Listener<BaseBean>() {
			@Override
			public void onResponse(BaseBean response) {
				dismissPD();
				// A null reply is handled the same as a refusal.
				if (response != null && response.isSuccess()) {
					showToast(R.string.submit_ok);
					finish();
				} else {
					showToast(R.string.errorinfo_submit_fail);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				dismissPD();
				showToast(R.string.errorinfo_submit_fail);
			}
		});
	}
}
