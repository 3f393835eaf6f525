/*
 * Shows one user's photo albums in a pull-to-refresh grid, loaded page by page from the server.
 * getdata sends a JSON request on a worker thread and posts the parsed AlbumInfo to the handler.
 * The handler merges it into curList through replaceList and then builds or refreshes the adapter
 * on the main thread. curList is the one list the adapter reads, so each change to it is followed
 * by initadapter. With a userId extra the grid shows that user's albums and the upload button is
 * hidden; without it, the signed-in user's own albums.
 */
package com.edu.renrentong.activity.photo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.edu.renrentong.R;
import com.edu.renrentong.activity.base.BaseActivity;
import com.edu.renrentong.adapter.PhotoAdapter;
import com.edu.renrentong.entity.AlbumInfo;
import com.edu.renrentong.entity.User;
import com.edu.renrentong.util.HttpUtils;
import com.edu.renrentong.util.ProcessUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PhotoShowActivity extends BaseActivity implements View.OnClickListener ,PullToRefreshBase.OnRefreshListener2{
	private ImageButton mBack;
	private TextView mTvSendPhoto;
	private PullToRefreshGridView mFgvPhoto;
	private GridView gridView;
	private Context ctx;
	private User user;
	private PhotoAdapter adapter;
	/**
	 * Non-empty when another user's albums are shown; it picks the userId sent to the server and
	 * is handed to the adapter.
	 */
	private String otherId;
	private AlbumInfo curInfo;
	/**
	 * Set by the pull direction before each request; replaceList reads it to choose whether new
	 * albums go to the front or the end of curList.
	 */
	private boolean isUp;
	private ArrayList<AlbumInfo.AlbumBean> curList=new ArrayList<AlbumInfo.AlbumBean>();


	/**
	 * A null result counts as a failed request: the progress dialog closes and an error toast
	 * appears. A result with an empty album list still refreshes the adapter, so the grid keeps
	 * its current items.
	 */
	private Handler handler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			curInfo = (AlbumInfo) msg.obj;
			if (curInfo == null) {
				dismissPD();
				showToast("网络超时，请重新连接");
			} else {
				if (curInfo.albumList != null && curInfo.albumList.size() > 0) {
					replaceList(curInfo.albumList);
				}
				initadapter();
				if (pd != null && pd.isShowing()) {
					pd.dismiss();
				}
			}
		};
	};

	/**
	 * Merges a fetched page into curList. An album whose albumId is already present replaces the
	 * old entry in place, and the rest are added as one block. Example: curList holds ids 1,2,3
	 * and a pull-down returns 4,1. Id 1 is replaced in place and [4] is put at the front, giving
	 * 4,1,2,3.
	 */
	private void replaceList(ArrayList<AlbumInfo.AlbumBean> albumList) {
		if (curList.size() == 0) {
			curList.addAll(albumList);
		}else {
			ArrayList<AlbumInfo.AlbumBean> newlist=new ArrayList<AlbumInfo.AlbumBean>();
			newlist.addAll(albumList);
			// Walking albumList from its end keeps newlist's indices matching albumList while
			// matched items are removed, because a removal only shifts the entries after it.
			for (int i = albumList.size()-1; i >= 0; i--) {
				for (int j = 0; j < curList.size(); j++) {
					if (albumList.get(i).albumId == curList.get(j).albumId) {
						curList.set(j, albumList.get(i));
						newlist.remove(i);
					}
				}
			}
			if(isUp){
				curList.addAll(0,newlist);
			}else{
				curList.addAll(newlist);
			}
		}


	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_photo);
		ctx=this;
		user= ProcessUtil.getUser(this);
		initView();
		initData();
	}

	private void initView() {
		mBack=(ImageButton) findViewById(R.id.back);
		mTvSendPhoto=(TextView) findViewById(R.id.tv_send_photo);
		mFgvPhoto=(PullToRefreshGridView) findViewById(R.id.gv_photo);
		gridView = mFgvPhoto.getRefreshableView();
		gridView.setBackgroundResource(R.color.list_view_selector_color);
		mBack.setOnClickListener(this);
		mTvSendPhoto.setOnClickListener(this);
		mFgvPhoto.setOnRefreshListener(this);
	}
	private void initData() {
		otherId=getIntent().getStringExtra("userId");
		if(!TextUtils.isEmpty(otherId)){
			mTvSendPhoto.setVisibility(View.GONE);
		}
		getdata(0);
	}

	private void initadapter(){
		if(adapter==null ){
			adapter=new PhotoAdapter(ctx,curList,otherId);
			gridView.setAdapter(adapter);
		}else{
			adapter.notifyDataSetChanged();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.tv_send_photo:
			startAct(new Intent(ctx,UpLoadPhotoActivity.class));
			break;
		default:
			break;
		}

	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		isUp=true;
		getdata(0);
		// The refresh indicator closes at once; the request runs on its own thread and the handler
		// updates the grid later.
		mFgvPhoto.onRefreshComplete();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		isUp=false;
		// A full last page means more may exist. With 14 albums the next request is page 2 (pages
		// start at 0, as initData shows); with 15 the toast appears and nothing is requested.
		if (curList.size() % 7 == 0) {
			getdata(curList.size() / 7);
		} else {
			showToast("没有数据");
		}
		mFgvPhoto.onRefreshComplete();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result 333 carries the id of an album to drop locally. Any other result reloads through
		// the pull-down path, which merges page 0 into the front.
		if(resultCode==333){
			int id=data.getExtras().getInt("id");
			for(int i=0;i<curList.size();i++){
				if(curList.get(i).albumId == id){
					curList.remove(i);
				}
			}
			initadapter();
		}else{
			onPullDownToRefresh(mFgvPhoto);
		}
	}



	/**
	 * The reply is posted to the handler even when HttpUtils returns null, which is how a failure
	 * reaches the UI.
	 */
	public void getdata(int page){
		showPD("加载中...");
		new Thread(){
			public void run() {
				super.run();
				String url=user.getDomain().getBss_url()+"/rrtzone/interface/getAlbum.action";
				JSONObject obj=new JSONObject();
				try {
					if(TextUtils.isEmpty(otherId)){
						obj.put("userId", user.getUserId());
					}else{
						obj.put("userId", otherId);
					}
					obj.put("scopeType", "person");
					obj.put("pageIndex", page);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				AlbumInfo info=HttpUtils.getPhotoList(ctx, url, obj.toString());

				Message mg=new Message();
				mg.what=0;
				mg.obj=info;
				handler.sendMessage(mg);
			};
		}.start();
	}

}
