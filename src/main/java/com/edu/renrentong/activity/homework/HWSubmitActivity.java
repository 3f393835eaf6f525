/*
 * Builds the screen where a homework answer is written, stored as a draft and then submitted or
 * modified. onCreate runs initView, then initPresenter, then loadIntent. initMessage, reached
 * through loadIntent, needs the views and the presenter to exist already. The shared message
 * object starts as a new MessageTheme, a passed-in modify_message or a stored draft. prepareSend
 * fills it with the trimmed text and attachList before it goes to the presenter's saveDraft,
 * submit or modify. Images come from the camera or the album, are size-checked and resampled off
 * the UI thread by SampleTask, and are then added through attachAdapter, while long-pressing an
 * item removes it.
 */
package com.edu.renrentong.activity.homework;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.util.ArrayMap;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.edu.renrentong.R;
import com.edu.renrentong.activity.BigImageActivity;
import com.edu.renrentong.activity.base.BaseMsgActivity;
import com.edu.renrentong.activity.base.UIHelper;
import com.edu.renrentong.adapter.AttachAdapter;
import com.edu.renrentong.api.ErrorHelper;
import com.edu.renrentong.business.ShareInfoComponent;
import com.edu.renrentong.business.event.UploadProcessEvent;
import com.edu.renrentong.business.homework.parent.submit.IPHWSubmitView;
import com.edu.renrentong.business.homework.parent.submit.PHWSubmitModelImple;
import com.edu.renrentong.business.homework.parent.submit.PHWSubmitPresenter;
import com.edu.renrentong.business.message.MsgTypeBiz;
import com.edu.renrentong.config.PERMISSIONS;
import com.edu.renrentong.database.HWContentDBO;
import com.edu.renrentong.entity.AttachDescription;
import com.edu.renrentong.entity.HWContent;
import com.edu.renrentong.entity.Message;
import com.edu.renrentong.entity.MessageTheme;
import com.edu.renrentong.util.DateUtil;
import com.edu.renrentong.util.DialogUtil;
import com.edu.renrentong.util.FileUtil;
import com.edu.renrentong.util.LogUtil;
import com.edu.renrentong.util.MediaRecorderUtil;
import com.edu.renrentong.util.PictureUtil;
import com.edu.renrentong.util.StringUtil;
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
import java.util.Map;

import rx.functions.Action1;

/**
 * 作业提交
 */
