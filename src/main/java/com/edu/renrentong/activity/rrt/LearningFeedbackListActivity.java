/*
 * Shows paged learning feedback for one child or one class, and opens a tapped entry's detail page
 * in a web view. The Children and TeachClass extras decide the role. A child with an id means the
 * parent view, and a class with an id means the teacher request. initView sets the title and
 * adapter, then starts LoadDataTask. Pull-down reloads page 1 and pull-up asks for the next page,
 * each through a new LoadDataTask. The task's result is merged by loadData into totalList, the one
 * list that the adapter and the click handler both read.
 */
package com.edu.renrentong.activity.rrt;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.edu.renrentong.R;
import com.edu.renrentong.activity.base.BaseActivity;
import com.edu.renrentong.adapter.LearningFeedbackAdapter;
import com.edu.renrentong.api.BaseApi;
import com.edu.renrentong.business.web.WebBiz;
import com.edu.renrentong.business.web.WebUrlBuilder;
import com.edu.renrentong.entity.Children;
import com.edu.renrentong.entity.LearningFeedback;
import com.edu.renrentong.entity.TeachClass;
import com.edu.renrentong.util.DialogUtil;
import com.edu.renrentong.util.HttpUtils;
import com.edu.renrentong.util.ProcessUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valrivel.common.async.FixedAsyncTask;

import java.util.ArrayList;
import java.util.List;

/**
 * 学习反馈（孩子/班级）列表
 */
public class LearningFeedbackListActivity extends BaseActivity {

