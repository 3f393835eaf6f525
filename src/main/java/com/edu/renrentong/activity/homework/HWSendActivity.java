/*
 * Compose screen for sending content of one message type to selected receivers, with text, an
 * optional subject and picture attachments. onCreate reads the extras, builds the views, restores
 * a draft and registers for upload-progress events. The send button checks receivers, then
 * content, then calls send, which uploads attachments, publishes through THWApi, stores the
 * returned record locally and finishes. The back key and back button save a draft when there is
 * content. The protected methods let a subclass change the hint, texts, receiver type, subject,
 * draft and sending, and attachList from the base class is the one list shown, checked and sent.
 */
package com.edu.renrentong.activity.homework;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.edu.renrentong.R;
import com.edu.renrentong.RRTApplication;
import com.edu.renrentong.activity.GroupTreeActivity;
import com.edu.renrentong.activity.base.BaseMsgActivity;
import com.edu.renrentong.adapter.AttachAdapter;
import com.edu.renrentong.api.ErrorHelper;
import com.edu.renrentong.api.homework.THWApi;
import com.edu.renrentong.business.ShareInfoComponent;
import com.edu.renrentong.business.UploadModelImple;
import com.edu.renrentong.business.event.UploadProcessEvent;
import com.edu.renrentong.config.PERMISSIONS;
import com.edu.renrentong.database.HWContentDBO;
import com.edu.renrentong.entity.AttachDescription;
import com.edu.renrentong.entity.CommonType;
import com.edu.renrentong.entity.HWContent;
import com.edu.renrentong.entity.SelectInfo;
import com.edu.renrentong.util.DialogUtil;
import com.edu.renrentong.util.FileUtil;
import com.edu.renrentong.util.PictureUtil;
import com.edu.renrentong.util.SubjectHelper;
import com.edu.renrentong.util.SubjectSelectPop;
import com.edu.renrentong.widget.FixedGridView;
import com.edu.renrentong.widget.PicSwitchDialog;
import com.edu.renrentong.widget.PicSwitchListener;
import com.valrivel.common.adapter.BaseListAdapter;
import com.valrivel.common.async.FixedAsyncTask;
import com.valrivel.common.permission.RxPermissions;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 教师布置作业：选择接收的家长（GroupTreeActivity）、科目，输入作业内容（最多300字）并添加图片，发送。
 * 附件先上传，再经 THWApi.publish 发出，发出的作业存入本地作业表（教师的作业列表从这里读）。
 * 返回时保存草稿，下次打开时读回。
 * 发通知（NoticeSendActivity）用同一界面，覆盖草稿和发送的部分。
 */
