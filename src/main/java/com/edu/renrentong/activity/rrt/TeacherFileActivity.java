/*
 * Fetches the classes a teacher teaches and opens a web page when one is tapped. It reuses the
 * student file layout and its view ids, changing only the title. initView wires the back button,
 * empty-state text, adapter and row listener, then starts LoadDataTask. The task shows a progress
 * dialog, calls UserProApi.getTeachClassList off the main thread, and then fills the list or shows
 * an error toast.
 */
package com.edu.renrentong.activity.rrt;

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
import com.edu.renrentong.adapter.TeachClassAdapter;
import com.edu.renrentong.api.rrt.UserProApi;
import com.edu.renrentong.business.web.WebBiz;
import com.edu.renrentong.business.web.WebUrlBuilder;
import com.edu.renrentong.entity.TeachClass;
import com.edu.renrentong.util.DialogUtil;
import com.valrivel.common.async.FixedAsyncTask;

import java.util.ArrayList;
import java.util.List;

public class TeacherFileActivity extends BaseActivity {
	
	private ListView lv_children_list;
	/**
	 * Backing list handed to the adapter; rows from loadData are appended here.
	 */
	private ArrayList<TeachClass> childrenList = new ArrayList<TeachClass>();
	private TeachClassAdapter teachClassAdapter;

	private TextView title;
	private WebUrlBuilder webBuilder;

	private TextView nothing;

	private String baseUrl = "";
	private String webTitle = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_student_file);
		initView();
		loadIntent();
	}
	
	private void loadData(List<TeachClass> list) {
		// An empty result swaps the list for the nothing text. Null is filtered out earlier by
		// onPostExecute.
		if(list == null || list.size() == 0){
			nothing.setVisibility(View.VISIBLE);
			lv_children_list.setVisibility(View.GONE);
			
		}else{
			childrenList.addAll(list);
			teachClassAdapter.setList(list);
			teachClassAdapter.notifyDataSetChanged();
		}
	}
	private void initView() {
		ImageButton returnButton = (ImageButton) findViewById(R.id.image_btn_left);
		if (returnButton != null) {
			returnButton.setVisibility(View.VISIBLE);
			returnButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					TeacherFileActivity.this.finish();
				}
			});
		}
		title = (TextView) findViewById(R.id.title);
		title.setText(R.string.hint_teacher_file);
		
		nothing = (TextView) findViewById(R.id.nothing);
		
		lv_children_list = (ListView) findViewById(R.id.lv_children_list);
		teachClassAdapter = new TeachClassAdapter(this, childrenList);
		lv_children_list.setAdapter(teachClassAdapter);

		initListener();

		// Runs after the adapter is set, since the result is delivered into it on the main thread.
		new LoadDataTask().execute();
	}
	
	private void initListener() {
		webBuilder = new WebUrlBuilder();
		lv_children_list.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// Neither the position nor the row data is used here, so every row opens the same
				// page built from code 4228.
				baseUrl = webBuilder.createWebUri(TeacherFileActivity.this, 4228);
				
				webTitle = getResources().getString(R.string.hint_teacher_file);

				if (!TextUtils.isEmpty(baseUrl)) {
						new WebBiz(TeacherFileActivity.this).openNormalHTML(baseUrl,
								webTitle, 4228);
				}
			}
			
		});
	}

	private void loadIntent() {
		if (getIntent().getExtras() != null) {
		}
	}
	
	private class LoadDataTask extends FixedAsyncTask<Void, Void, List<TeachClass>> {

		@Override
		protected void onPreExecute() {
			// 显示ProgressDialog
			DialogUtil.getInstance().showProgressDialog(TeacherFileActivity.this,
					getResources().getString(R.string.loadingtip));
		}

		@Override
		protected List<TeachClass> doInBackground(Void... params) {
			// A thrown fetch error is swallowed and leaves null, which onPostExecute turns into
			// the loadingerrortip toast.
			List<TeachClass> list = null;
			try {
				list = UserProApi.getTeachClassList(TeacherFileActivity.this);
			} catch (Exception ex) {
			}
			return list;
		}

		@Override
		protected void onPostExecute(List<TeachClass> result) {
			try {
				// The progress dialog is closed before branching, so it goes away on success and
				// on failure.
				DialogUtil.getInstance().dismissProgressDialog();
				if (result != null) {
					loadData(result);
				} else {
					Toast.makeText(
							TeacherFileActivity.this,
							getResources().getString(R.string.loadingerrortip),
							Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