@SuppressLint("NewApi")
public class HWSubmitActivity extends BaseMsgActivity implements View.OnClickListener,
		BaseListAdapter.OnInternalClickListener,BaseListAdapter.OnInternalLongClickListener, IPHWSubmitView, MediaRecorderUtil.OnMediaRecorderUtilListener {

	//选择文件相关
	private final static int REQUEST_SELECT_CONTACTS = 1;//选择联系人
	private final static int REQUEST_SELECT_TEMPLATE = 2;//选择模板
	private final static int REQUEST_PHOTO = 3;
	private final static int REQUEST_CAMERA = 4;
	private final static int ATTACH_TOTAL_NUM = 9; //发送消息中最多9个附件
	private final static int ATTACH_IMG_NUM = 2;
	/**
	 * 5*1024*1024 = 5,242,880 bytes. checkImgSize applies this limit to camera and album images
	 * before they are resampled.
	 */
	public final static long IMG_MAX_SIZE = 5*1024*1024;

	/**
	 * The one object that prepareSend fills and that is saved as a draft, submitted or modified.
	 * initMessage may replace it with a modify message or a stored draft.
	 */
	private MessageTheme message = new MessageTheme();
	private String title;
	/**
	 * Set only when a modify_message extra is present. It makes sendHWMessage call
	 * presenter.modify instead of submit.
	 */
	private boolean isModify = false;//是否是修改模式

	private Context mCtx;
	private EditText shwTextContent;
	private TextView editTextSum;
	private AttachAdapter attachAdapter;
	private FixedGridView shwMediaContent;
	/**
	 * Set by openCamera before the camera starts and read back in onActivityResult for
	 * REQUEST_CAMERA.
	 */
	private File tmpFile;
	private PicSwitchDialog picSwitchDialog;

	private PHWSubmitPresenter submitPresenter;
	private ImageButton returnButton;
	/**
	 * Passed to MsgTypeBiz.getJiaXiaoTitle for the draft toast and the subject, and written to
	 * message.message_type in prepareSend.
	 */
	private int message_type = 9;
    private LinearLayout ll_bottom_layout;
    private ScrollView sv_edit;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.act_hw_submit);
        mCtx = this;
        
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);//隐藏键盘
        // The order matters: initMessage writes into shwTextContent, editTextSum and sv_edit and
        // calls submitPresenter.getDraft, so initView and initPresenter must run before
        // loadIntent.
        initView();
        initPresenter();
        loadIntent();
        registEventBus();
	}


	/**
	 * Without extras nothing is loaded and initMessage is skipped; only an empty attachAdapter is built.
	 */
	private void loadIntent(){
		//加载相关intent携带的信息
		Bundle bundle = getIntent().getExtras();
		if (bundle == null) {
			attachAdapter = new AttachAdapter(getContext(), attachList, sv_edit);
			shwMediaContent.setAdapter(attachAdapter);
			return;
		}
		initMessage();
		((TextView)findViewById(R.id.title)).setText(R.string.hw_subcontent_hint);
		returnButton.setVisibility(View.VISIBLE);
		returnButton.setOnClickListener(this);
		// 设置事件
		attachAdapter.setOnInViewClickListener(R.id.ib_send_notice_audio,this);
		attachAdapter.setOnInViewClickListener(R.id.iv_send_notice_img,this);
		attachAdapter.setOnInViewLongClickListener(R.id.ib_send_notice_audio,this);
		attachAdapter.setOnInViewLongClickListener(R.id.iv_send_notice_img,this);
		shwMediaContent.setAdapter(attachAdapter);
	}

	private void initPresenter(){
		submitPresenter = new PHWSubmitPresenter(new PHWSubmitModelImple(), this);
	}

	/**
	 * 初始化编辑的信息
	 */
	private void initMessage() {
		Bundle bundle = getIntent().getExtras();
		title = bundle.getString("title");
		HWContent hwContent = (HWContent) bundle.getSerializable("message");
		/**
		 * 作业修改专用字段
		 * 当调用修改作业的时候 modify_message不为空
		 */
		MessageTheme modify_msg = (MessageTheme) bundle.getSerializable("modify_message");
		//没有提交/修改作业，message为空，使用初始化的message;
		//如果存在草稿，加载草稿作业
		//如果是修改作业，用modify_msg做message
		if(modify_msg != null){
			// Modify mode takes precedence: when modify_message is present, no draft is looked up
			// even if hwContent is also passed.
			message = modify_msg;
			isModify = true;
		}else if(hwContent != null){
			// The draft is looked up by the homework's message_id. With no draft the fresh
			// MessageTheme is kept, and in both cases message_id is set from hwContent.
			MessageTheme messageDraft = submitPresenter.getDraft(hwContent.message_id);
			if(messageDraft != null)
				message = messageDraft;
			message.message_id = hwContent.message_id;
		}

		// A new message gets a local id from the negated current time: a clock value of 1234 gives
		// "-1234". cost_time starts at zero.
		if(message.id == null){//如果消息id为空，生成一个id用以本地存储
			String tempId = ""+(-System.currentTimeMillis());
			message.id = StringUtil.getNotNullStr(tempId);
			message.cost_time = 0;
		}else{//草稿存在附件就显示附件
			String message_id = message.id;
			// An id that parses below zero, such as "-1234", was made locally and is replaced with
			// a fresh negative value. Positive ids are kept as they are.
			if(StringUtil.parseLong(message_id) < 0){//本地草稿消息刷新id
				String tempId = ""+(-System.currentTimeMillis());
				message.id = StringUtil.getNotNullStr(tempId);
			}
			String text = message.text;
			List<AttachDescription> temp_attach_list = message.getAttach_list();
			// Text that is present is restored. Otherwise only the hint is shown, so isNoContent
			// still sees an empty field.
			if(!TextUtils.isEmpty(text)){
				shwTextContent.setText(text);
			}else{
				shwTextContent.setHint(R.string.hint_hw_submit);
			}
			// Updates the counter to match the restored text, e.g. 42 characters show "42/300".
			editTextSum.setText(shwTextContent.getText().length()+"/300");
			// The message's list replaces attachList only when it has entries. An empty or null
			// list leaves attachList unchanged.
			if(temp_attach_list != null && temp_attach_list.size()>0){
				attachList = temp_attach_list;
			}
        }

		attachAdapter = new AttachAdapter(getContext(), attachList, sv_edit);
		shwMediaContent.setAdapter(attachAdapter);
		
		//标志本地存储的作业为已阅读
		HWContentDBO hwDB = new HWContentDBO();
		// Marks the stored homework for message.message_id with read status 1. This runs on every
		// path through initMessage, including modify mode.
		hwDB.updateReadStatu(message.message_id, 1);
	}
	
	
	/**
	 * 上传进度事件
	 */
	public void onEventMainThread(UploadProcessEvent event) {
		LogUtil.d("上传进度:current" + event.current + "--total=" + event.total);
		// Progress text is written only while pd exists and is showing. Events that arrive when it
		// is missing or hidden are just logged.
		if (pd != null && pd.isShowing()) {
			if (event.end) {
				pd.setMessage(getString(R.string.waiting));
			} else {
				pd.setMessage("正在上传附件："+event.getPercent());
			}
		}
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}
	
	//初始化视图
	@SuppressLint("NewApi")
	protected void initView() {
		returnButton = (ImageButton)findViewById(R.id.image_btn_left);
		Button rightButton = (Button) findViewById(R.id.tv_right_action);
		rightButton.setText(R.string.hw_submit);
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setOnClickListener(this);
		shwTextContent = (EditText) findViewById(R.id.et_edit_message);
		// The watcher caps input at 300 characters and keeps editTextSum in step with the text.
		shwTextContent.addTextChangedListener(intpuTextWatcher);
		shwMediaContent = (FixedGridView) findViewById(R.id.lv_media);
        ll_bottom_layout = (LinearLayout) findViewById(R.id.ll_bottom_layout);
        sv_edit = (ScrollView) findViewById(R.id.sv_edit);
		editTextSum = (TextView) findViewById(R.id.tv_edit_sum);
		// Shows the starting count before any draft text is loaded. initMessage sets it again
		// after restoring text.
		editTextSum.setText(shwTextContent.getText().length()+"/300");
		findViewById(R.id.rl_voice).setVisibility(View.GONE);
		findViewById(R.id.iv_add_pics).setOnClickListener(this);
	}
	
	/**
	 * 监听Back键按下事件，按下时保存草稿
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of zero saves the draft once per press, not repeatedly while the key is
		// held. Returning super keeps the normal back handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			saveDraft();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * 保存到草稿
	 */
	protected void saveDraft() {
		// Empty text with no attachments saves nothing and shows no toast.
		if (isNoContent()) {// 没有内容
			return;
		}
		// Copies the current text and attachments into message so the saved draft matches the
		// screen.
		prepareSend();
		//保存草稿
		boolean ret;
		ret = submitPresenter.saveDraft(message);
		if(ret){
            // The toast appears only when the presenter reports that the save succeeded.
            showToast(MsgTypeBiz.getJiaXiaoTitle(message_type) + "草稿已保存");
        }
        LogUtil.i("保存到草稿");
	}
	
	/**
	 * 提交作业
	 */
	private void sendHWMessage() {
		if (isNoContent()) {// 没有内容
			// In the empty case the hint turns red, the keyboard opens and nothing is sent.
			shwTextContent.requestFocus();
			shwTextContent.setHint(getRedText(getResources().getString(R.string.hw_submit_hint)));
			UIHelper.showKeyBoard(mCtx, shwTextContent);//弹起键盘
			showToast("作业内容为空，请输入作业内容");
			return;
		}
		prepareSend();

		// isModify is fixed in initMessage, so the same screen always uses either modify or
		// submit.
		if(isModify){
			submitPresenter.modify(message);
		}else{
			submitPresenter.submit(message);
		}
	} 
	
	/**
	 * 检查没有内容提交
	 * 
	 * @return 文字和附件都为空时返回true
	 */
	private boolean isNoContent() {
		// Trimming makes whitespace count as empty: "   " with no attachments returns true.
		String text = shwTextContent.getText().toString().trim();//要求输入内容
		if (TextUtils.isEmpty(text) && (attachList == null || attachList.size() == 0)) {
			return true;
		}
		return false;
	}
	
	/**
	 * 准备发送消息内容
	 */
	private void prepareSend() {
		Map<String, Object> textMap = new ArrayMap<String, Object>();
		textMap.put("subject", MsgTypeBiz.getJiaXiaoTitle(message_type));
		textMap.put("content", shwTextContent.getText().toString().trim());
		textMap.put("url", attachList);
		// The stored text is trimmed the same way, so " abc " is kept as "abc".
		message.text = shwTextContent.getText().toString().trim();
		message.setAttach_list(attachList);//messagetheme模型
		// create_at is refreshed on every draft save and every send, using the China locale.
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(System.currentTimeMillis());
		message.create_at = time;
		message.message_type = message_type;
		message.is_come = 0;
		message.is_read = 1;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_btn_left://返回事件
			// The on-screen back button saves a draft before closing, just as the hardware back
			// key does.
			saveDraft();
			finish();
			break;
		case R.id.tv_right_action:
			sendHWMessage();
			break;
		case R.id.iv_add_pics:
			showPicSwitch();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 实时监控输入框输入文字个数;
	 */
	private TextWatcher intpuTextWatcher = new TextWatcher() {
		private static final int INPUT_NUM = 300;
		private CharSequence temp;


		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			// temp keeps the text reference given before the change. It is read in
			// afterTextChanged to decide whether to trim.
			temp = s;
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Pasting text up to 305 characters deletes characters 300 to 305. Editing the
			// Editable calls the watcher again, and that second pass sets the counter to
			// "300/300".
			if (temp.length() > INPUT_NUM) {
				showToast("最多输入300个字");
				s.delete(INPUT_NUM, temp.length());
			} else {
				editTextSum.setText(temp.length()+"/300");
			}
		}
	};
	
	private void showPicSwitch() {
		// The picker dialog is built once on first use and reused for later taps.
		if (picSwitchDialog == null) {
			picSwitchDialog = new PicSwitchDialog(getContext(), new PicSwitchListener() {
				
				@Override
				public void onPhotoClick() {
					processCamera();

				}
				
				@Override
				public void onOpenAlbums() {
					processPhotos();
				}
				
				@Override
				public void onCancel() {
				}
			});
		}
		picSwitchDialog.show();
	}

	private void processPhotos() {
		// The album opens only if the PHOTOS permission request is granted. A refusal shows a
		// toast.
		RxPermissions.getInstance(getContext())
				.request(PERMISSIONS.PHOTOS)
				.subscribe(new Action1<Boolean>() {
					@Override
					public void call(Boolean granted) {
						if (granted) {
							com.edu.renrentong.util.LogUtil.d("所有权限允许");
							openPhotos();
						} else {
							com.edu.renrentong.util.LogUtil.e("部分权限拒绝");
							showToast(R.string.permission_store_refuse_for_send);
						}
					}
				});


	}

	/**
	 * 从相册选择图片
	 */
	private void openPhotos() {
		// With the limit reached, the picker is not started at all.
		if (!checkAllAtach()) {
			showToast("最多9个附件", Toast.LENGTH_SHORT);
		} else {
			Intent photo_intent = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(photo_intent, REQUEST_PHOTO);
		}
	}

	/**
	 * 申请相机权限后拍照
	 */
	private void processCamera() {
		// The camera opens only if the CAMERA permission request is granted. A refusal shows a
		// toast.
		RxPermissions.getInstance(getContext())
				.request(PERMISSIONS.CAMERA)
				.subscribe(new Action1<Boolean>() {
					@Override
					public void call(Boolean granted) {
						if (granted) {
							com.edu.renrentong.util.LogUtil.d("所有权限允许");
							openCamera();
						} else {
							com.edu.renrentong.util.LogUtil.e("部分权限拒绝");
							showToast(R.string.permission_camara_refuse_for_send);
						}
					}
				});
	}

	/**
	 * 拍照获取图片
	 */
	private void openCamera() {
		if (!checkAllAtach()) {
			showToast("最多9个附件");
		} else {
			Intent camera_intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The target file is created first and passed as EXTRA_OUTPUT, so the camera writes
			// the full image to tmpFile and not to the returned Intent.
			tmpFile = FileUtil.createFile("/rrtong/images/origina/", System.currentTimeMillis()+".jpg");

			Uri outputFileUri = Uri.fromFile(tmpFile);
			camera_intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
			startActivityForResult(camera_intent, REQUEST_CAMERA);
		}
	}

	/**
	 * 检查总的附件数量
	 * @return 附件数未达上限时返回true
	 */
	private boolean checkAllAtach(){
		// Allows one more attachment while below the limit: 8 returns true, 9 returns false.
		return attachList.size() < ATTACH_TOTAL_NUM;
	}

	private boolean checkImgSize(File attach_file){
		// A null file, a missing file or one over IMG_MAX_SIZE is rejected. For example, a 6 MB
		// file returns false.
		if (attach_file != null && attach_file.exists() && attach_file.length() <= IMG_MAX_SIZE){
			return true;
		}
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {



		if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK) {

			// An empty or missing tmpFile means the camera wrote nothing, even though the result
			// was OK.
			if (tmpFile != null && tmpFile.length() > 0) {
				if(!checkImgSize(tmpFile)){
					showToast(R.string.toast_img_max);
				}else{
					new SampleTask().execute(tmpFile);

				}
			} else {
				showToast("照片保存失败");
			}
		} else if (requestCode == REQUEST_PHOTO && resultCode == RESULT_OK
				&& data != null) {
			// Album results are resolved to a file path through the DATA column, so a file can be
			// size-checked and resampled.
			Uri selectedImage = PictureUtil.getIntentUri(data);

			if (selectedImage == null) {
				showToast(R.string.toast_error_take_photo);
			} else {
				String[] filePathColumns = { MediaStore.Images.Media.DATA };
				Cursor c = getContentResolver().query(selectedImage,
						filePathColumns, null, null, null);
				// A result with no row cannot give a path, so a dialog is shown and nothing is
				// added.
				if(!c.moveToNext()){
					c.close();
					DialogUtil.showDialog(getContext(), "暂不支持!");
					return ;
				}
				c.moveToFirst();
				int columnIndex = c.getColumnIndex(filePathColumns[0]);
				String picturePath = c.getString(columnIndex);
				c.close();
				LogUtil.i("picturePath:" + picturePath);
				if (!TextUtils.isEmpty(picturePath)) {
					File imageFile_ = new File(picturePath);
					if (imageFile_ != null) {
						if(!checkImgSize(imageFile_)){
							showToast(R.string.toast_img_max);
						}else{
							new SampleTask().execute(imageFile_);
						}
					}
				}else{
					showToast("照片保存失败");
				}
			}
		}
	}

	//附件点击事件
	@Override
	public void OnInternalClick(View convertView, View itemView, Integer position, Object item) {
		// Only image taps are handled here: the source image is opened full screen. Audio taps
		// fall through to default.
		AttachDescription attach = (AttachDescription) item;
		switch (itemView.getId()) {
            case R.id.iv_send_notice_img:
                Message msg = new Message();
                msg.source_image_url = attach.getSourseImgUrl();
                startActivity(new Intent(getContext(),BigImageActivity.class).putExtra("msg", msg));
                break;
            default:
                break;
		}
	}
	
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		shwMediaContent.setAdapter(null);
		attachAdapter = null;
		unRegistEventBus();
		LogUtil.d("hwsubmit onDestroy");
	}

	@Override
	public void onInternalLongClick(View convertView, View itemView, Integer position, Object item) {
		// The position is copied into a final local so that the delete listener can remove the
		// item it was created for.
		final int pos = position;
		//弹出框中隐藏复制按钮，转发按钮改为取消，并增加删除事件
		final ShareInfoComponent sic = DialogUtil.getInstance().shareNoticeInfo(this, itemView, R.layout.share_dialog, "");
		final Dialog dialog = sic.getDialog();
		sic.getCopybutton().setVisibility(View.GONE);
		// The forward button is relabelled as cancel and only closes the dialog.
		sic.getForwardbutton().setText("取消");//设置为取消按钮
		sic.getDeletebutton().setBackgroundResource(R.drawable.popup_side_l);

		sic.getForwardbutton().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		sic.getDeletebutton().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//从列表中移除出去
				attachAdapter.remove(pos);
				dialog.dismiss();
			}
		});
	}
		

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
		dismissPD();
		// 错误提示信息
		String tipinfo = getContext().getString(R.string.send_failure_tip);
		// 错误信息
		String errorMsg = new ErrorHelper().getMessage(getContext(), error);
		// The result reads as the failure tip, a colon, and the message from ErrorHelper.
		tipinfo = tipinfo + ":" + errorMsg;
		showToast(tipinfo);
	}

	@Override
	public void onPublishSuccess() {
		String successInfo = getResources().getString(R.string.hw_submit_ok);
		showToast(successInfo);
		// Closing after success means no draft is saved through the back button on the way out.
		finish();
	}

	@Override
	public void onModifySuccess() {
		String successInfo = getResources().getString(R.string.hw_submit_ok);
		showToast(successInfo);
		finish();
	}

	private SpannableString getRedText(String text){
		SpannableString ret = new SpannableString(text);
		ret.setSpan(new ForegroundColorSpan(Color.RED),0,text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return ret;
	}

	private SpannableString getGreyText(String text){
		int color = mCtx.getResources().getColor(R.color.low_gray);
		SpannableString ret = new SpannableString(text);
		ret.setSpan(new ForegroundColorSpan(color),0,text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return ret;
	}

	@Override
	public void onRecorderStart() {
	}

	@Override
	public void onRecorderStop() {
	}

	/** 把录音结果添加到附件列表中*/
	@Override
	public void onRecorderOver(AttachDescription result) {
		// A null recording is ignored. A recording over the limit gets a toast, and otherwise it
		// is added and the hint turns grey.
		if (result != null) {
			if (!checkAllAtach()) {
				showToast("最多9个附件", Toast.LENGTH_SHORT);
			} else {
				shwTextContent.setHint(getGreyText(getResources().getString(R.string.hw_submit_hint)));
				attachAdapter.add(result);
			}
		}
	}

	/**
	 * Resamples one picked or captured image in the background, showing pd while it runs, and
	 * turns the result into an image attachment on the UI thread.
	 */
	private class SampleTask extends FixedAsyncTask<File, Void, String[]> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showPD(R.string.waiting);
		}

		@Override
		protected String[] doInBackground(File... params) {
			long picStartTime = System.currentTimeMillis();
			LogUtil.i("开始图片重采样:" + DateUtil.getCurDate(picStartTime));
			try {
				File imageFile = params[0];
				// The thumbnail and the sampled original are written as separate files. Their
				// paths are returned as [thumb, original].
				File thumbPic = PictureUtil.getThumbnail(imageFile.getAbsolutePath());
				File originalPic = PictureUtil.getSampOriginalPic(imageFile.getAbsolutePath());
				return new String[]{thumbPic.getAbsolutePath(), originalPic.getAbsolutePath()};
			} catch (Exception e) {
				e.printStackTrace();
				LogUtil.e("图片重采样失败");
				// Any failure while resampling gives a null result, and onPostExecute reports it
				// with a toast.
				return null;
			}
		}

		@Override
		protected void onPostExecute(String[] result) {
			super.onPostExecute(result);
			dismissPD();
			long picEndTime = System.currentTimeMillis();
			LogUtil.i("完成图片重采样:" + DateUtil.getCurDate(picEndTime));
			// Only a two-element result with both paths non-empty becomes an attachment. Any other
			// result shows the same failure toast.
			if (result != null && result.length == 2) {
				if (!TextUtils.isEmpty(result[0]) && !TextUtils.isEmpty(result[1])) {
					AttachDescription attach = new AttachDescription();
					// "1001" is the type given to attachments made from resampled images. Index 0
					// becomes the thumbnail URL and index 1 the source URL.
					attach.type = "1001";
					attach.setThumbImgUrl(result[0]);
					attach.setSourseImgUrl(result[1]);
					attachAdapter.add(attach);

					shwTextContent.setHint(getGreyText(mCtx.getResources().getString(R.string.hw_submit_hint)));
				} else {
					showToast("图片重采样失败");
				}
			} else {
				showToast("图片重采样失败");
			}
		}

	}


}