public class HWSendActivity extends BaseMsgActivity implements View.OnClickListener,
		BaseListAdapter.OnInternalLongClickListener {

	/**
	 * Protected so a subclass handling its own results can recognise the contact-picker request.
	 */
	protected static final int REQUEST_SELECT_CONTACTS = 1;
	private static final int REQUEST_PHOTO = 3;
	private static final int REQUEST_CAMERA = 4;
	/**
	 * Checked before the picker opens; with 9 attachments the add button only shows a toast.
	 */
	private static final int ATTACH_TOTAL_NUM = 9;
	/**
	 * Enforced by inputTextWatcher, which cuts longer text back to this length.
	 */
	private static final int INPUT_NUM = 300;

	/**
	 * Replaced by the "message_type" extra when one is given; it keys the draft and is stored on
	 * each built record.
	 */
	protected int message_type = 7;
	protected SelectInfo select_info;
	protected EditText et_content;
	protected AttachAdapter attachAdapter;
	/**
	 * 草稿或本地消息的 id（负数，只在本机使用）
	 */
	protected String localId = String.valueOf(-System.currentTimeMillis());
	private TextView tv_sum;
	private TextView tv_names;
	private TextView tv_num;
	private TextView tv_subject;
	private int subject;
	private File tmpFile;
	private PicSwitchDialog picSwitchDialog;
	private final HWContentDBO hwContentDBO = new HWContentDBO();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_theme_send);
		Bundle extras = getIntent().getExtras();
		String title = null;
		if (extras != null) {
			message_type = extras.getInt("message_type", message_type);
			title = extras.getString("title");
		}
		// The views must exist before loadDraft, because showDraft writes into et_content and
		// attachAdapter.
		initView(title);
		loadDraft();
		showSelectInfo();
		// Subscribes onEventMainThread to upload progress; onDestroy unregisters it.
		registEventBus();
	}

	private void initView(String title) {
		((TextView) findViewById(R.id.title)).setText(title);
		findViewById(R.id.image_btn_left).setOnClickListener(this);
		findViewById(R.id.tv_right_action).setOnClickListener(this);
		findViewById(R.id.ll_select).setOnClickListener(this);
		findViewById(R.id.iv_add_pics).setOnClickListener(this);
		tv_names = (TextView) findViewById(R.id.tv_select_contacts_name);
		tv_num = (TextView) findViewById(R.id.tv_select_contacts_num);
		tv_sum = (TextView) findViewById(R.id.tv_edit_sum);
		et_content = (EditText) findViewById(R.id.et_edit_message);
		et_content.setHint(getContentHint());
		et_content.addTextChangedListener(inputTextWatcher);
		// The adapter works on attachList, the same list buildContent sends and isNoContent
		// checks, so adding or removing in the adapter changes what is sent.
		attachAdapter = new AttachAdapter(getContext(), attachList, (ScrollView) findViewById(R.id.sv_edit));
		attachAdapter.setOnInViewLongClickListener(R.id.iv_send_notice_img, this);
		attachAdapter.setOnInViewLongClickListener(R.id.ib_send_notice_audio, this);
		((FixedGridView) findViewById(R.id.lv_media)).setAdapter(attachAdapter);
		// When hasSubject is false, tv_subject stays null, so setSubject must only run behind this
		// same check, as loadDraft does.
		if (hasSubject()) {
			View ll_subject = findViewById(R.id.ll_subject);
			ll_subject.setVisibility(View.VISIBLE);
			ll_subject.setOnClickListener(this);
			tv_subject = (TextView) findViewById(R.id.tv_subject);
			// The default subject is set first, so a draft with its own subject can override it
			// afterwards.
			setSubject(SubjectHelper.getDefaultSubject(getContext()));
		}
	}

	protected boolean hasSubject() {
		return true;
	}

	protected int getContentHint() {
		return R.string.hint_hw_send;
	}

	/**
	 * 选择接收人时交给 GroupTreeActivity 的类型：7 为家长组
	 */
	protected int getContactsType() {
		return 7;
	}

	private void setSubject(int subjectCode) {
		subject = subjectCode;
		tv_subject.setText(SubjectHelper.getDes(subjectCode));
	}

	/**
	 * 读回作业草稿
	 */
	protected void loadDraft() {
		// One draft is kept per message type.
		HWContent draft = hwContentDBO.getDraft(message_type);
		if (draft != null) {
			showDraft(draft.text, draft.getAttach_list(), draft.getSelect_info());
			// A stored subject of 0 means none was chosen, so the default stays.
			if (hasSubject() && draft.subject != 0) {
				setSubject(draft.subject);
			}
		}
	}

	protected void showDraft(String text, List<AttachDescription> attaches, SelectInfo selectInfo) {
		// An empty draft text leaves the field as it is instead of clearing it.
		if (!TextUtils.isEmpty(text)) {
			et_content.setText(text);
		}
		if (attaches != null) {
			attachAdapter.addAll(attaches);
		}
		if (selectInfo != null) {
			select_info = selectInfo;
		}
	}

	/**
	 * 保存作业草稿（没有内容时不保存）
	 *
	 * @return 是否保存了
	 */
	protected boolean saveDraft() {
		HWContent draft = buildContent();
		// The fixed local id is stamped on the draft before it is handed to the table.
		draft.message_id = localId;
		return hwContentDBO.saveDraft(draft, message_type);
	}

	private HWContent buildContent() {
		HWContent hw = new HWContent();
		hw.message_type = message_type;
		hw.text = getText();
		hw.subject = subject;
		hw.is_come = 0;
		hw.is_read = 1;
		// The timestamp is the device's current local time as text.
		hw.create_at = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(System.currentTimeMillis());
		if (select_info != null) {
			hw.setSelectInfo(select_info);
		}
		hw.setAttach_list(attachList);
		return hw;
	}

	protected String getText() {
		// Trimmed, so text made only of spaces counts as empty for isNoContent and is sent without
		// its outer spaces.
		return et_content.getText().toString().trim();
	}

	/**
	 * 文字和附件都没有
	 */
	protected boolean isNoContent() {
		return TextUtils.isEmpty(getText()) && attachList.isEmpty();
	}

	protected boolean isNoReceiver() {
		// No receiver means either nothing was ever picked or the picked info reports nothing
		// selected.
		return select_info == null || select_info.isNoSelected();
	}

	private void exitWithDraft() {
		// A draft is saved only when there is text or an attachment, the toast appears only if the
		// save succeeded, and the screen closes in every case.
		if (!isNoContent() && saveDraft()) {
			showToast(String.format(getString(R.string.theme_draft_saved), getString(getTypeName())));
		}
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press is handled here; returning true stops the default back handling
		// from finishing the screen a second time.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			exitWithDraft();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.image_btn_left:
				exitWithDraft();
				break;
			case R.id.tv_right_action:
				// Receivers are checked before content, so with neither only the receiver tip
				// appears.
				if (isNoReceiver()) {
					showToast(R.string.theme_no_receiver);
				} else if (isNoContent()) {
					et_content.requestFocus();
					showToast(getEmptyTip());
				} else {
					send();
				}
				break;
			case R.id.ll_select:
				// GroupTreeActivity returns its selection through the application's global data,
				// which onActivityResult reads.
				startActivityForResult(new Intent(getContext(), GroupTreeActivity.class)
						.putExtra("message_type", getContactsType()), REQUEST_SELECT_CONTACTS);
				break;
			case R.id.ll_subject:
				selectSubject(v);
				break;
			case R.id.iv_add_pics:
				showPicSwitch();
				break;
			default:
				break;
		}
	}

	protected int getTypeName() {
		return R.string.title_homework;
	}

	protected int getEmptyTip() {
		return R.string.hw_send_empty;
	}

	private void selectSubject(View parent) {
		final List<CommonType> subjects = SubjectHelper.getSubjectList(getContext());
		final SubjectSelectPop pop = new SubjectSelectPop();
		pop.setConfimListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup's tag holds the chosen index, and an index outside the list is
				// ignored.
				int index = (Integer) v.getTag();
				if (index >= 0 && index < subjects.size()) {
					setSubject(subjects.get(index).getId());
				}
			}
		});
		pop.showActionWindow(parent, getContext(), subjects);
	}

	/**
	 * 上传附件后发布作业，发出的作业存入本地
	 */
	protected void send() {
		// The record is built from the screen as it is now, so edits made after tapping send are
		// not part of it.
		final HWContent hw = buildContent();
		// 缓存附件列表：上传把地址写进这些附件，发布时 getContent 用的就是它们
		List<AttachDescription> attaches = hw.getAttach_list();
		// Wraps the Volley callbacks as an Observable: a response becomes onNext then onCompleted,
		// and an error becomes onError. Observable.create runs the publish call only when the
		// chain subscribes to it.
		Observable<HWContent> publish = Observable.create(new Observable.OnSubscribe<HWContent>() {
			@Override
			public void call(final Subscriber<? super HWContent> subscriber) {
				THWApi.publish(hw, new Response.Listener<HWContent>() {
					@Override
					public void onResponse(HWContent response) {
						subscriber.onNext(response);
						subscriber.onCompleted();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						subscriber.onError(error);
					}
				});
			}
		});
		// onEventMainThread updates this dialog's text as the upload progresses.
		showPD(getString(R.string.waiting));
		// Uploading, publishing and the database write in map run on io threads; only the
		// subscriber's callbacks return to the main thread, where they touch the dialog and
		// toasts.
		new UploadModelImple().uploadAndSend(attaches, publish)
				.subscribeOn(Schedulers.io())
				.observeOn(Schedulers.io())
				.map(new Func1<HWContent, Boolean>() {
					@Override
					public Boolean call(HWContent sent) {
						// A null response counts as a failure and ends up as the "操作失败" error.
						if (sent == null) {
							return false;
						}
						// The subject and receivers from this screen are put on the returned
						// record before it is stored, so the local copy carries them.
						sent.subject = hw.subject;
						sent.setSelectInfo(select_info);
						return hwContentDBO.save(sent);
					}
				})
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Subscriber<Boolean>() {
					@Override
					public void onCompleted() {
					}

					@Override
					public void onError(Throwable e) {
						// Other throwables are wrapped so ErrorHelper always gets a VolleyError.
						onSendError(e instanceof VolleyError ? (VolleyError) e : new VolleyError(e));
					}

					@Override
					public void onNext(Boolean saved) {
						if (saved) {
							onSendSuccess(R.string.hw_send_ok);
						} else {
							onSendError(new VolleyError("操作失败"));
						}
					}
				});
	}

	protected void onSendSuccess(int tip) {
		dismissPD();
		showToast(tip);
		// The screen closes only after success; after an error it stays open with its content, so
		// the user can try again.
		finish();
	}

	protected void onSendError(VolleyError error) {
		dismissPD();
		showToast(getString(R.string.send_failure_tip) + ":" + new ErrorHelper().getMessage(getContext(), error));
	}

	/**
	 * 上传进度
	 */
	public void onEventMainThread(UploadProcessEvent event) {
		// Progress events arriving with no dialog on screen are ignored; the final event switches
		// the text back to the waiting message.
		if (pd != null && pd.isShowing()) {
			pd.setMessage(event.end ? getString(R.string.waiting) : "正在上传附件：" + event.getPercent());
		}
	}

	private void showSelectInfo() {
		if (select_info != null) {
			tv_names.setText(select_info.getSelectedName());
			tv_num.setText(String.format(getString(R.string.theme_receiver_num), select_info.getReceiverNum()));
		}
	}

	private TextWatcher inputTextWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// For example, pasting to 310 characters shows the toast and cuts the text to 300. The
			// delete fires this watcher again with length 300, which then updates the counter to
			// "300/300".
			if (s.length() > INPUT_NUM) {
				showToast("最多输入" + INPUT_NUM + "个字");
				s.delete(INPUT_NUM, s.length());
			} else {
				tv_sum.setText(s.length() + "/" + INPUT_NUM);
			}
		}
	};

	private void showPicSwitch() {
		if (attachList.size() >= ATTACH_TOTAL_NUM) {
			showToast(R.string.toast_max_attach);
			return;
		}
		// The chooser dialog is created once and reused for every later add.
		if (picSwitchDialog == null) {
			picSwitchDialog = new PicSwitchDialog(getContext(), new PicSwitchListener() {
				@Override
				public void onPhotoClick() {
					requestThen(PERMISSIONS.CAMERA, R.string.permission_camara_refuse_for_send, REQUEST_CAMERA);
				}

				@Override
				public void onOpenAlbums() {
					requestThen(PERMISSIONS.PHOTOS, R.string.permission_store_refuse_for_send, REQUEST_PHOTO);
				}

				@Override
				public void onCancel() {
				}
			});
		}
		picSwitchDialog.show();
	}

	private void requestThen(String[] permissions, final int refuseTip, final int request) {
		RxPermissions.getInstance(getContext()).request(permissions).subscribe(new Action1<Boolean>() {
			@Override
			public void call(Boolean granted) {
				if (!granted) {
					showToast(refuseTip);
				} else if (request == REQUEST_PHOTO) {
					startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_PHOTO);
				} else {
					// The camera writes its photo into tmpFile, named after the current
					// millisecond, and onActivityResult reads it back from that field.
					tmpFile = FileUtil.createFile("/rrtong/images/origina/", System.currentTimeMillis() + ".jpg");
					startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
							.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tmpFile)), REQUEST_CAMERA);
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any cancelled or failed result is ignored, whatever the request.
		if (resultCode != RESULT_OK) {
			return;
		}
		if (requestCode == REQUEST_SELECT_CONTACTS) {
			// The selection is read from the application's global data under "select_info", not
			// from the result Intent.
			select_info = (SelectInfo) ((RRTApplication) getApplication()).getGlobData().get("select_info");
			// THWApi 和 NoticeApi 只发用户 id：整班勾选时班级在 group_set 里，成员只在 all_receiver_set 里
			select_info.user_set = select_info.all_receiver_set;
			showSelectInfo();
		} else if (requestCode == REQUEST_CAMERA) {
			// If tmpFile is null or the camera left it empty, addPicture reports the failure
			// instead of adding an attachment.
			addPicture(tmpFile);
		} else if (requestCode == REQUEST_PHOTO && data != null) {
			Uri selected = PictureUtil.getIntentUri(data);
			String path = null;
			if (selected != null) {
				// The picked content Uri is turned into a file path through its DATA column; a
				// missing cursor, no row or an empty path leads to the dialog below.
				Cursor c = getContentResolver().query(selected, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
				if (c != null) {
					if (c.moveToFirst()) {
						path = c.getString(0);
					}
					c.close();
				}
			}
			if (TextUtils.isEmpty(path)) {
				DialogUtil.showDialog(getContext(), "暂不支持!");
			} else {
				addPicture(new File(path));
			}
		}
	}

	private void addPicture(File picture) {
		// A null, missing or zero-length file is treated as a failed capture.
		if (picture == null || !picture.exists() || picture.length() == 0) {
			showToast("照片保存失败");
		} else if (picture.length() > HWSubmitActivity.IMG_MAX_SIZE) {
			showToast(R.string.toast_img_max);
		} else {
			new SampleTask().execute(picture);
		}
	}

	/**
	 * 长按附件：删除
	 */
	@Override
	public void onInternalLongClick(View convertView, View itemView, Integer position, Object item) {
		// The position is captured when the dialog opens, and delete removes that position.
		final int pos = position;
		final ShareInfoComponent sic = DialogUtil.getInstance().shareNoticeInfo(this, itemView, R.layout.share_dialog, "");
		final Dialog dialog = sic.getDialog();
		sic.getCopybutton().setVisibility(View.GONE);
		// The dialog's copy button is hidden and its forward button becomes a plain cancel.
		sic.getForwardbutton().setText("取消");
		sic.getForwardbutton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		sic.getDeletebutton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				attachAdapter.remove(pos);
				dialog.dismiss();
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Unregistering before super.onDestroy stops upload events from reaching this closing
		// screen.
		unRegistEventBus();
		super.onDestroy();
	}

	/**
	 * 在后台生成缩略图和重采样的原图，作为一个图片附件
	 */
	private class SampleTask extends FixedAsyncTask<File, Void, String[]> {
		@Override
		protected void onPreExecute() {
			// The dialog shown here is closed in onPostExecute whatever the outcome.
			showPD(R.string.waiting);
		}

		@Override
		protected String[] doInBackground(File... params) {
			try {
				String path = params[0].getAbsolutePath();
				// Element 0 is the thumbnail path and element 1 the resampled original; any
				// exception in either step makes the whole result null.
				return new String[]{PictureUtil.getThumbnail(path).getAbsolutePath(),
						PictureUtil.getSampOriginalPic(path).getAbsolutePath()};
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(String[] result) {
			dismissPD();
			if (result == null) {
				showToast("图片重采样失败");
				return;
			}
			AttachDescription attach = new AttachDescription();
			attach.type = AttachDescription.AttachType.PICTURE;
			attach.setThumbImgUrl(result[0]);
			attach.setSourseImgUrl(result[1]);
			// Adding through the adapter puts the picture into the list that isNoContent checks
			// and send uploads.
			attachAdapter.add(attach);
		}
	}
}
