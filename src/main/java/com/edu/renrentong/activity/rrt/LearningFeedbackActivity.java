/*
 * Shows the signed-in user's children or taught classes as a list, and opens the feedback list for
 * the tapped row. The identity extra, compared with two string resources, picks the role. onCreate
 * reads the CMS base URL and that extra. initView then builds the matching adapter and starts
 * LoadDataTask. The task fetches on a worker thread into the shared data holder and hands it to
 * loadData on the UI thread. The click listener reads that same holder, so rows map to entities
 * only after the task has filled it.
 */
package com.edu.renrentong.activity.rrt;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.edu.renrentong.R;
import com.edu.renrentong.activity.base.BaseActivity;
import com.edu.renrentong.adapter.ChildrenAdapter;
import com.edu.renrentong.adapter.TeachClassAdapter;
import com.edu.renrentong.api.BaseApi;
import com.edu.renrentong.business.web.WebUrlBuilder;
import com.edu.renrentong.entity.Children;
import com.edu.renrentong.entity.TeachClass;
import com.edu.renrentong.util.DialogUtil;
import com.edu.renrentong.util.HttpUtils;
import com.edu.renrentong.util.ProcessUtil;
import com.valrivel.common.adapter.BaseListAdapter;
import com.valrivel.common.async.FixedAsyncTask;

import java.util.ArrayList;
import java.util.List;

/**
 * 学习反馈
 */
public class LearningFeedbackActivity extends BaseActivity {

	private ListView lv_list;
	private TextView title;
	private TextView nothing;
	private WebUrlBuilder webBuilder;
	private String baseUrl = "";
	private String webTitle = "";
	private String identity = "";
	private String baseurl;

	/**
	 * Holds either a ChildrenAdapter or a TeachClassAdapter, chosen in initView, so loadData can
	 * call setList on whichever one the role needs.
	 */
	private BaseListAdapter childrenAdapter;// 孩子-班级适配器

	/**
	 * Filled by LoadDataTask on its worker thread and read later by the item click listener; only
	 * the current role's list is set, and the other stays null.
	 */
	private ChildrenAndClass data = new ChildrenAndClass();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_learning_feedback);
		// Base for every request URL built in this activity.
		baseurl = ProcessUtil.getUser(LearningFeedbackActivity.this)
				.getDomain().getCms_url();
		// loadIntent must run before initView, which branches on identity and shows it as the
		// title.
		loadIntent();
		initView();
	}

	private class LoadDataTask extends
			FixedAsyncTask<Void, Void, ChildrenAndClass> {

		@Override
		protected void onPreExecute() {
			DialogUtil.getInstance().showProgressDialog(
					LearningFeedbackActivity.this,
					getResources().getString(R.string.loadingtip));
		}

		@Override
		protected ChildrenAndClass doInBackground(Void... params) {
			try {
				if (identity
						.equalsIgnoreCase(getString(R.string.hint_learning_feedback))) {
					// 家长端
					// 获取列表有几个孩子
					String url = baseurl
							+ "/ucenterv1/interface/childList.action?paramData={\"userId\":"
							+ BaseApi.getUserId() + "}";
					// The raw response text is parsed into the child list that the parent adapter
					// shows.
					String childlist = HttpUtils.getInfoList(
							LearningFeedbackActivity.this, url);
					data.c_list = HttpUtils.getChildInfo(childlist);
				} else if (identity
						.equalsIgnoreCase(getString(R.string.hint_teacher_learning_feedback))) {
					// 教师端：按教师id获取班级列表
					String url = baseurl
							+ "/ucenterv1/interface/getClassListByTeacherId.action?paramData={userId:"
							+ BaseApi.getUserId() + "}";
					String childlist = HttpUtils.getInfoList(
							LearningFeedbackActivity.this, url);
					// A blank response skips parsing and leaves t_list null, which loadData treats
					// as an empty list.
					if (!TextUtils.isEmpty(childlist)) {
						data.t_list = HttpUtils.getTeachInfo(childlist);
					}
				}
				return data;

			} catch (Exception e) {
				// Any failure yields null, so onPostExecute shows the error toast instead of
				// touching the list.
				return null;
			}
		}

		@Override
		protected void onPostExecute(ChildrenAndClass result) {
			try {
				DialogUtil.getInstance().dismissProgressDialog();
				if (result != null) {
					loadData(result);
				} else {
					Toast.makeText(
							LearningFeedbackActivity.this,
							getResources().getString(R.string.loadingerrortip),
							Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {

				e.printStackTrace();
			}

		}
	}

	private void loadData(ChildrenAndClass data) {

		// The empty view replaces the list only when both lists are null or empty, for example
		// when a teacher's response was blank.
		if ((data.c_list == null || data.c_list.size() == 0)
				&& (data.t_list == null || data.t_list.size() == 0)) {
			nothing.setVisibility(View.VISIBLE);
			lv_list.setVisibility(View.GONE);
		} else {
			if (identity
					.equalsIgnoreCase(getString(R.string.hint_learning_feedback))) {

				childrenAdapter.setList(data.c_list);
			} else if (identity
					.equalsIgnoreCase(getString(R.string.hint_teacher_learning_feedback))) {

				childrenAdapter.setList(data.t_list);
			}
			childrenAdapter.notifyDataSetChanged();
		}
	}

	private void initView() {
		ImageButton btnLeft = (ImageButton) findViewById(R.id.image_btn_left);
		if (btnLeft != null) {
			btnLeft.setVisibility(View.VISIBLE);
			btnLeft.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					LearningFeedbackActivity.this.finish();
				}
			});
		}
		title = (TextView) findViewById(R.id.title);

		title.setText(identity);
		nothing = (TextView) findViewById(R.id.nothing);
		lv_list = (ListView) findViewById(R.id.lv_list);
		// 区分老师和家长
		if (identity
				.equalsIgnoreCase(getString(R.string.hint_learning_feedback))) {
			childrenAdapter = new ChildrenAdapter(this, new ArrayList());
		} else if (identity
				.equalsIgnoreCase(getString(R.string.hint_teacher_learning_feedback))) {

			childrenAdapter = new TeachClassAdapter(this, new ArrayList());
		}

		lv_list.setAdapter(childrenAdapter);

		initListener();

		new LoadDataTask().execute();
	}

	private void initListener() {

		lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(LearningFeedbackActivity.this,
						LearningFeedbackListActivity.class);
				// The role that was not loaded gets an empty entity, so
				// LearningFeedbackListActivity tells the roles apart by which id is null.
				intent.putExtra("Children", data.c_list == null ? new Children()
						: data.c_list.get(position));
				intent.putExtra("TeachClass",
						data.t_list == null ? new TeachClass() : data.t_list
								.get(position));
				startActivity(intent);

			}
		});
	}

	private void loadIntent() {
		if (getIntent().getExtras() != null) {
			// Without extras, identity stays empty and matches neither role string.
			identity = (String) getIntent().getExtras().getSerializable(
					"identity");
		}
	}

	/**
	 * Result holder shared between the task, loadData and the click listener.
	 */
	private class ChildrenAndClass {
		public List<Children> c_list;
		public List<TeachClass> t_list;
	}
}
