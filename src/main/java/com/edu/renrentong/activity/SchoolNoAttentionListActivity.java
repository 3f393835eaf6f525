/*
 * Lists the school accounts that the current user follows. On every resume and every
 * pull-to-refresh it posts the user id to the server. A code of 1 shows the returned list and
 * replaces all SnSchool rows with it; any other result reloads the list from the local table. A
 * "haveSchoolNoMessage" broadcast received between onStart and onStop, or a confirmed long-press
 * delete, also reloads from the local table. Tapping an item opens the message list for a followed
 * school and the detail screen otherwise.
 */
package com.edu.renrentong.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.edu.renrentong.R;
import com.edu.renrentong.activity.base.BaseActivity;
import com.edu.renrentong.adapter.SchoolNoListAdapter;
import com.edu.renrentong.api.BaseApi;
import com.edu.renrentong.business.SchoolNoBusiness;
import com.edu.renrentong.config.Constants;
import com.edu.renrentong.database.DBO;
import com.edu.renrentong.database.SchoolNoMessageDao;
import com.edu.renrentong.entity.SnSchool;
import com.edu.renrentong.util.DialogUtil;
import com.edu.renrentong.util.Init;
import com.edu.renrentong.util.LogUtil;
import com.edu.renrentong.util.ProcessUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.j256.ormlite.stmt.QueryBuilder;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.valrivel.common.async.FixedAsyncTask;
import com.edu.renrentong.util.StringUtil;
import com.valrivel.synhttp.GetInfo;
import com.valrivel.synhttp.GetPostUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * @class_name SchoolNoAttentionListActivity
 */
