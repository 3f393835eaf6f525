package com.edu.renrentong.activity.messages;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.edu.renrentong.R;
import com.edu.renrentong.activity.BigImageActivity;
import com.edu.renrentong.activity.base.BaseActivity;
import com.edu.renrentong.adapter.TattachAdapter;
import com.edu.renrentong.api.BJQErrorHelper;
import com.edu.renrentong.api.bjq.BJQApi;
import com.edu.renrentong.entity.BJQCodeMsg;
import com.edu.renrentong.entity.Message;
import com.edu.renrentong.entity.TopicAttach;
import com.edu.renrentong.util.LogUtil;
import com.edu.renrentong.util.PictureUtil;
import com.valrivel.common.async.FixedAsyncTask;
import com.valrivel.common.utils.GsonUtil;

import java.io.File;
import java.util.ArrayList;

/**
 * 发说说: text and up to 9 pictures to the class circle. The picture grid ends in an "add" tile
 * that opens the album; a tap on a picture shows it large, where it can be removed. A post that
 * the server takes ends the screen with RESULT_OK (no data), so the circle refreshes.
 */
public class SendTopicActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	protected static final int REQUEST_PHOTO = 1;
	protected static final int REQUEST_BIG_IMAGE = 2;
	private static final int MAX_PHOTOS = 9;
	private static final int INPUT_NUM = 300;

	protected EditText et_content;
	/** The pictures, then the add tile (while fewer than MAX_PHOTOS). */
	protected final ArrayList<TopicAttach> attachList = new ArrayList<TopicAttach>();
	private TattachAdapter attachAdapter;
	private int bigImagePos = -1;

	protected Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			dismissPD();
			showToast(new BJQErrorHelper().getMessage(getContext(), error));
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayoutId());
		findViewById(R.id.image_btn_left).setOnClickListener(this);
		((TextView) findViewById(R.id.title)).setText(getTitleId());
		Button btn_right = (Button) findViewById(R.id.btn_right);
		btn_right.setOnClickListener(this);
		et_content = (EditText) findViewById(R.id.et_content);
		if (isLimited()) {
			et_content.addTextChangedListener(new LimitWatcher(et_content));
		}
		GridView gv_attach = (GridView) findViewById(R.id.gv_attach);
		attachAdapter = new TattachAdapter(this, attachList);
		gv_attach.setAdapter(attachAdapter);
		gv_attach.setOnItemClickListener(this);
		updateAddTile();
	}

	protected int getLayoutId() {
		return R.layout.act_send_topic;
	}

	protected int getTitleId() {
		return R.string.circle_send_topic;
	}

	/** Whether the text is held to INPUT_NUM characters. */
	protected boolean isLimited() {
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.image_btn_left:
				finish();
				break;
			case R.id.btn_right:
				send();
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		TopicAttach attach = attachList.get(position);
		if (attach.isAdd) {
			Intent photo_intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(photo_intent, REQUEST_PHOTO);
		} else {
			bigImagePos = position;
			Message message = new Message();
			message.source_image_url = attach.thumb;
			Intent intent = new Intent(getContext(), BigImageActivity.class);
			intent.putExtra("msg", message);
			intent.putExtra("absolute_path", "file://" + attach.thumb);
			intent.putExtra("is_send_topic", true);
			startActivityForResult(intent, REQUEST_BIG_IMAGE);
		}
	}

	/** The pictures chosen so far, without the add tile. */
	protected ArrayList<File> getPhotoFiles() {
		ArrayList<File> files = new ArrayList<File>();
		for (TopicAttach attach : attachList) {
			if (!attach.isAdd) {
				files.add(new File(attach.thumb));
			}
		}
		return files;
	}

	/**
	 * 发表: blank text with no picture is refused; otherwise BJQApi.sendTopic (sendMoments).
	 */
	protected void send() {
		String content = et_content.getText().toString().trim();
		if (TextUtils.isEmpty(content) && getPhotoFiles().isEmpty()) {
			showToast(R.string.circle_empty_post);
			return;
		}
		showPD(R.string.waiting);
		BJQApi.sendTopic(getContext(), content, attachList, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				dismissPD();
				if (isSuccess(response)) {
					onSent();
				} else {
					showToast(R.string.circle_send_fail);
				}
			}
		}, errorListener);
	}

	/** A reply counts as taken when it reads {"isSuccess":1,...}. */
	private static boolean isSuccess(String response) {
		try {
			BJQCodeMsg codeMsg = GsonUtil.fromJson(response, BJQCodeMsg.class);
			return codeMsg != null && codeMsg.isSuccess();
		} catch (Exception e) {
			return false;
		}
	}

	protected void onSent() {
		showToast(R.string.circle_send_ok);
		setResult(RESULT_OK);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK) {
			return;
		}
		if (requestCode == REQUEST_PHOTO) {
			String path = readPath(PictureUtil.getIntentUri(data));
			if (TextUtils.isEmpty(path)) {
				showToast(R.string.circle_photo_fail);
			} else {
				new SampleTask().execute(path);
			}
		} else if (requestCode == REQUEST_BIG_IMAGE && data != null
				&& data.getBooleanExtra("isDelete", false) && bigImagePos >= 0
				&& bigImagePos < attachList.size()) {
			attachList.remove(bigImagePos);
			bigImagePos = -1;
			updateAddTile();
		}
	}

	/** The file path of a picked picture: a file Uri's path, or the album's DATA column. */
	private String readPath(Uri uri) {
		if (uri == null) {
			return null;
		}
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String[] columns = {MediaStore.Images.Media.DATA};
		Cursor c = getContentResolver().query(uri, columns, null, null, null);
		if (c == null) {
			return null;
		}
		try {
			return c.moveToFirst() ? c.getString(c.getColumnIndex(columns[0])) : null;
		} finally {
			c.close();
		}
	}

	/** Keeps the add tile last, and only while fewer than MAX_PHOTOS pictures are chosen. */
	private void updateAddTile() {
		for (int i = attachList.size() - 1; i >= 0; i--) {
			if (attachList.get(i).isAdd) {
				attachList.remove(i);
			}
		}
		if (attachList.size() < MAX_PHOTOS) {
			TopicAttach add = new TopicAttach();
			add.isAdd = true;
			attachList.add(add);
		}
		attachAdapter.notifyDataSetChanged();
	}

	/** Resamples a picked picture off the main thread; the result is what gets uploaded. */
	private class SampleTask extends FixedAsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			showPD(R.string.waiting);
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				return PictureUtil.getSampOriginalPic(params[0]).getAbsolutePath();
			} catch (Exception e) {
				LogUtil.e("图片重采样失败:" + e);
				return null;
			}
		}

		@Override
		protected void onPostExecute(String path) {
			dismissPD();
			if (path == null) {
				showToast(R.string.circle_photo_fail);
			} else if (getPhotoFiles().size() >= MAX_PHOTOS) {
				showToast(R.string.circle_max_photos);
			} else {
				TopicAttach attach = new TopicAttach();
				attach.thumb = path;
				attachList.add(attach);
				updateAddTile();
			}
		}
	}

	/** Cuts the text at INPUT_NUM characters, with a toast, as the circle's other inputs do. */
	protected class LimitWatcher implements TextWatcher {
		private final EditText editText;

		public LimitWatcher(EditText editText) {
			this.editText = editText;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			if (s.length() > INPUT_NUM) {
				showToast(R.string.circle_too_long);
				s.delete(INPUT_NUM, s.length());
			}
		}
	}
}
