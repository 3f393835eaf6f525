/*
 * Shows the user's favorites in one ListView that switches between two modes. Local favorites
 * (mOptType 0) are read from FavoritesDao on a background task. Online favorites (mOptType 1) are
 * fetched page by page from FavOnlineApi. loadData swaps the adapter and keeps each mode's list,
 * so switching back reuses it. Only users whose type matches the teacher role see the tabs for
 * switching modes. A click opens an item: local items by parsing their stored message JSON, online
 * items by first fetching a resource description. A long click asks before deleting the item
 * through the DAO or the server.
 */
package com.edu.renrentong.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.edu.renrentong.R;
import com.edu.renrentong.RRTApplication;
import com.edu.renrentong.activity.base.BaseActivity;
import com.edu.renrentong.activity.base.UIHelper;
import com.edu.renrentong.adapter.FavoriteItemAdapter;
import com.edu.renrentong.adapter.FavoriteOnlineItemAdapter;
import com.edu.renrentong.api.app.FavOnlineApi;
import com.edu.renrentong.api.resourse.ResourseApi;
import com.edu.renrentong.database.FavoritesDao;
import com.edu.renrentong.entity.CommonResponseResult;
import com.edu.renrentong.entity.FavoriteOnline;
import com.edu.renrentong.entity.Favorites;
import com.edu.renrentong.entity.Message;
import com.edu.renrentong.entity.ResDescription;
import com.edu.renrentong.entity.VcomResourse;
import com.edu.renrentong.util.Init;
import com.edu.renrentong.util.ProcessUtil;
import com.google.gson.reflect.TypeToken;
import com.valrivel.common.async.FixedAsyncTask;
import com.valrivel.common.utils.GsonUtil;
import com.edu.renrentong.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的收藏
 * 
 */
public class FavoritesActivity extends BaseActivity {

	/**
	 * Page size for online requests. A page shorter than this marks the online list as complete.
	 */
	private static int MAX_PER_PAGE_NUM = 10;

	private Context mContext = null;

	private ListView mFavoriteList = null;
	private FavoriteItemAdapter mAdapter;
	private FavoritesDao mDao;
	private List<Favorites> mData;
	
	private List<Favorites> localData;
	
	private FavoriteOnlineItemAdapter mOnlineAdapter;
	/**
	 * Holds every online page loaded so far. onlineData is later set to this same list.
	 */
	private List<FavoriteOnline> curData = new ArrayList<>();
	private List<FavoriteOnline> onlineData;
	/**
	 * Every listener reads this to choose which adapter and list it works on.
	 */
	private int mOptType = 0;  //默认选择为本地收藏，为1为网络收藏
	/**
	 * Next page to request, starting at 1. It advances only after a non-empty page arrives.
	 */
	private int mLoadPage = 1;//当前页
	private boolean mLoadFinished = false;
	
