/*
 * Uploads newly picked photos to an album or, when opened with the edit flag, changes one photo's
 * description and can move it to another album. initdata reads the intent extras to choose the
 * mode. Results from the photo picker, the quality screen and the album list all arrive in
 * onActivityResult and are told apart by result code. submit either uploads the compressed or
 * original files or posts the edit request. Both network calls run on a worker thread and pass the
 * server's reply to handler on the main thread.
 */
package com.edu.renrentong.activity.photo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.edu.renrentong.R;
import com.edu.renrentong.activity.base.BaseActivity;
import com.edu.renrentong.entity.AlbumInfo;
import com.edu.renrentong.entity.User;
import com.edu.renrentong.util.BitmapUtils;
import com.edu.renrentong.util.FileSizeUtil;
import com.edu.renrentong.util.HttpUtils;
import com.edu.renrentong.util.ProcessUtil;
import com.edu.renrentong.widget.page.FixedImageView;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class UpLoadPhotoActivity extends BaseActivity implements View.OnClickListener {

	private TextView mTvBtnLeft;
	private TextView mTitle;
	private Button mTvOnlineFav;
	private TextView mTvLoad;
	private EditText mEtContent;
	private TextView mTvDesc;
	private ImageView mIvUpload;
	private TextView mTvType;
	private TextView mTvQuality;
	private GridView mFgvUpload;
	private UploadPhotoAdapter adapter;
	private ArrayList<String> list;
	private Context ctx;
	private ArrayList<String> idlist;
	private int ablumID;
	/**
	 * Target album id as text; when it is empty, an upload sends an empty album id and an edit
	 * keeps the photo in ablumID.
	 */
	private String id;
	private String picid;
	private User user;
	private boolean edit;
	/**
	 * Label of the chosen quality; onActivityResult keeps it in step with mTvType, and submit maps
	 * it to a compression level.
	 */
	private String quality = "正常";
	/**
	 * Files and names for the multipart upload, kept as parallel lists and rebuilt on every
	 * submit.
	 */
	private ArrayList<File> uplist = new ArrayList<File>();
	private ArrayList<String> upname = new ArrayList<String>();
	/**
	 * Paths returned by the photo picker. After setgroup the adapter holds this same list, so
	 * deleting a thumbnail also drops the path from the upload and from getSize. It stays null
	 * until the picker returns, which blocks both submit and the quality screen.
	 */
	private ArrayList<String> lists;
	private String content;
	private String iscover;
	private RelativeLayout rlquality;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_upload_pic);
		ctx = this;
		user=	ProcessUtil.getUser(ctx);
		initView();
		initdata();
		initAdapter();
	}

	private void initView() {
		mTvBtnLeft = (TextView) findViewById(R.id.tv_btn_left);
		mTvBtnLeft.setText("取消");
		mTvBtnLeft.setVisibility(View.VISIBLE);
		mTvBtnLeft.setOnClickListener(this);
		mTitle = (TextView) findViewById(R.id.title);
		mTitle.setText("传照片");
		mTvOnlineFav = (Button) findViewById(R.id.tv_right_action);
		mTvOnlineFav.setText("上传");
		mTvOnlineFav.setVisibility(View.VISIBLE);
		mTvOnlineFav.setOnClickListener(this);
		mTvLoad = (TextView) findViewById(R.id.tv_load);
		mTvLoad.setOnClickListener(this);
		mEtContent = (EditText) findViewById(R.id.et_content);
		mTvDesc = (TextView) findViewById(R.id.tv_desc);
		mIvUpload = (ImageView) findViewById(R.id.iv_upload);
		mTvType = (TextView) findViewById(R.id.tv_type);
		mTvQuality = (TextView) findViewById(R.id.tv_quality);
		mTvQuality.setOnClickListener(this);
		mFgvUpload = (GridView) findViewById(R.id.fgv_upload);
		rlquality = (RelativeLayout) findViewById(R.id.rl_quality);
	}

	/**
	 * In edit mode the grid and quality row are hidden and mTvLoad becomes the move-to action.
	 * Otherwise a preset album id shows that album's name and cover. setClickable(false) only
	 * works here because initView already set the listener, and setOnClickListener would make the
	 * view clickable again.
	 */
	private void initdata() {
		Bundle bundle = getIntent().getExtras();
		if(null != bundle){
			edit = bundle.getBoolean("edit");
			ablumID = bundle.getInt("ablumId");
			if(edit){
				iscover = bundle.getString("iscover");
				picid = String.valueOf(bundle.getInt("picid"));
				mFgvUpload.setVisibility(View.GONE);
				rlquality.setVisibility(View.GONE);
				mTitle.setText("编辑照片");
				mTvOnlineFav.setText("提交");
				mTvLoad.setText("移动到");
				
			}else {
				id = bundle.getString("id");
				String name = bundle.getString("name");
				String src = bundle.getString("src");
				if(!TextUtils.isEmpty(id)){
					mTvDesc.setVisibility(View.VISIBLE);
					mIvUpload.setVisibility(View.VISIBLE);
					mTvLoad.setClickable(false);
					mTvDesc.setText(name);
					Glide.with(ctx).load(src).error(R.drawable.moren).into(mIvUpload);
				}
			}
		}
	
	}

	/**
	 * Starts the grid with fresh empty lists, which show only the add cell.
	 */
	private void initAdapter() {
		if (adapter == null) {
			list = new ArrayList<String>();
			idlist = new ArrayList<String>();
			adapter = new UploadPhotoAdapter(ctx, list, idlist);
			mFgvUpload.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}
	
	private void submit() {
		content = mEtContent.getText().toString().trim();
		if(TextUtils.isEmpty(content)){
			content = "";
		}
		if(edit){
			picedit();
		}else {
			int num = 0;
			if(lists ==null || lists.isEmpty()){
				showToast("图片不能为空，请重新选择");
			}else {
				if(quality.equals("正常")){
					num = 0;
				}else if(quality.equals("高清")){
					num = 1;
				}else if(quality.equals("原图")){
					num = 2;
				}
				// Clearing first stops a retry after a failed upload from sending the same files
				// twice.
				uplist.clear();
				upname.clear();
				for (int i = 0; i < lists.size(); i++) {
					// Levels 0 and 1 go through BitmapUtils.compressImageUpload, which returns the
					// path of the file to send; level 2 sends the original file unchanged.
					if(num!=2){
						String upload = BitmapUtils.compressImageUpload(lists.get(i),num);
						File file =	new File(upload);
						uplist.add(file);
						upname.add(file.getName());
					}else {
						File f = new File(lists.get(i));
						uplist.add(f);
						upname.add(f.getName());
					}
				}
				uploadPic(content);
			}
		}
	}

	/**
	 * With no target album chosen, newAlbumId repeats the current album, so only the description
	 * changes and the reply is tagged 2; with a target album the reply is tagged 1.
	 */
	private void picedit() {
		showPD("移动中...");
		new Thread(){
			public void run() {
				super.run();
				JSONObject obj = new JSONObject();
				try {
					obj.put("oldAlbumId", String.valueOf(ablumID));
					if(TextUtils.isEmpty(id)){
						obj.put("newAlbumId", String.valueOf(ablumID));
					}else {
						obj.put("newAlbumId", id);
					}
					obj.put("pictureDescription", content);
					obj.put("pictureId", picid);
					obj.put("isCover", iscover);
				} catch (JSONException e) {
					e.printStackTrace();
				}	
				String url=user.getDomain().getBss_url()
			 			    + "/rrtzone/interface/pictureTransfer.action";
				String param = obj.toString();
				String uploadPic = HttpUtils.deleAblum(ctx, url, param);
				Message msg=new Message();
				if(TextUtils.isEmpty(id)){
					msg.what=2;
				}else {
					msg.what=1;
				}
				msg.obj=uploadPic;
				// Toasts and the dialog must be touched on the main thread, so the raw reply goes
				// through handler instead of being handled here.
				handler.sendMessage(msg);
			};
		}.start();
	}

	private void uploadPic(final String content) {
		showPD("上传中...");
		new Thread(){
			public void run() {
				super.run();
				JSONObject obj = new JSONObject();
				try {
					obj.put("pictureDescript", content);
					obj.put("userId", user.getUserId());
					// Putting a null value into a JSONObject removes the key, so a null id becomes
					// an empty string to keep albumId present.
					if(TextUtils.isEmpty(id)){
						id = "";
					}
					obj.put("albumId", id);
				} catch (JSONException e) {
					e.printStackTrace();
				}	
				String url=user.getDomain().getBss_url()
			 			    + "/rrtzone/interface/uploadPicture.action";
				String param = obj.toString();
				String uploadPic = HttpUtils.uploadPic(ctx, url, param, uplist, upname);
				Message msg=new Message();
				msg.what=0;
				msg.obj=uploadPic;
				handler.sendMessage(msg);
			};
		}.start();

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tv_btn_left:
			this.finish();
			break;
		case R.id.tv_right_action:
			submit();
			break;
		case R.id.tv_load: 
			Intent location = new Intent(ctx,AblumListActivity.class);
			location.putExtra("id", ablumID);
			startActivityForResult(location, 1);
			break;
		case R.id.tv_quality:
			// The quality screen shows a total size, so it opens only after pictures have been
			// picked; it receives the current label and getSize().
			if(lists == null || lists.size() ==0){
				showToast("图片不能为空，请选择");
			}else {
				Intent intent = new Intent(ctx,PicQualityActivity.class);
				intent.putExtra("data", mTvType.getText());
				intent.putExtra("size", getSize());
				startActivityForResult(intent, 0);
			}
			break;

		}
	}
	/**
	 * Adds up the byte lengths of all picked files and formats the sum. For example, files of
	 * 1,000,000 and 500,000 bytes pass 1,500,000 to FileSizeUtil.FormetFileSize. lists must not be
	 * null here.
	 */
	public String getSize() {
		long size = 0;
		for (int i = 0; i < lists.size(); i++) {
			File f = new File(lists.get(i));
			size += f.length();
		}
		return FileSizeUtil.FormetFileSize(size);
	}
	/**
	 * Results are told apart by result code, not request code: 100 comes from the quality screen,
	 * 200 from the photo picker and 300 from the album list.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == 100) {
			quality = data.getStringExtra("data");
			mTvType.setText(quality);
		}
		if (resultCode == 200) {
			lists = data.getStringArrayListExtra("pathList");
			ArrayList<String> idlists = data.getStringArrayListExtra("idList");
			adapter.setgroup(lists, idlists);
		}
		if(resultCode == 300){
			AlbumInfo.AlbumBean bean = (AlbumInfo.AlbumBean) data.getExtras().get("bean");
			id = String.valueOf(bean.albumId);
			mTvDesc.setVisibility(View.VISIBLE);
			mIvUpload.setVisibility(View.VISIBLE);
			mTvDesc.setText(bean.albumName);
			Glide.with(ctx).load(bean.albumCover).error(R.drawable.moren).into(mIvUpload);
		}
	}

	// what: 0 上传结果，1 转移结果，2 编辑结果
	private Handler handler = new Handler(){

		// Every branch dismisses the progress dialog opened by showPD. A success sets result 666,
		// or 888 with the new description after an edit, and finishes the activity.
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if(msg.what==0){
				String mg = (String) msg.obj;
				// A reply counts as success only when it is exactly the string "1"; cached
				// compressed files are deleted on either outcome.
				if("1".equals(mg)){	
					pd.dismiss();	
					showToast("上传成功");	
					BitmapUtils.deleteCacheFile();
					setResult(666, new Intent());
					UpLoadPhotoActivity.this.finish();
				}else{	
					pd.dismiss();	
					showToast("上传失败");
					BitmapUtils.deleteCacheFile();
				}		
			}		
			if(msg.what==1){
				String mg = (String) msg.obj;
				if("1".equals(mg)){
					pd.dismiss();
					showToast("转移成功");
					setResult(666, new Intent());
					UpLoadPhotoActivity.this.finish();
				}else{
					pd.dismiss();
					showToast("转移失败");
				}
			}
			if(msg.what==2){
				String mg = (String) msg.obj;
				if("1".equals(mg)){
					pd.dismiss();
					showToast("编辑成功");
					setResult(888,new Intent().putExtra("desc", content));
					UpLoadPhotoActivity.this.finish();	
				}else{
					pd.dismiss();
					showToast("转移失败");
				}
			}
		};
	};

	/**
	 * Grid adapter showing the picked images followed by one extra add cell.
	 */
	private class UploadPhotoAdapter extends BaseAdapter {

		private Context ctx;
		private ArrayList<String> list;
		private ArrayList<String> idlist;
		public void setgroup(ArrayList<String> lists, ArrayList<String> idlist) {
			list = lists;
			this.idlist = idlist;
			notifyDataSetChanged();
		}
		public UploadPhotoAdapter(Context ctx, ArrayList<String> list,ArrayList<String> idlist) {
			super();
			this.ctx = ctx;
			this.list = list;
			this.idlist = idlist;
		}

		/**
		 * One more than the path count: 3 paths give 4 cells, and position 3 is the add cell,
		 * which is why getView compares i with list.size().
		 */
		@Override
		public int getCount() {
			return list.size() + 1;
		}

		@Override
		public Object getItem(int i) {
			return list.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			if (view == null) {
				view = View.inflate(ctx, R.layout.item_upload_pic, null);
			}
			FixedImageView ivpic = (FixedImageView) view.findViewById(R.id.iv_show);
			ImageView ivdel = (ImageView) view.findViewById(R.id.iv_del);
			// Recycled views keep their old delete-icon visibility and listeners, so both are set
			// again on every bind.
			if(i== list.size()){
				ivdel.setVisibility(View.GONE);
				Glide.with(ctx).load(R.drawable.ico_add_topic_pressed).error(R.drawable.ico_add_topic_pressed).into(ivpic);
				ivpic.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						// Passes the current paths and ids so the picker can show what is already
						// chosen; its answer comes back to onActivityResult with result code 200.
						Intent intent = new Intent(ctx, PhotoSelectActivity.class);
						intent.putStringArrayListExtra("list", list);
						intent.putStringArrayListExtra("idlist", idlist);
						startActivityForResult(intent, 1);
					}
				});
			}else {
				ivdel.setVisibility(View.VISIBLE);
				String url = list.get(i);
				Glide.with(ctx).load(url).error(R.drawable.moren).into(ivpic);
				ivdel.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						// Removes the path and its id at the same index to keep the two lists
						// aligned; list may be the activity's lists, so the upload set shrinks
						// too.
						list.remove(i);
						idlist.remove(i);
						notifyDataSetChanged();
					}
				});
				ivpic.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
					}
				});
			}
			return view;
		}		
	}
}