public class SchoolNoAttentionListActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener<ListView> {
	ListView msgLV;
	PullToRefreshListView prtLV;
	private SchoolNoListAdapter adapter;
	/**
	 * Set as the list's empty view after each load, so the tip shows when the adapter has no
	 * items.
	 */
	private TextView emptyView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Any failure while building the screen is only printed; the activity stays open.
		try {
			setContentView(R.layout.act_schoolnolist);
			super.showFanhui();
			TextView title = (TextView) findViewById(R.id.title);
			title.setText(getResources().getString(R.string.xuexiaohao));
			((ImageButton) findViewById(R.id.image_btn_right)).setVisibility(View.VISIBLE);
			((ImageButton) findViewById(R.id.image_btn_right)).setImageResource(R.drawable.ico_action);
			((ImageButton) findViewById(R.id.image_btn_right)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					LogUtil.i("group chat...");
					Bundle bundle=new Bundle();
					bundle.putString("title", "发消息");
					// The header button opens SchoolNoSearchActivity with a title and a
					// message_type of "9".
					bundle.putString("message_type", Integer.toString(9));
					Intent intentGroupMsg = new Intent(SchoolNoAttentionListActivity.this, SchoolNoSearchActivity.class);
					intentGroupMsg.putExtras(bundle);
					startActivity(intentGroupMsg);
				}
			});
			emptyView = (TextView) findViewById(R.id.tip);
			emptyView.setText(R.string.school_no_noattentiontip);
			initRefresh();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, including the first, so the list is fetched again each time the
		// screen comes back into view.
		new LoadAttentionSchoolNoForNet().execute();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// 注册数据变化广播
		try {
			// Registered in onStart and removed in onStop, so broadcasts sent while the screen is
			// stopped are not received.
			registerReceiver(mDataChangedReceiver, new IntentFilter("com.edu.renrentong.activity.CHATLIST"));
		} catch (Exception e2) {
			e2.printStackTrace();
		}

	}

	@Override
	protected void onStop() {
		super.onStop();
		// 注销数据变化广播
		try {
			unregisterReceiver(mDataChangedReceiver);
		} catch (Exception e2) {
			e2.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void initRefresh() {
		prtLV = (PullToRefreshListView) findViewById(R.id.msg_list);
		// 设置下拉刷新
		prtLV.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		prtLV.setOnRefreshListener(this);
		msgLV = prtLV.getRefreshableView();
		ImageLoader imageLoader = ImageLoader.getInstance();
		// Both flags are false, so image loading is paused neither while scrolling nor while
		// flinging.
		msgLV.setOnScrollListener(new PauseOnScrollListener(imageLoader, false, false, null));
		msgLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				SnSchool ss = (SnSchool) parent.getItemAtPosition(position);
				// Only a parsed value of 1 counts as followed. For example, "1" opens
				// SchoolNoMessageListActivity and "0" opens SchoolNoDetailActivity.
				if (StringUtil.parseInt(ss.getIsAttention()) == 1) {
					Intent intent = new Intent(SchoolNoAttentionListActivity.this, SchoolNoMessageListActivity.class);
					intent.putExtra("snschool", ss);
					startActivity(intent);
				} else {
					Intent intent = new Intent(SchoolNoAttentionListActivity.this, SchoolNoDetailActivity.class);
					intent.putExtra("snschool", ss);
					startActivity(intent);
				}
			}
		});

		msgLV.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				final SnSchool ss = (SnSchool) parent.getItemAtPosition(position);
				new AlertDialog.Builder(SchoolNoAttentionListActivity.this).setTitle("是否删除该记录？")
						.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								// Deletes the stored messages for this school id, then reloads the
								// list from the local table.
								new SchoolNoMessageDao().deleteMsgBySchoolId(SchoolNoAttentionListActivity.this,
										ss.getSchoolId());
							new LoadAttentionSchoolFromDB().execute();
							}
						}).setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
							}
						}).create().show();
				// Returning true consumes the long press, so no item click follows it.
				return true;
			}
		});
		
		adapter = new SchoolNoListAdapter(this);
		msgLV.setAdapter(adapter);

	}

	private void loadListToListView(List<SnSchool> newsList) {
		// newsList can be null when the local query failed; it is handed to the adapter as it is.
		adapter.setListdate(newsList);
		adapter.notifyDataSetChanged();
		prtLV.setEmptyView(emptyView);
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		new LoadAttentionSchoolNoForNet().execute();
	}

	protected class LoadAttentionSchoolFromDB extends FixedAsyncTask<String, Void, List<SnSchool>> {

		public LoadAttentionSchoolFromDB() {
			super();
		}

		@Override
		protected List<SnSchool> doInBackground(String... params) {
			// Reads every SnSchool row without filters; any error returns null.
			List<SnSchool> list = null;
			try {
				QueryBuilder<?, ?> bueryBuilder = DBO.getInstance(SchoolNoAttentionListActivity.this)
						.getQueryBuilder(SnSchool.class);
				list = DBO.getInstance(SchoolNoAttentionListActivity.this).queryList(SnSchool.class, bueryBuilder);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return list;
		}

		@Override
		protected void onPostExecute(List<SnSchool> newsList) {
			loadListToListView(newsList);
		}
	}

	/**
	 * 从网络加载已关注的学校号信息
	 */
	private class LoadAttentionSchoolNoForNet extends FixedAsyncTask<String, Void, GetInfo> {
		@SuppressWarnings("unused")
		public LoadAttentionSchoolNoForNet() {
			super();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected GetInfo doInBackground(String... params) {

			// The user id goes through Init.desUserId before it is posted. Any exception,
			// including a missing user, returns null, which onPostExecute treats as a failure.
			GetInfo reInfo = null;
			try {
				HashMap<String, Object> hashmap = new HashMap<String, Object>();
				hashmap.put("userId", Init.getInstance()
						.desUserId(ProcessUtil.getUser(SchoolNoAttentionListActivity.this).getUserId()));
				BaseApi api=new BaseApi();
				String url = api.getApiUrlForSchoolNo(
						SchoolNoAttentionListActivity.this, R.string.url_schoolno_getAllAttentionSchoolNo);
				reInfo = GetPostUtil.getInstance().sendPost(SchoolNoAttentionListActivity.this, url, hashmap,
						Constants.NET_TIME_OUT);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return reInfo;
		}

		// 执行后的操作
		@Override
		protected void onPostExecute(GetInfo getInfo) {
			try {
				// Both the progress dialog and the refresh spinner are closed before the result is
				// checked, so they close on success and on failure alike.
				DialogUtil.getInstance().dismissProgressDialog();
				prtLV.onRefreshComplete();
				if (getInfo != null && getInfo.getCode() == 1) {
					List<SnSchool> attentionList = new ArrayList<SnSchool>();
					// On code 1 the info field is parsed as a JSON array of schools.
					JSONArray ja = new JSONArray(getInfo.getInfo());
					attentionList = SchoolNoBusiness.getInstance().jsonToSchoolNo(ja);
					// The list is shown first. The table is then cleared and refilled so that it
					// matches the server's list exactly.
					loadListToListView(attentionList);
					// 清空所有已关注学校公众号
					DBO.getInstance(SchoolNoAttentionListActivity.this).sqlExecSQL("delete from snschool");
					// 存入数据库
					DBO.getInstance(SchoolNoAttentionListActivity.this).insert(SnSchool.class, attentionList);
				} else {// 失败则从本地查询已关注学校公众号
					new LoadAttentionSchoolFromDB().execute();
				}
			} catch (Exception e) {
				// A JSON or database error after a response is only printed, and the list stays as
				// it was last shown.
				e.printStackTrace();
			}
		}
	}
	/**
	 * 监听学校号消息变化的广播
	 */
	private BroadcastReceiver mDataChangedReceiver = new BroadcastReceiver() {
		// Reloads from the local table only when the extras carry state "haveSchoolNoMessage";
		// other broadcasts on this action are ignored.
		public void onReceive(Context context, Intent intent) {

			if (intent.getExtras() != null) {
				String state = intent.getExtras().getString("state");
				if(state!=null&&state.equals("haveSchoolNoMessage")){
					new LoadAttentionSchoolFromDB().execute();
				}
			}

		}

	};
}
