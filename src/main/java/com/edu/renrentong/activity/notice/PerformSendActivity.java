/*
 * Screen for composing and sending a daily-performance message. The user picks recipients in
 * GroupTreeActivity, types up to 300 characters or fills the text from a template, and chooses a
 * positive or negative send type. The message is sent through PerformPresenter, which reports back
 * through the IPerformView callbacks below. At start the presenter's draft is loaded into the
 * views, and the text is saved as a draft again on the back key or the return button. A global
 * layout listener scrolls the form when the soft keyboard opens, and onDestroy removes it.
 */
package com.edu.renrentong.activity.notice;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.edu.renrentong.R;
import com.edu.renrentong.RRTApplication;
import com.edu.renrentong.activity.GroupTreeActivity;
import com.edu.renrentong.activity.base.BaseActivity;
import com.edu.renrentong.activity.base.UIHelper;
import com.edu.renrentong.api.ErrorHelper;
import com.edu.renrentong.business.perform.IPerformView;
import com.edu.renrentong.business.perform.PerformModelImple;
import com.edu.renrentong.business.perform.PerformPresenter;
import com.edu.renrentong.entity.MessageTheme;
import com.edu.renrentong.entity.SelectInfo;
import com.edu.renrentong.entity.TemplateContent;
import com.edu.renrentong.util.LogUtil;
import com.edu.renrentong.util.PerformTemplatePop;
import com.edu.renrentong.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class PerformSendActivity extends BaseActivity implements
		View.OnClickListener, IPerformView {

	private ImageButton returnButton;

	protected EditText msgET;

	private boolean ret;

	/**
	 * Current recipient selection; it is replaced by the draft's selection in initMessage and by
	 * the application's global data after contact picking.
	 */
	private SelectInfo select_info = new SelectInfo();

	private TextView tv_select_contacts_name, tv_select_contacts_num;
	private Button btn_select_contacts;
	private Button btn_send;

	private static final int REQUEST_SELECT_CONTACTS = 1;

	/**
	 * Values for sendType; prepareSend copies the chosen one into select_info.sendType so it is
	 * stored with the draft or the sent message.
	 */
	public static final int SEND_POSTIVE = 1;
	public static final int SEND_NEGATIVE = 2;
	protected String groupName;
	private String title;
	/**
	 * Either the loaded draft or a fresh message; prepareSend fills it from the views before every
	 * save or publish.
	 */
	private MessageTheme message = new MessageTheme();
	private ScrollView sv_parent;
	private PerformPresenter performPresenter;
	private LinearLayout ll_select;
	private int message_type;
	/**
	 * Last known keyboard state, so the layout listener reacts only when visibility flips.
	 */
	private boolean showKeyBoard;
	private ViewTreeObserver.OnGlobalLayoutListener mLayoutChangeListener;
	private ImageButton img_btn_positive;
	private ImageButton img_btn_negative;
	private PerformTemplatePop templatePop;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_perform_send);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// Order matters: initMessage (via loadIntent) reads the views and calls
		// performPresenter.getDraft(), so both must exist first.
		initView();
		initPresenter();
		loadIntent();
		initKeyBoardListener();

	}

	private void initKeyBoardListener() {
		showKeyBoard = false;

		mLayoutChangeListener = new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				Rect r = new Rect();
				getWindow().getDecorView()
						.getWindowVisibleDisplayFrame(r);
				// The keyboard is judged open when the visible frame is more than a third shorter
				// than screenHeigh, e.g. 1920 - 1000 = 920 > 640 means visible.
				int heightDifference = screenHeigh - (r.bottom - r.top);
				boolean visible = (heightDifference > screenHeigh / 3);
				// Global layout fires on every relayout, so only a change between hidden and
				// visible is acted on.
				if (showKeyBoard && !visible || !showKeyBoard && visible) {
					showKeyBoard = visible;
					if (showKeyBoard) {
						// The 50 ms delay lets the resized layout settle before scrolling down by
						// the editor's height, keeping the input in view.
						msgET.postDelayed(new Runnable() {

							@Override
							public void run() {
								int heigh = msgET.getHeight();
								sv_parent.smoothScrollBy(0, heigh);

							}
						}, 50);
					}

				}
			}

		};
		getWindow().getDecorView().getViewTreeObserver()
				.addOnGlobalLayoutListener(mLayoutChangeListener);
	}

	@SuppressLint("NewApi")
	@Override
	protected void onDestroy() {
		removeKeyBoardListener();
		super.onDestroy();
	}

	private void removeKeyBoardListener() {
		// removeOnGlobalLayoutListener exists only from API 16; older releases use the deprecated
		// name, which is why onDestroy carries the NewApi suppression.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			getWindow().getDecorView().getViewTreeObserver()
					.removeOnGlobalLayoutListener(mLayoutChangeListener);
		} else {
			getWindow().getDecorView().getViewTreeObserver()
					.removeGlobalOnLayoutListener(mLayoutChangeListener);
		}

	}

	private void initPresenter() {
		performPresenter = new PerformPresenter(new PerformModelImple(), this);
		templatePop = new PerformTemplatePop();
	}

	@SuppressLint("NewApi")
	protected void initView() {
		returnButton = (ImageButton) findViewById(R.id.image_btn_left);
		sv_parent = (ScrollView) findViewById(R.id.sv_parent);
		msgET = (EditText) findViewById(R.id.et_edit_message);
		msgET.addTextChangedListener(intpuTextWatcher);
		msgET.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				msgET.postDelayed(new Runnable() {

					@Override
					public void run() {
					}
				}, 200);

			}

		});
		// The title-bar button is a second send button; onClick routes it and btn_send to the same
		// path.
		Button rightButton = (Button) findViewById(R.id.btn_right);
		rightButton.setText(R.string.send);
		rightButton.setBackgroundResource(R.drawable.selector_send);
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setOnClickListener(this);

		tv_select_contacts_name = (TextView) findViewById(R.id.tv_select_contacts_name);
		tv_select_contacts_num = (TextView) findViewById(R.id.tv_select_contacts_num);
		btn_select_contacts = (Button) findViewById(R.id.btn_select_contacts);
		btn_select_contacts.setOnClickListener(this);
		ll_select = (LinearLayout) findViewById(R.id.ll_select);
		btn_send = (Button) findViewById(R.id.btn_send);
		btn_send.setOnClickListener(this);
		btn_send.setText(R.string.perform_send);
		img_btn_positive = (ImageButton) findViewById(R.id.img_btn_positive);
		img_btn_negative = (ImageButton) findViewById(R.id.img_btn_negative);
		img_btn_positive.setOnClickListener(this);
		img_btn_negative.setOnClickListener(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 saves once per press even if the key is held; the super call still
		// handles back, so the screen closes normally after saving.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			saveDraft();
		}
		return super.onKeyDown(keyCode, event);
	}

	private void loadIntent() {

		// Without extras no draft is loaded, and the title, hint and return button stay unset.
		if (getIntent().getExtras() != null) {
			initMessage();
			msgET.setHint(R.string.hint_perform_edit);
			((TextView) findViewById(R.id.title)).setText(title);
			returnButton.setVisibility(View.VISIBLE);
			returnButton.setOnClickListener(this);
		}
	}

	private void initMessage() {
		Bundle bundle = getIntent().getExtras();
		int typeInt = getIntent().getExtras().getInt("message_type");
		message_type = typeInt;
		// getDraft may return null; a new message then gets a negative-timestamp id, e.g. 123456
		// ms gives "-123456".
		message = performPresenter.getDraft();
		if (message == null) {
			message = new MessageTheme();
			String tempId = new StringBuilder()
					.append(-System.currentTimeMillis()).toString();
			message.id = StringUtil.getNotNullStr(tempId);
		}
		title = bundle.getString("title");
		// This local shadows the field; when present it replaces the field and restores the saved
		// positive or negative choice.
		SelectInfo select_info = message.getSelect_info();
		if (select_info != null) {
			this.select_info = select_info;
			sendType = select_info.sendType;
			String selectedName = this.select_info.getSelectedName();
			// The recipient count is shown only when a selected name exists.
			if (!TextUtils.isEmpty(selectedName)) {
				tv_select_contacts_name.setText(selectedName);
				setSelectNum();

			}

		}
		String text = message.text;
		if (!TextUtils.isEmpty(text)) {
			msgET.setText(text);
		}
	}

	/**
	 * 保存到草稿箱
	 */
	protected void saveDraft() {
		// Whitespace-only text counts as empty, so nothing is saved even if recipients were
		// chosen.
		if (isNoContent()) {
			return;
		}
		prepareSend();
		performPresenter.saveDraft(message);
		showToast("日常表现草稿已保存");
		LogUtil.i("保存到草稿");

	}

	private void setSelectNum() {
		// The text is "共N个": the first and last characters are black and the digits red. For N =
		// 25 the length is 4, giving black 0–1, red 1–3 and black 3–4. A count of 0 leaves the
		// previous text unchanged.
		if (select_info.getReceiverNum() > 0) {
			String num = "共" + select_info.getReceiverNum() + "个";
			SpannableString ss = new SpannableString(num);
			// 前景色
			ss.setSpan(new ForegroundColorSpan(Color.BLACK), 0, 1,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			ss.setSpan(new ForegroundColorSpan(Color.RED), 1, num.length() - 1,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			ss.setSpan(new ForegroundColorSpan(Color.BLACK), num.length() - 1,
					num.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			tv_select_contacts_num.setText(ss);
		}
	}

	private void sendHWMessage() {
		// The checks run in order: recipients, then content, then the positive-count limit.
		if (isNoSelect()) {
			showToast("请选择联系人");
			return;
		}

		if (isNoContent()) {
			showToast("内容不能为空");
			return;
		}
		// maxPerformNum is decided by SelectInfo; the dialog text is formatted with 100 and offers
		// to reselect contacts or send anyway.
		if (sendType == PerformSendActivity.SEND_POSTIVE
				&& select_info.maxPerformNum()) {
			String pMessage = String.format(
					getString(R.string.toast_max_perfrom_num),
					100);
			showAlertDialog(getString(R.string.welcom_tip), pMessage,
					getString(R.string.reselect),
					getString(R.string.toast_still_send),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							selectContacts();

						}

					},
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							confrimSend();

						}
					}, null);
		} else {
			confrimSend();
		}
	}

	private void confrimSend() {
		// The message must be refreshed from the views before publishing so the current text, time
		// and selection are sent.
		prepareSend();
		if (sendType == PerformSendActivity.SEND_POSTIVE) {
			// Only positive publishing needs class information; negative publishing skips this
			// check.
			if (isNoSelectClass()) {
				showToast("未获取到学生班级信息,请更新通讯录");
			} else {
				performPresenter.positivePublish(message);
			}
		} else {
			performPresenter.negativePublish(message);
		}
	}

	private boolean isNoSelect() {
		return select_info == null || select_info.isNoSelected();
	}

	private boolean isNoSelectClass() {
		return select_info == null || select_info.isNoSelectedClass();
	}

	private boolean isNoContent() {
		String text = msgET.getText().toString().trim();
		return TextUtils.isEmpty(text);
	}

	private void prepareSend() {
		message.text = msgET.getText().toString().trim();
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
				Locale.CHINA).format(System.currentTimeMillis());
		message.create_at = time;
		message.message_type = message_type;
		message.is_come = 0;
		message.is_read = 1;
		message.statu = 1;
		select_info.sendType = this.sendType;
		message.setSelectInfo(select_info);

	}

	@Override
	public void onClick(View v) {
		// The keyboard is hidden before any click is handled.
		UIHelper.hideKeyBoard(getContext(), msgET);
		switch (v.getId()) {
		case R.id.image_btn_left:
			// The draft is saved only if there is text; the screen closes either way.
			saveDraft();
			finish();
			break;
		case R.id.btn_send:
		case R.id.btn_right:
			sendHWMessage();
			break;
		case R.id.btn_select_contacts:
			selectContacts();
			break;
		case R.id.img_btn_positive:
			// The type is set at once, even if no template is chosen; the templates arrive later
			// through onPositiveTeplate or onNegativeTeplate.
			sendType = PerformSendActivity.SEND_POSTIVE;
			performPresenter.loadPositiveTeplate();
			break;
		case R.id.img_btn_negative:
			sendType = PerformSendActivity.SEND_NEGATIVE;
			performPresenter.loadNegativeTeplate();
			break;
		default:
			break;
		}
	}

	private void selectContacts() {
		Intent intent = new Intent(getContext(), GroupTreeActivity.class);
		intent.putExtra("message_type", 7);
		startActivityForResult(intent, REQUEST_SELECT_CONTACTS);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		if (requestCode == REQUEST_SELECT_CONTACTS) {
			if (resultCode == RESULT_OK) {
				// Intent extras only need to be non-null; the selection itself is read from the
				// application's global data under "select_info".
				if (data != null && data.getExtras() != null) {
					RRTApplication rRTApplication = (RRTApplication) getApplication();
					select_info = (SelectInfo) rRTApplication.getGlobData().get(
							"select_info");
					tv_select_contacts_name.setText(select_info
							.getSelectedName());
					setSelectNum();
				}

			}
		}
	}

	private TextWatcher intpuTextWatcher = new TextWatcher() {
		private static final int INPUT_NUM = 300;

		public void afterTextChanged(Editable s) {
			// s is the text after the change. Deleting down to INPUT_NUM fires
			// the watcher again, but the length is then exactly INPUT_NUM, so it stops there.
			if (s.length() > INPUT_NUM) {
				showToast("最多输入" + INPUT_NUM + "个字");
				// Truncation also covers pasted text and template text set through setText, since
				// every change passes through this watcher.
				s.delete(INPUT_NUM, s.length());
				return;
			}
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
	};
	/**
	 * Defaults to positive; initMessage and the positive and negative buttons overwrite it.
	 */
	private int sendType = PerformSendActivity.SEND_POSTIVE;

	@Override
	public void showLoading() {
		showPD("正在发送...");
	}

	@Override
	public void dismissLoading() {
		dismissPD();
	}

	@Override
	public void onError(VolleyError error) {
		// The toast joins the failure prefix and ErrorHelper's message with a colon.
		String tipinfo = getContext().getString(R.string.send_failure_tip);
		ErrorHelper errorHelper = new ErrorHelper();
		String errorMsg = errorHelper.getMessage(getContext(), error);
		tipinfo += ":" + errorMsg;
		showToast(tipinfo);
	}

	@Override
	public void onNegativePublishSuccess() {
		onSendSuccess();
	}

	private void onSendSuccess() {
		String successInfo;
		// The success text follows the current sendType. The screen then finishes without going
		// through saveDraft.
		if (sendType == PerformSendActivity.SEND_POSTIVE) {
			successInfo = getResources().getString(
					R.string.perform_positive_send_ok);
		} else {
			successInfo = getResources().getString(
					R.string.perform_negative_send_ok);
		}
		showToast(successInfo);
		finish();
	}

	@Override
	public void onPositivePublishSuccess() {
		onSendSuccess();
	}

	@Override
	public void onPositiveTeplate(List<TemplateContent> contentList) {
		showTemplatePop(contentList);
	}

	private void showTemplatePop(List<TemplateContent> contentList) {
		// Both template callbacks share this popup, so the item listener is attached again on each
		// show.
		templatePop.setOnItemClickListener(actionListener);
		templatePop.showActionWindow(findViewById(R.id.rl_main),
				getContext(), contentList);
	}

	@Override
	public void onNegativeTeplate(List<TemplateContent> contentList) {
		showTemplatePop(contentList);
	}

	private AdapterView.OnItemClickListener actionListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The chosen template replaces the editor text entirely; text over 300 characters is
			// cut by the watcher.
			TemplateContent templateContent = (TemplateContent) templatePop
					.getAdapter().getItem(position);
			msgET.setText(templateContent.content);
			templatePop.dismiss();

		}
	};
}
