/*
 * Lets the user browse recommended school accounts, or search them by keyword, in a list that
 * loads more when pulled up at its end. With an empty keyword, LoadSchoolNoTask posts to the
 * recommendation endpoint and replaces the adapter's list. With a keyword, it posts the keyword
 * and the current page to the search endpoint and appends the results to searchList. The page
 * field is state shared by doSearch, onRefresh and the task: doSearch resets it to 1, each search
 * response advances it, and -1 marks that no pages remain, after which a pull only ends the
 * refresh through DisTask. Tapping a result opens the message list or the detail screen and closes
 * this one.
 */
package com.edu.renrentong.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.edu.renrentong.R;
import com.edu.renrentong.activity.base.BaseActivity;
import com.edu.renrentong.activity.base.UIHelper;
import com.edu.renrentong.adapter.SchoolNoSearchAdapter;
import com.edu.renrentong.api.BaseApi;
import com.edu.renrentong.business.SchoolNoBusiness;
import com.edu.renrentong.config.Constants;
import com.edu.renrentong.entity.SnSchool;
import com.edu.renrentong.util.DialogUtil;
import com.edu.renrentong.util.Init;
import com.edu.renrentong.util.ProcessUtil;
import com.edu.renrentong.util.StringUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.valrivel.common.async.FixedAsyncTask;
import com.valrivel.synhttp.GetInfo;
import com.valrivel.synhttp.GetPostUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SchoolNoSearchActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener<ListView> {

	private TextView tipTextView;
	/**
	 * Read from the "type" extra; stays null when the intent carries no such extra.
	 */
	private String searchType;
	protected ListView msgLV;

	private PullToRefreshListView prtLV = null;

	protected SchoolNoSearchAdapter schoolNoSearchAdapter;
	/**
	 * Holds search results across pages; doSearch clears it, and the adapter is handed this same
	 * list after each search response.
	 */
	private List<SnSchool> searchList = new ArrayList<SnSchool>();
	/**
	 * Next search page to request: reset to 1 by doSearch, incremented after each search response,
	 * and set to -1 once the last page is reached, which onRefresh checks before loading more.
	 */
	private Integer page = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_school_no_search);
		super.showFanhui();

		initSearchbar();
		tipTextView = (TextView) findViewById(R.id.tip);
		TextView titletv = (TextView) findViewById(R.id.title);
		titletv.setText(getResources().getString(R.string.xuexiaohao));
		if (this.getIntent().getExtras() != null
				&& this.getIntent().getExtras().getString("type") != null) {
			searchType = this.getIntent().getExtras().getString("type");
		}

		initRefresh();
		// With an empty search box, this first load fetches recommendations rather than search
		// results.
		EditText mEditSearch = (EditText) findViewById(R.id.editTextSearch);
		// 初始化时请求
		new LoadSchoolNoTask(mEditSearch.getText().toString(), true)
				.execute();

	}

	private void initRefresh() {

		prtLV = (PullToRefreshListView) findViewById(R.id.msg_list);

		// Only pulling up at the end of the list triggers onRefresh, which loads the next search
		// page.
		prtLV.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

		prtLV.setOnRefreshListener(this);
		msgLV = prtLV.getRefreshableView();
		// Mode 2 is TRANSCRIPT_MODE_ALWAYS_SCROLL; the scroll listener below sets 0 (disabled)
		// while a refresh is in progress and 2 otherwise, re-checked on every scroll callback.
		msgLV.setTranscriptMode(2);

		AbsListView.OnScrollListener transcriptModeListener = new AbsListView.OnScrollListener() {
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				if (prtLV.isRefreshing()) {
					msgLV.setTranscriptMode(0);
				} else {
					msgLV.setTranscriptMode(2);
				}

			}

			public void onScrollStateChanged(AbsListView v, int state) {
			}
		};

		ImageLoader imageLoader = ImageLoader
				.getInstance();

		// Both pause flags are false, so image loading is not paused; the wrapper passes scroll
		// events on to transcriptModeListener.
		msgLV.setOnScrollListener(new PauseOnScrollListener(imageLoader, false,
				false, transcriptModeListener));

		msgLV.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}

		});

		msgLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				SnSchool ss = (SnSchool) parent.getItemAtPosition(position);
				// An isAttention value of 1 means the school is already followed and opens its
				// message list; any other value opens the detail page. Both branches pass the
				// SnSchool as "snschool" and finish this activity.
				if (StringUtil.parseInt(ss.getIsAttention()) == 1) {
					// 已关注
					Intent intent = new Intent(SchoolNoSearchActivity.this,
							SchoolNoMessageListActivity.class);
					intent.putExtra("snschool", ss);
					startActivity(intent);
					finish();
				} else {
					// 未关注
					Intent intent = new Intent(SchoolNoSearchActivity.this,
							SchoolNoDetailActivity.class);
					intent.putExtra("snschool", ss);
					startActivity(intent);
					finish();
				}

			}
		});
		schoolNoSearchAdapter = new SchoolNoSearchAdapter(
				SchoolNoSearchActivity.this);

		msgLV.setAdapter(schoolNoSearchAdapter);
	}

	private void initSearchbar() {
		final EditText mEditSearch = (EditText) findViewById(R.id.editTextSearch);

		Button mBtnClrSearch = (Button) findViewById(R.id.btnClrSearch);
		mBtnClrSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Clearing runs an empty-key load, which shows recommendations; unlike doSearch,
				// it leaves searchList and page unchanged.
				tipTextView.setVisibility(View.GONE);
				mEditSearch.setText("");
				new LoadSchoolNoTask(mEditSearch.getText().toString(), true)
						.execute();
			}
		});

		Button mBtnSearch = (Button) findViewById(R.id.btnSearch);
		mBtnSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				doSearch(mEditSearch);
			}
		});

		mEditSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					doSearch(mEditSearch);
				}
				// Returning false leaves the action unconsumed, so the editor's default handling
				// still runs.
				return false;
			}
		});

	}

	/**
	 * Starts a fresh keyword search: it hides the keyboard and tip, clears the results and resets
	 * page to 1 before the task is created, so results begin at page one.
	 */
	private void doSearch(EditText mEditSearch) {
		UIHelper.hideKeyBoard(getContext(), mEditSearch);

		tipTextView.setVisibility(View.GONE);

		searchList.clear();
		page = 1;

		hideKeyBoard(mEditSearch);

		new LoadSchoolNoTask(mEditSearch.getText().toString(), true).execute();
	}

	/**
	 * 显示软键盘
	 * 
	 **/
	public void showKeyBoard(EditText msgET) {
		// 显示软键盘
		try {
			InputMethodManager imm = (InputMethodManager) this
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(msgET, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 隐藏软键盘
	 * 
	 **/
	public void hideKeyBoard(EditText msgET) {
		// Any exception from the input method manager is ignored.
		try {
			InputMethodManager imm = (InputMethodManager) this
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(msgET.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {

		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		EditText mEditSearch = (EditText) findViewById(R.id.editTextSearch);

		// page is -1 only after a search response marked the last page; then no request is made
		// and DisTask just ends the pull animation. With an empty search box, the other branch
		// reloads recommendations instead of a next page.
		if (page != -1) {

			new LoadSchoolNoTask(mEditSearch.getText().toString(), false)
					.execute();
		} else {
			Toast.makeText(this, "已到最后一页", Toast.LENGTH_SHORT).show();
			new DisTask().execute();
		}

	}

	/**
	 * Its background step does nothing and returns null; its only effect is calling
	 * onRefreshComplete from onPostExecute, after the refresh callback has returned.
	 */
	private class DisTask extends FixedAsyncTask<String, Void, GetInfo> {
		public DisTask() {

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected GetInfo doInBackground(String... params) {
			return null;
		}

		@Override
		protected void onPostExecute(GetInfo getInfo) {
			try {

				prtLV.onRefreshComplete();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private class LoadSchoolNoTask extends
			FixedAsyncTask<String, Void, GetInfo> {
		private String key;
		/**
		 * True for loads started on creation, by the clear button or by a new search; only these
		 * scroll a search result back to the top.
		 */
		private boolean isInit;

		public LoadSchoolNoTask(String rkey, boolean isInit) {
			this.key = rkey;
			this.isInit = isInit;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected GetInfo doInBackground(String... params) {
			// Stays null if building or sending the request throws; onPostExecute then fails at
			// getCode, and its catch logs the exception.
			GetInfo reInfo = null;

			try {
				HashMap<String, Object> hashmap = new HashMap<String, Object>();

				String url = "";

				if (StringUtil.getNotNullStr(this.key).equals("")) {
					hashmap.put(
							"userId",
							Init.getInstance()
									.desUserId(
											ProcessUtil.getUser(
													SchoolNoSearchActivity.this)
													.getUserId()));
					url = new BaseApi()
							.getApiUrlForSchoolNo(
									SchoolNoSearchActivity.this,
									R.string.url_schoolno_getRecommendSchoolNo);
					reInfo = GetPostUtil.getInstance().sendPost(
							SchoolNoSearchActivity.this, url, hashmap,
							Constants.NET_TIME_OUT);

				} else {
					hashmap.put(
							"userId",
							Init.getInstance()
									.desUserId(
											ProcessUtil.getUser(
													SchoolNoSearchActivity.this)
													.getUserId()));
					hashmap.put("page", page);
					hashmap.put("key", this.key);

					url = new BaseApi().getApiUrlForSchoolNo(
							SchoolNoSearchActivity.this,
							R.string.url_schoolno_searchSchoolNo);
					reInfo = GetPostUtil.getInstance().sendPost(
							SchoolNoSearchActivity.this, url, hashmap,
							Constants.NET_TIME_OUT);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			return reInfo;
		}

		@Override
		protected void onPostExecute(GetInfo getInfo) {
			try {
				DialogUtil.getInstance().dismissProgressDialog();
				// The dialog and the refresh indicator are ended before the result is checked, so
				// both stop even for an error or a null result.
				prtLV.onRefreshComplete();
				if (getInfo.getCode() == 1) {

					if (StringUtil.getNotNullStr(this.key).equals("")) {
						// 请求推荐学校号

						List<SnSchool> publist = new ArrayList<SnSchool>();

						JSONObject jostate = new JSONObject(getInfo.getInfo());
						JSONArray ja = new JSONArray(jostate.getString("list"));

						// An empty recommendation list hides the list and shows the
						// no-recommendation tip; the adapter is still given the empty list below.
						if (ja.length() <= 0) {
							// 无推荐数据
							tipTextView
									.setText(R.string.school_no_norecommandtip);
							tipTextView.setVisibility(View.VISIBLE);
							prtLV.setVisibility(View.GONE);
							msgLV.setVisibility(View.GONE);

							TextView tuijian_tip = (TextView) findViewById(R.id.tuijian_tip);
							tuijian_tip.setVisibility(View.GONE);
						} else {
							tipTextView.setVisibility(View.GONE);
							TextView tuijian_tip = (TextView) findViewById(R.id.tuijian_tip);
							tuijian_tip.setVisibility(View.VISIBLE);

							prtLV.setVisibility(View.VISIBLE);
							msgLV.setVisibility(View.VISIBLE);

						}
						publist = SchoolNoBusiness.getInstance().jsonToSchoolNo(
								ja);
						schoolNoSearchAdapter.setPublist(publist);
						schoolNoSearchAdapter.notifyDataSetChanged();
						// 刷新数据

						prtLV.onRefreshComplete();

					} else {

						TextView tuijian_tip = (TextView) findViewById(R.id.tuijian_tip);
						tuijian_tip.setVisibility(View.GONE);

						JSONObject jostate = new JSONObject(getInfo.getInfo());

						// optInt yields 0 when isLastPage is absent, which counts as more pages
						// being available.
						int isLastPage = jostate.optInt("isLastPage");

						JSONArray ja = new JSONArray(jostate.getString("list"));
						// An empty first page means no results at all; an empty later page keeps
						// the existing rows and just refreshes the adapter.
						if (page == 1 && ja.length() <= 0) {
							prtLV.setVisibility(View.GONE);
							msgLV.setVisibility(View.GONE);

							tipTextView.setVisibility(View.VISIBLE);
							tipTextView
									.setText(R.string.school_no_searchnoresulttip);
						} else {
							tipTextView.setVisibility(View.GONE);

							prtLV.setVisibility(View.VISIBLE);
							msgLV.setVisibility(View.VISIBLE);
							// 有数据
							List<SnSchool> curList = SchoolNoBusiness
									.getInstance().jsonToSchoolNo(ja);
							if (searchList == null) {
								searchList = curList;
							} else {
								if (page != -1) {
									searchList.addAll(curList);
								}
							}							
							
							schoolNoSearchAdapter.setPublist(searchList);
							schoolNoSearchAdapter.notifyDataSetChanged();

							if (isInit) {
								((ListView) prtLV.getRefreshableView())
										.smoothScrollToPosition(0);
							}
						}

						// Example: page 3 with isLastPage 1 shows a toast and sets page to -1,
						// which blocks further pulls; page 2 with isLastPage 0 becomes 3. On page
						// 1 the flag is not checked, so a single-page result still moves page to
						// 2.
						if (isLastPage == 1&&page!=1) {
							Toast.makeText(SchoolNoSearchActivity.this,
									"已到最后一页", Toast.LENGTH_SHORT).show();
							page = -1;
						} else {
							page = page + 1;
						}

					}

				} else {
					// Any code other than 1 shows the response's info text as a toast.
					Toast.makeText(SchoolNoSearchActivity.this,
							getInfo.getInfo(), Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