	private TextView mNullHint;
	/**
	 * A reused holder for opening an online item. Its Detail is replaced on each click.
	 */
	private Message curNotice = new Message();
	private ProgressDialog mLoadDialog = null;
	private AlertDialog mDelAlertDialog = null;
	/**
	 * 初始化
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_favorite_manager);

		mContext = this;

		initView();
		
		// The screen starts in local mode, matching the local tab being selected first.
		loadData(0);
	}

	/**
	 * 初始化列表
	 */
	private void initView() {

		((TextView) findViewById(R.id.title)).setVisibility(View.GONE);
		ImageButton returnButton = (ImageButton) findViewById(R.id.image_btn_left);
		if (returnButton != null) {
			returnButton.setVisibility(View.VISIBLE);
			returnButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					FavoritesActivity.this.finish();
				}
			});
		}
		// The tab bar is shown only for teachers. Other users stay in local mode.
		if(Init.getInstance().getRoleTeacher().equals(ProcessUtil.getUser(mContext).getType())){  // 老师可以查看本地和网络收藏
			final LinearLayout optionsLayout = (LinearLayout) findViewById(R.id.ll_favorites_options);
			optionsLayout.setVisibility(View.VISIBLE);
			final TextView localFavTV = (TextView) findViewById(R.id.tv_local_fav);
			final TextView onlineFavTV = (TextView) findViewById(R.id.tv_online_fav);
			localFavTV.setSelected(true);  //默认显示本地收藏
			localFavTV.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// A click on the tab that is already selected is ignored, so the list is not
					// reloaded.
					if(!localFavTV.isSelected()){
						localFavTV.setSelected(true);
						onlineFavTV.setSelected(false);
						loadData(0);
					}
				}
			});
			onlineFavTV.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if(!onlineFavTV.isSelected()){
						onlineFavTV.setSelected(true);
						localFavTV.setSelected(false);
						loadData(1);
					}
				}
			});
		}
		((TextView) findViewById(R.id.title)).setText(R.string.my_collection);
		((TextView) findViewById(R.id.title)).setVisibility(View.VISIBLE);
		
		mFavoriteList = (ListView) findViewById(R.id.list_view);
		mFavoriteList.setOnItemClickListener(onItemClickListener);
		mFavoriteList.setOnItemLongClickListener(onItemLongClickListener);
		mNullHint = (TextView) findViewById(R.id.nothing);
	}
	
	
	
	private void loadData(int type){
		LogUtil.i("load data type: " + type);
		mOptType  = type;
		// Hides the empty hint before loading; the load callbacks show it again if nothing
		// arrives.
		onNothingHintAction(false);
		if(type == 0){
			if(mAdapter == null){
				mAdapter = new FavoriteItemAdapter(mContext);
			}
			if (mDao == null) {  //初始化收藏数据
				mDao = new FavoritesDao(mContext);
			}
			mFavoriteList.setAdapter(mAdapter);
			// After the first load, localData keeps the local list. An empty cached list is loaded
			// again from the DAO.
			if(localData == null || localData.isEmpty()){
				new LoadFileListFixedAsyncTask(mContext, type).execute();
			}else {
				mAdapter.setData(localData);
			}
		}else if(type == 1){
			if(mOnlineAdapter == null){
				mOnlineAdapter = new FavoriteOnlineItemAdapter(mContext);
			}
			mFavoriteList.setAdapter(mOnlineAdapter);
			// This listener is never removed, so it stays after switching back to local, where it
			// does nothing. A scroll stop asks for the next page only at the end of the online list.
			mFavoriteList.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					LogUtil.i("scrollState="+scrollState);
					if (scrollState == SCROLL_STATE_IDLE && mOptType == 1
							&& view.getLastVisiblePosition() >= view.getCount() - 1) {
						loadOnlineFavList();
					}
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
									 int visibleItemCount, int totalItemCount) {
				}
			});
			// With no cached online data, paging restarts at page 1 and completion is cleared
			// before fetching.
			if(onlineData == null || onlineData.isEmpty()){
				mLoadFinished = false;
				mLoadPage = 1; //重新开始数据加载
				loadOnlineFavList();
			}else {
				mOnlineAdapter.setData(onlineData);
			}
		}
	}
	
	/*
	 * 加载本地数据的异步线程
	 */
	protected class LoadFileListFixedAsyncTask extends FixedAsyncTask<String, Void, List<Object>> {

		private Context context;
		private int mType;
		public  LoadFileListFixedAsyncTask(Context ctx, int type){
			context = ctx;
			mType = type;
		}

		@Override
		protected void onPreExecute() {
			// Stored in mLoadDialog so onPostExecute can close it. loadOnlineFavList also checks
			// this field.
			mLoadDialog  = showPD("缓冲提示","正在加载数据，请稍后...");
		}

		@Override
		protected List<Object> doInBackground(String... params) {
			if(mType == 0){
				// Runs off the UI thread. The result is stored in the mData field and read in
				// onPostExecute, rather than returned.
				mData = mDao.queryAllFavorites(); 
			}else if(mType == 1){
				List<FavoriteOnline> datalist = new ArrayList<>();
				for(int i=0;i<10;i++){
					FavoriteOnline item = new FavoriteOnline();
					item.setResTitle("测试标题");
					item.setResForm("ppt");
					datalist.add(item);
				}
				curData = datalist;
			}
			return null;
		}

		@Override
		protected void onPostExecute(List<Object> list) {
			// localData becomes the same list object as mData, so removing items from mData also
			// changes the cache.
			localData = mData;
			if(mType == 0){
				mAdapter.setData(mData);
				if(mAdapter.getCount() == 0){
					onNothingHintAction(true);
				}
			}else if(mType == 1){
				mOnlineAdapter.setData(curData);
				if(mOnlineAdapter.getCount() == 0){
					onNothingHintAction(true);
				}
			}
			if(mLoadDialog != null){
				mLoadDialog.dismiss();
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	private void onNothingHintAction(boolean show) {
		if (show) {
			mNullHint.setVisibility(View.VISIBLE);
		} else {
			mNullHint.setVisibility(View.INVISIBLE);
		}
	}
	/**
	 * 长按监听
	 */
	protected AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Returning true consumes the long press, so the item click does not also fire.
			if(mOptType == 0){
				final Favorites item = (Favorites) mAdapter.getItem(position);
				mDelAlertDialog = new AlertDialog.Builder(FavoritesActivity.this)
						.setTitle("是否删除该条收藏？")
						.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int whichButton) {
								try {
									mDao.delete(item);
									// The row is deleted from the database and the item is removed
									// from mData before the adapter is notified.
									mData.remove(item);
									mAdapter.notifyDataSetChanged();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}).setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int whichButton) {
							}
						}).create();//最后调用
				mDelAlertDialog.show();
			}else if(mOptType == 1){
				final FavoriteOnline item = (FavoriteOnline) mOnlineAdapter.getItem(position);
				mDelAlertDialog = new AlertDialog.Builder(FavoritesActivity.this)
						.setTitle("是否删除该条收藏？")
						.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int whichButton) {
								try {
									// The online item is removed from the list only in the
									// server's success callback.
									delOnlineFavById(item.getId(), item);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}).setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int whichButton) {
							}
						}).create();//最后调用
				mDelAlertDialog.show();
			}
			return true;
		}
		
	};

	/**
	 * 点击监听
	 */
	protected AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, final View view, int position,
				long id) {
			// Closes a delete dialog that is still open before opening the item.
			if (mDelAlertDialog != null && mDelAlertDialog.isShowing()) { //已弹出长按对话框，先关闭
				mDelAlertDialog.dismiss();
				mDelAlertDialog = null;
			}
			if(mOptType == 0){
				final Favorites itemData = (Favorites) mAdapter.getItem(position);
				// Only appType 1 opens anything; local favorites of other types ignore the click.
				switch (itemData.getAppType()) {
					case 1:
						showweb(itemData);
						break;
				}
			}else if(mOptType == 1){
				// Closed by dismissPD once the resource description arrives.
				mLoadDialog  = showPD(R.string.waiting);
				// 正确的返回数据
				Response.Listener<ResDescription> resListener = new Response.Listener<ResDescription>() {

					@Override
					public void onResponse(ResDescription response) {
						dismissPD();
						if(response != null && response.hasContent()){
							// The first resource's path becomes the URL used to open the favorite.
							VcomResourse vcomResourse = (VcomResourse) response.res_list.get(0); //默认第一条
							//赋值相应的信息,打开网络收藏使用
							Message.Detail detail = curNotice.getDetail();
							//设置资源Url
							detail.setContent_url(vcomResourse.path);
							//资源信息保存，如果该资源已经操作过，下次检索可以直接使用
							saveResourse(response);
							curNotice.setDetail(detail);
							showDetail(curNotice);
						}else {
							showAlertDialog(R.string.tip, getString(R.string.load_res_faiulre_tip), null);
						}

					}
				};
				FavoriteOnline itemData = (FavoriteOnline) mOnlineAdapter.getItem(position);
				if(itemData != null){
					// Starts a new Detail carrying the item's format. showDetail later uses that
					// format to choose how to open it.
					curNotice.setDetail(new Message.Detail());
					curNotice.getDetail().setFormat(itemData.getResForm());
					ResourseApi.readFavResourse(getContext(), itemData.getResId(),
							resListener, getDefaultErrorListener());
				}
			}
		}
	};

	protected void showweb(Favorites data) {
		try{
			TypeToken<Message> typeToken = new TypeToken<Message>(){};
			// Turns the message JSON stored with the favorite back into a Message. If parsing
			// fails, the error is printed and nothing opens.
			Message msg = GsonUtil.fromJson(data.message_json,
					typeToken);
			// 跳到web显示通知
			UIHelper.showWeb(getContext(), msg);
		}catch(Exception dataParseError){
			dataParseError.printStackTrace();

		}
	}

	/**在线的收藏操作 **/
	//获取当前用户的收藏列表
	private void loadOnlineFavList(){
		// A visible loading dialog means a request is still running, so this returns without
		// asking for the same page twice.
		if(!mLoadFinished){
			if(mLoadDialog != null && mLoadDialog.isShowing()){
				LogUtil.v("loading data now...");
				return;
			}
			mLoadDialog = showPD("缓冲提示", "正在加载数据，请稍后...");
			String usercode = ProcessUtil.getUser(mContext).getRegisterName();
			LogUtil.i("load data page: " + mLoadPage);
			// Requests page mLoadPage of MAX_PER_PAGE_NUM items for the current user's register
			// name.
			FavOnlineApi.getOnlineFavorites(mContext, usercode, 1, mLoadPage, MAX_PER_PAGE_NUM, 1, onlineFavFetchOkListener, getDefaultErrorListener());
		}else {
			if(mLoadDialog != null && mLoadDialog.isShowing()){
				mLoadDialog.dismiss();
				mLoadDialog = null;
			}
			LogUtil.i("online favorite no more2!");
		}
	}
	//收藏列表返回成功回调，可进行下一页的刷新
	private Response.Listener<List<FavoriteOnline>> onlineFavFetchOkListener = new Response.Listener<List<FavoriteOnline>>() {
		@Override
		public void onResponse(List<FavoriteOnline> response) {
			if(mLoadDialog != null){
				mLoadDialog.dismiss();
			}
			// onlineData becomes the same list as curData, so loadData's cache is the accumulated
			// list.
			onlineData = curData;
			// An empty page leaves mLoadPage and mLoadFinished unchanged, so the next scroll to
			// the end asks for the same page again.
			if(null == response || response.size() == 0){  //当前列表为空，则现实没有了文件或本地收藏
				if(mOnlineAdapter.getCount() == 0){ //判断可能原因是网络不稳定，上次没有加载，本次就不可能处于为空状态
					onNothingHintAction(true);
				}
			}else {
				// For example, page 1 returns 10 items and mLoadPage becomes 2. Page 2 then
				// returns 4, so mLoadFinished is set and mLoadPage becomes 3. After that,
				// loadOnlineFavList only closes the dialog and logs.
				if(response.size()< MAX_PER_PAGE_NUM){
					mLoadFinished = true;
				}
				// Page 1 follows a reset in loadData, so any earlier items are dropped before the
				// new ones are added.
				if(mLoadPage == 1){
					curData.clear();
				}
				curData.addAll(response);
				mOnlineAdapter.setData(curData);
				if(mOnlineAdapter.getCount() == 0){  //判断可能原因是网络不稳定，上次没有加载，本次就不可能处于为空状态
					onNothingHintAction(true);
				}
				mLoadPage ++ ;
			}

		}
	};
	//删除远程收藏
	private void delOnlineFavById(String id, final FavoriteOnline item) {
		// 正确的返回数据
		Response.Listener<CommonResponseResult> resListener = new Response.Listener<CommonResponseResult>() {

			@Override
			public void onResponse(CommonResponseResult response) {
				if (null != response) {
					LogUtil.i("fav del result: " + response.getMsg());
					// Success is the string "1". Only then is the item removed, and the empty hint
					// shown if it was the last one. The server message is shown as a toast either
					// way.
					if(response.getSuccess().equals("1")){  //成功删除从本地删除并更新列表
						curData.remove(item);
						mOnlineAdapter.notifyDataSetChanged();
						if(curData.size() == 0){
							onNothingHintAction(true);
						}
					}
					showToast(response.getMsg());
				}

			}
		};
		FavOnlineApi.delOnlineFavorite(mContext, id, resListener, getDefaultErrorListener());
	}


	//资源显示
	private void showDetail(Message notice) {
		try {
			String type = notice.getDetail().getFormat();
			// The choice depends on format. Office and media files open the content URL, pictures
			// and GIFs open the GIF viewer without a URL, web opens the notice itself, and
			// anything else shows a toast.
			if (UIHelper.isOffice(type) || UIHelper.isMedia(type)) {
				// doc /ppt/视频等用UIHelper去打开
				UIHelper.openNetFile(FavoritesActivity.this,
						notice.getDetail().getContent_url());
			} else if (UIHelper.isPicture(type) || UIHelper.isGif(type)) {
				// 图片gif都调出
				UIHelper.showGifs(FavoritesActivity.this);
			} else if (UIHelper.isWeb(type)) {
				UIHelper.showWeb(FavoritesActivity.this, notice);
			} else {
				showToast("暂不支持的格式");
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.e(e);
		}
	}

	//将资源信息保存到全局数据中
	private void saveResourse(ResDescription resDescription) {
		// Stored under "resourses" in the application's global data, where other screens can read
		// it.
		RRTApplication app = (RRTApplication)
				getApplicationContext();
		app.getGlobData().put("resourses",
				resDescription);

	}
}
