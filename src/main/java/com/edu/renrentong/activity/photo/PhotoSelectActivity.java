/*
 * Lets the user pick up to 99 local photos from one image folder, starting from the newest folder
 * found by AlbumTool, and returns the picks to the caller. Grid rows are maps holding "id", "path"
 * and an optional "check" of "true" or "false"; selections are also kept in idlist and pathlist,
 * which arrive as extras so earlier picks show as checked. Switching folders through
 * AblumSelectActivity rebuilds the rows and reapplies the checks, and saving returns both lists
 * with result code 200.
 */
package com.edu.renrentong.activity.photo;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.edu.renrentong.R;
import com.edu.renrentong.activity.base.BaseActivity;
import com.edu.renrentong.util.AlbumTool;
import com.edu.renrentong.util.ImageFolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 相册照片切换列表
 * 
 * 
 */
public class PhotoSelectActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener{


	private TextView mTitle;
	private TextView mTvBtnLeft;
	private Button mBtnRight;
	private GridView mGvPhotoList;
	private Button mBtSave;
	private PhotoAlbumChoiceAdapter adapter;
	private Map<Integer, String> localPicMap;
	/**
	 * Rows bound to the grid; created in initView so initadapter has a list before initdata fills
	 * it.
	 */
	private ArrayList<HashMap<String, String>> arrayList;
	private Context ctx;
	private ArrayList<String> idlist;
	private ArrayList<String> pathlist;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_select);
		ctx=this;
		// Order matters: initView creates arrayList and the grid before initadapter binds them,
		// and initdata then loads rows and calls initadapter again, which now only notifies the
		// adapter.
		initView();
		initadapter();
		initdata();

	}

	private void initView() {
		arrayList = new ArrayList<HashMap<String, String>>();
		mTvBtnLeft = (TextView) findViewById(R.id.tv_btn_left);
		mTvBtnLeft.setVisibility(View.VISIBLE);
		mTvBtnLeft.setText("相册");
		mTitle = (TextView) findViewById(R.id.title);
		mBtnRight = (Button) findViewById(R.id.tv_right_action);
		mBtnRight.setVisibility(View.VISIBLE);
		mBtnRight.setText("取消");
		mGvPhotoList = (GridView) findViewById(R.id.gv_photo_list);
		// 选择照片
		mGvPhotoList.setOnItemClickListener(this);
		mBtSave = (Button) findViewById(R.id.bt_save);

		mBtnRight.setOnClickListener(this);
		mBtSave.setOnClickListener(this);
		mTvBtnLeft.setOnClickListener(this);

	}

	private void initadapter() {
		if(adapter==null){
			adapter = new PhotoAlbumChoiceAdapter(arrayList,ctx);
			mGvPhotoList.setAdapter(adapter);
		}else {
			adapter.notifyDataSetChanged();
		}
	}

	private void initdata() {
		// idlist and pathlist are parallel lists of media ids and file paths; a missing extra
		// gives an empty list.
		idlist = getIntent().getStringArrayListExtra("idlist");
		pathlist = getIntent().getStringArrayListExtra("list");
		if (idlist == null) {
			idlist = new ArrayList<String>();
		}
		if (pathlist == null) {
			pathlist = new ArrayList<String>();
		}
		// num starts at the number of photos already chosen, so the 99-photo cap counts earlier
		// picks.
		num = idlist.size();
		getdata();
		// 处理传过来的list集合；
		
		dealpic(idlist);
		initadapter();
		
	}

	/**
	 * Marks every row whose "id" equals an id in the list as checked; rows for other ids keep
	 * their current check value.
	 */
	private void dealpic(ArrayList<String> list) {
		if (list!=null) {
			for (int i = 0; i < list.size(); i++) {
				String id = list.get(i);
				for (int j = 0; j < arrayList.size(); j++) {
					HashMap<String, String> map = arrayList.get(j);
					String s = map.get("id");
					if (s.equals(id)) {
						map.put("check", "true");
					}
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_btn_left:
			Intent intent=new Intent(ctx, AblumSelectActivity.class);
			// The chosen folder comes back in onActivityResult with result code 99.
			startActivityForResult(intent,0);
			break;
		case R.id.bt_save:
			savePhoto();
			break;
		case R.id.tv_right_action:
			finish();
			break;
		}
	}

	private void savePhoto() {
		// Both lists must be non-empty; otherwise a toast asks the user to choose again and the
		// activity stays open.
		if (idlist.size() != 0&&pathlist.size()!=0) {
			Intent intent = new Intent();
			intent.putStringArrayListExtra("idList", idlist);
			intent.putStringArrayListExtra("pathList", pathlist);
			setResult(200, intent);
			finish();
		} else {
			showToast("上传的图片为空，请重新选择");
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
		HashMap<String, String> hashMap = arrayList.get(i);
		String id =hashMap.get("id");
		String path=hashMap.get("path");
		// A missing check key counts as unchecked. Unchecking drops the id and path and decrements
		// num without going below 0; checking is refused once num reaches 99, so a 100th pick only
		// shows a toast.
		if (hashMap.get("check")!=null&&hashMap.get("check").equals("true")) {
			hashMap.put("check","false");
			if(idlist.contains(id)){
				idlist.remove(id);
				pathlist.remove(path);
			}
			if (num > 0) {
				num--;
			}
		} else {
			if (num >= 99) {
				showToast("最多只能上传99张");
				return;
			} else {
				if (!idlist.contains(id)) {
					idlist.add(id);
					pathlist.add(path);
				}
				hashMap.put("check", "true");
				num++;
			}
		}
		arrayList.set(i, hashMap);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Number of photos currently selected, across every folder viewed.
	 */
	private int num;

	/**
	 * 获取最新相册的照片列表
	 */
	private void getdata() {
		localPicMap = new HashMap<Integer, String>();

		// Loads the newest image folder, shows its directory as the title and appends one row
		// without a check key per image.
		AlbumTool tool = new AlbumTool(ctx);
		ImageFolder newestPhotos = tool.getNewestPhotos(ctx);

		ImageFolder folder = tool.getFolder(ctx, newestPhotos);

		mTitle.setText(folder.getDir());
		ArrayList<ImageFolder.ImageInfo> list = folder.getDatas();
		for (int i = 0; i < list.size(); i++) {
			HashMap<String, String> hash = new HashMap<String, String>();
			hash.put("id", list.get(i).id);
			hash.put("path", list.get(i).path);
			arrayList.add(hash);
		}
		
	}

	private void getColumnData() {
		localPicMap = new HashMap<Integer, String>();
		// 得到一个内容解析器

		ContentResolver testcr = getContentResolver();
		String[] projection = { MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID };
		Cursor cur = testcr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, null);
		cur.moveToFirst();
		while (!cur.isAfterLast()) {
			int _idColumn = cur.getColumnIndex(MediaStore.Images.Media._ID);
			int dataColumn = cur.getColumnIndex(MediaStore.Images.Media.DATA);
			int _id = cur.getInt(_idColumn);
			String image_path = cur.getString(dataColumn);

			localPicMap.put(cur.getPosition(), image_path);

			HashMap<String, String> hash = new HashMap<String, String>();
			hash.put("id", String.valueOf(_id));
			hash.put("path", image_path);

			arrayList.add(hash);
			cur.moveToNext();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == 99) {
			ImageFolder folder = (ImageFolder) data.getExtras().get("data");
			ArrayList<ImageFolder.ImageInfo> list = folder.getDatas();
			// Rows are rebuilt from the chosen folder and dealpic runs again because the new rows
			// carry no check key; selections made in other folders stay in idlist and pathlist.
			arrayList.clear();
			for (int i = 0; i < list.size(); i++) {
				HashMap<String, String> hash = new HashMap<String, String>();
				hash.put("id", list.get(i).id);
				hash.put("path", list.get(i).path);
				arrayList.add(hash);
			}
			mTitle.setText(folder.getDir());
			dealpic(idlist);
			initadapter();
		}

	}
}
