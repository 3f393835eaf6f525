/*
 * Turns the homework send screen into the notice screen by overriding its hooks: no subject, its
 * own hint, title and empty tip, and contacts type 6. Draft saving and sending both build the same
 * MessageTheme from the base screen's localId, text, selection and attachments.
 */
package com.edu.renrentong.activity.notice;

import android.os.Bundle;

import com.android.volley.VolleyError;
import com.edu.renrentong.R;
import com.edu.renrentong.activity.homework.HWSendActivity;
import com.edu.renrentong.business.notice.publish.INoticePublishView;
import com.edu.renrentong.business.notice.publish.NoticePublishModelImple;
import com.edu.renrentong.business.notice.publish.NoticePulishPresenter;
import com.edu.renrentong.entity.MessageTheme;
import com.edu.renrentong.entity.SelectInfo;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 教师发通知：界面与发作业相同（没有科目），接收人从整个通讯录中选（GroupTreeActivity 类型 6），
 * 发送和草稿经 NoticePulishPresenter：先上传附件，再以类型 10 发出，发出的通知存入本地通知表。
 */
public class NoticeSendActivity extends HWSendActivity implements INoticePublishView {

	private NoticePulishPresenter presenter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Created before super.onCreate, so the presenter already exists if the base class calls a
		// hook such as loadDraft during its own onCreate.
		presenter = new NoticePulishPresenter(new NoticePublishModelImple(), this);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected boolean hasSubject() {
		return false;
	}

	@Override
	protected int getContentHint() {
		return R.string.hint_notice_send;
	}

	@Override
	protected int getContactsType() {
		return 6;
	}

	@Override
	protected int getTypeName() {
		return R.string.title_notice;
	}

	@Override
	protected int getEmptyTip() {
		return R.string.notice_send_empty;
	}

	@Override
	protected void loadDraft() {
		MessageTheme draft = presenter.getDraft();
		if (draft != null) {
			// Only a stored draft refills the form; with none, the screen keeps its empty state.
			showDraft(draft.text, draft.getAttach_list(), draft.getSelect_info());
		}
	}

	/**
	 * is_come 0 and is_read 1 are fixed for every notice built here, and create_at is the current
	 * time formatted as yyyy-MM-dd HH:mm:ss.
	 */
	private MessageTheme buildNotice() {
		MessageTheme notice = new MessageTheme();
		notice.id = localId;
		notice.message_type = 10;
		notice.text = getText();
		notice.is_come = 0;
		notice.is_read = 1;
		notice.create_at = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(System.currentTimeMillis());
		if (select_info != null) {
			notice.setSelectInfo(select_info);
		}
		notice.setAttach_list(attachList);
		return notice;
	}

	@Override
	protected boolean saveDraft() {
		presenter.saveDraft(buildNotice());
		// Success is judged by reading the draft back from the presenter, since saveDraft there
		// returns nothing to check.
		return presenter.getDraft() != null;
	}

	@Override
	protected void send() {
		MessageTheme notice = buildNotice();
		// A notice with more recipients than SelectInfo.MAX_NOTICE_SEND_NUM is stopped here with a
		// toast naming the limit, before publish is called.
		if (notice.maxNoticeSendNum()) {
			showToast(String.format(getString(R.string.theme_max_receiver), SelectInfo.MAX_NOTICE_SEND_NUM));
			return;
		}
		presenter.publish(notice);
	}

	@Override
	public void onPublishSuccess() {
		onSendSuccess(R.string.notice_send_ok);
	}

	@Override
	public void onError(VolleyError error) {
		onSendError(error);
	}

	@Override
	public void showLoading() {
		showPD(getString(R.string.waiting));
	}

	@Override
	public void dismissLoading() {
		dismissPD();
	}
}