	private PullToRefreshListView lv_list;
	private ListView listView;
	private RelativeLayout nothing;
	private TextView title;
	/**
	 * Every entry shown so far, across pages; loadData keeps it free of entries equal to one
	 * already present.
	 */
	private List<LearningFeedback> totalList = new ArrayList();
	private WebUrlBuilder webBuilder;
	private String baseUrl = "";
	private String webTitle = "";
	/**
	 * Page index sent by the next LoadDataTask; the refresh listeners set it before each run.
	 */
	private int page = 1;
	private Children myChildren;
	private TeachClass myTeachClass;
	private String baseurl;
	private LearningFeedbackAdapter learningFeedbackAdapter;
	/**
	 * True for the child view; passed to the adapter so it can render parent rows.
	 */
	boolean isteacherParent = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_learning_feedback_list);
		baseurl = ProcessUtil.getUser(LearningFeedbackListActivity.this)
				.getDomain().getCms_url();
		loadIntent();
		initView();
	}

	private class LoadDataTask extends
			FixedAsyncTask<Void, Void, List<LearningFeedback>> {

		@Override
		protected void onPreExecute() {
			DialogUtil.getInstance().showProgressDialog(
					LearningFeedbackListActivity.this,
					getResources().getString(R.string.loadingtip));
		}

		@Override
		protected List<LearningFeedback> doInBackground(Void... params) {
			try {
				List<LearningFeedback> list = null;
				// The previous screen passes an empty TeachClass for parents, so a class id here
				// means the teacher request.
				if (myTeachClass.getClassId() != null) {
					// 老师端
					list = loadTeachMore(page);
					return list;
				} else {
					// 家长端
					list = loadChildMore(page);
					return list;
				}
			} catch (Exception e) {
			}
			// Reached only after an exception; null makes onPostExecute show the error toast.
			return null;
		}

		@Override
		protected void onPostExecute(List<LearningFeedback> result) {
			try {
				DialogUtil.getInstance().dismissProgressDialog();
				if (result != null) {
					loadData(result);
				} else {
					Toast.makeText(
							LearningFeedbackListActivity.this,
							getResources().getString(R.string.loadingerrortip),
							Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// In finally, so the pull indicator stops after success, failure or an exception.
				lv_list.onRefreshComplete();
			}
		}
	}

	/**
	 * 加载数据
	 * 
	 * @param list
	 */
	private void loadData(List<LearningFeedback> list) {
		// An empty first page shows the empty view; an empty later page leaves the loaded list
		// unchanged.
		if (list == null || (list.size() == 0 && page == 1)) {
			nothing.setVisibility(View.VISIBLE);
			lv_list.setVisibility(View.GONE);
		} else {
			if (list != null && list.size() > 0) {
				// Drops from the new page any entry equal to one already in totalList; j-- keeps
				// the index on the element that slid into the removed slot.
				for (int i = 0; i < totalList.size(); i++) {
					for (int j = 0; j < list.size(); j++) {
						if (totalList.get(i).equals(list.get(j))) {
							list.remove(j--);
						}
					}
				}
				// A refresh puts new entries on top and keeps the loaded ones: totalList A,B plus
				// page 1 C,A becomes C,A,B.
				if (page == 1) {
					totalList.addAll(0,list);
				} else {
					totalList.addAll(list);
				}
			}
			learningFeedbackAdapter.setList(totalList);
			learningFeedbackAdapter.notifyDataSetChanged();
		}
	}

	private void initView() {
		ImageButton btnLeft = (ImageButton) findViewById(R.id.image_btn_left);
		if (btnLeft != null) {
			btnLeft.setVisibility(View.VISIBLE);
			btnLeft.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					LearningFeedbackListActivity.this.finish();
				}
			});
		}
		title = (TextView) findViewById(R.id.title);

		// 显示名字
		if (myChildren.getChildId() != null) {
			title.setText(myChildren.getChildName() + "的"
					+ getString(R.string.hint_learning_feedback));
			isteacherParent=true;
		} else {
			title.setText(myTeachClass.getClassName() + "的"
					+ getString(R.string.hint_learning_feedback));
			isteacherParent=false;
		}

		nothing = (RelativeLayout) findViewById(R.id.nothing);
		lv_list = (PullToRefreshListView) findViewById(R.id.lv_list);
		// 预留出PullToRefreshListView的背景
		listView = lv_list.getRefreshableView();
		listView.setBackgroundResource(R.drawable.bg_page);
		learningFeedbackAdapter = new LearningFeedbackAdapter(
				this, new ArrayList(),isteacherParent);

		listView.setAdapter(learningFeedbackAdapter);
		initListener();

		new LoadDataTask().execute();
	}

	private void initListener() {
		webBuilder = new WebUrlBuilder();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String url="";
				if(myChildren.getChildId()!=null){
					// 跳入webivew
					baseUrl = baseurl+"/ucenterv1/mobile/getFeedBackDetail.action?&typeCode=2";
					// Click positions are one higher than the list index, so position 1 opens
					// totalList entry 0.
					url=baseUrl+"&feedbackId="
							+ totalList.get(position - 1).getFeedBackId();
					webTitle = getResources().getString(
							R.string.hint_learning_feedback);
					
				}else{

					// 跳入webivew
					baseUrl = baseurl+"/ucenterv1/mobile/getFeedBackDetail.action?&typeCode=3";
					url=baseUrl+"&feedbackId="
							+ totalList.get(position - 1).getFeedBackId();
							webTitle = getResources().getString(
									R.string.hint_learning_feedback);
				}
				if (!TextUtils.isEmpty(url)) {
					WebBiz webBiz = new WebBiz(LearningFeedbackListActivity.this);
					webBiz.openNormalHTML(url, webTitle, 4231);
				}
			}
		});
		// BOTH enables pull-down refresh and pull-up paging through the listener below.
		lv_list.setMode(PullToRefreshBase.Mode.BOTH);
		lv_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// 刷新
				page=1;
				new LoadDataTask().execute();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// 加载更多
				page = totalList.size() / 20 + 1;
				new LoadDataTask().execute();
			}
		});

	}

	private void loadIntent() {
		if (getIntent().getExtras() != null) {
			myChildren = (Children) getIntent().getExtras().getSerializable(
					"Children");
			myTeachClass = (TeachClass) getIntent().getExtras().getSerializable(
					"TeachClass");
		}
	}

	private List<LearningFeedback> loadTeachMore(int page) {
		// paramData carries userId, the class id, queryType 1 and the page index.
		String url = baseurl + "/ucenterv1/interface/learningFeedBackList.action?paramData={userId:"
				+ BaseApi.getUserId()
				+ ",classId:"
				+ myTeachClass.getClassId() + ",queryType:1,pageIndex:" + page + "}";
		String list = HttpUtils
				.getInfoList(LearningFeedbackListActivity.this, url);
		return HttpUtils.getFeedback(list);
	}

	private List<LearningFeedback> loadChildMore(int page) {
		// The child request adds childId and the child's own classId, with queryType 2.
		String url = baseurl + "/ucenterv1/interface/learningFeedBackList.action?paramData={userId:"
				+ BaseApi.getUserId()
				+ ",childId:"
				+ myChildren.getChildId()
				+ ",classId:"
				+ myChildren.getClassId() + ",queryType:2,pageIndex:" + page + "}";
		String list = HttpUtils
				.getInfoList(LearningFeedbackListActivity.this, url);
		return HttpUtils.getFeedback(list);
	}
}
