/*
 * Fetches a list of children and opens a web page for the child the user taps. initView wires the
 * back button, title, empty-state text, adapter and row listener, then starts LoadDataTask. The
 * task shows a progress dialog and calls UserProApi off the main thread. Back on the main thread
 * it either hands the rows to loadData or shows a toast when the result is null.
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
import com.edu.renrentong.adapter.ChildrenAdapter;
import com.edu.renrentong.api.rrt.UserProApi;
import com.edu.renrentong.business.web.WebBiz;
import com.edu.renrentong.business.web.WebUrlBuilder;
import com.edu.renrentong.entity.Children;
import com.edu.renrentong.util.DialogUtil;
import com.valrivel.common.async.FixedAsyncTask;

import java.util.ArrayList;
import java.util.List;

public class StudentFileActivity extends BaseActivity {

	private ListView lv_children_list;
	/**
	 * Backing list shared with the adapter; onItemClick reads the tapped child from here by
	 * position.
	 */
	private ArrayList<Children> childrenList = new ArrayList<Children>();
	private ChildrenAdapter childrenAdapter;
	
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
	
	/**
	 * An empty list shows the nothing text and hides the list. Null only arrives from other
	 * callers, because onPostExecute filters it out.
	 */
	private void loadData(List<Children> list) {
		if(list == null || list.size() == 0){
			nothing.setVisibility(View.VISIBLE);
			lv_children_list.setVisibility(View.GONE);
			
		}else{
			childrenList.addAll(list);
			childrenAdapter.setList(list);
			childrenAdapter.notifyDataSetChanged();
		}
	}
	private void initView() {
		ImageButton returnButton = (ImageButton) findViewById(R.id.image_btn_left);
		if (returnButton != null) {
			returnButton.setVisibility(View.VISIBLE);
			returnButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					StudentFileActivity.this.finish();
				}
			});
		}
		title = (TextView) findViewById(R.id.title);
		title.setText(R.string.hint_student_file);
		
		nothing = (TextView) findViewById(R.id.nothing);
		
		lv_children_list = (ListView) findViewById(R.id.lv_children_list);
		childrenAdapter = new ChildrenAdapter(this, childrenList);
		lv_children_list.setAdapter(childrenAdapter);
		

		initListener();
		
		// Starts only after the adapter and listener exist, since onPostExecute writes into both.
		new LoadDataTask().execute();
	}
	
	private void initListener() {
		webBuilder = new WebUrlBuilder();
		lv_children_list.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// 档案页地址后拼接孩子的ID
				baseUrl = webBuilder.createWebUri(StudentFileActivity.this, 4230);
				// The child id is concatenated with no separator, so any separator has to be at
				// the end of the URL that createWebUri builds.
				baseUrl += childrenList.get(position).getChildId();
				
				webTitle = getResources().getString(R.string.hint_student_file);

				if (!TextUtils.isEmpty(baseUrl)) {
						new WebBiz(StudentFileActivity.this).openNormalHTML(baseUrl,
								webTitle, 4228);
				}
			}
			
		});
	}

	private void loadIntent() {
		if (getIntent().getExtras() != null) {
		}
	}
	
	private class LoadDataTask extends FixedAsyncTask<Void, Void, List<Children>> {

		@Override
		protected void onPreExecute() {
			// 显示ProgressDialog
			DialogUtil.getInstance().showProgressDialog(StudentFileActivity.this,
					getResources().getString(R.string.loadingtip));
		}

		@Override
		protected List<Children> doInBackground(Void... params) {
			// Any fetch exception is swallowed and leaves null, which onPostExecute reports with
			// the loadingerrortip toast.
			List<Children> list = null;
			try {
				list = UserProApi.getChildrenList(StudentFileActivity.this);
			} catch (Exception ex) {
			}
			return list;
		}

		@Override
		protected void onPostExecute(List<Children> result) {
			try {
				// Dismissing before the branch closes the dialog on both success and failure.
				DialogUtil.getInstance().dismissProgressDialog();
				if (result != null) {
					loadData(result);
				} else {
					Toast.makeText(
							StudentFileActivity.this,
							getResources().getString(R.string.loadingerrortip),
							Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
