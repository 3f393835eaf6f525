/*
 * Lists blog entries for the logged-in user. onCreate builds the list and adapter over blogAll,
 * then initData fetches on a worker thread. loadData builds a request URL with a JSON parameter,
 * and parserJson turns the reply into bloglsit. The handler then merges bloglsit into blogAll, or
 * shows the no-content view, on the thread that created it. bloglsit is the latest page and
 * blogAll is the list the adapter shows.
 */
package com.edu.renrentong.activity.rrt;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.edu.renrentong.R;
import com.edu.renrentong.activity.base.BaseActivity;
import com.edu.renrentong.adapter.BlogListAdapter;
import com.edu.renrentong.entity.BlogData;
import com.edu.renrentong.entity.User;
import com.edu.renrentong.util.HttpUtils;
import com.edu.renrentong.util.ProcessUtil;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BlogListActivity extends BaseActivity implements View.OnClickListener{
	private Context ctx;
	private ImageButton image_btn_left;
	private int index=1;
	private Button bt_blog;
	private User user;
	private PullToRefreshListView pl_blog;
	private List<BlogData.BlogBean> bloglsit;
	private BlogListAdapter adapter;
	private List<BlogData.BlogBean> blogAll;
	private RelativeLayout rl_no_content;
	
	/**
	 * Created during construction on the main thread, so handleMessage runs there and can touch
	 * views; the no-content view appears only when both the new page and the accumulated list are
	 * empty.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (bloglsit.size()==0&&blogAll.size()==0) {
				showView();
			}else {
				showData();
			}
			
			dismissPD();
		}
	};
	
	/**
	 * With index 1 the new page is inserted at the front of blogAll, otherwise appended; an empty
	 * page with existing data only shows a toast.
	 */
	private void showData() {
		if (bloglsit.size()==0) {
			showToast(R.string.empty_data);
		}else {
			if (index==1) {
				blogAll.addAll(0,bloglsit);
			}else {
				blogAll.addAll(bloglsit);
			}
			adapter.notifyDataSetChanged();
		}
		
	}
	private void showView() {
		rl_no_content.setVisibility(View.VISIBLE);
		pl_blog.setVisibility(View.INVISIBLE);
		
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_blog_list);
		ctx=this;
		user=ProcessUtil.getUser(ctx);
		// Must exist before initView, since the adapter is built directly over this list and
		// notifyDataSetChanged relies on mutating it in place.
		blogAll=new ArrayList<BlogData.BlogBean>();
		initView();
		initData(index);
	}
	
	private void initView() {
		image_btn_left=(ImageButton) findViewById(R.id.image_btn_left);
		image_btn_left.setOnClickListener(this);
		bt_blog=(Button) findViewById(R.id.bt_blog);
		pl_blog=(PullToRefreshListView) findViewById(R.id.pl_blog);
		bt_blog.setOnClickListener(this);
		rl_no_content=(RelativeLayout) findViewById(R.id.rl_no_content);
		
		adapter=new BlogListAdapter(blogAll,ctx,user);
		pl_blog.setAdapter(adapter);
	}

	/**
	 * The HTTP call blocks, so it runs on a new thread; the parameter shadows the field, which is
	 * passed in unchanged.
	 */
	private void initData(final int index) {
		new Thread(){
			public void run() {
				super.run();
				loadData(index);
			}
		}.start();
	}

	private void loadData(int index)  {
			// The JSON object is appended raw after "paramData=", so the query string carries the
			// userId and a fixed blogid.
			String url=user.getDomain().getBss_url()+"/rrtzone/interface/listBlog.action?paramData=";
			JSONObject obj=new JSONObject();
			try {
				obj.put("userId", user.getUserId());
				obj.put("blogid", "193");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String blog=url+obj.toString();
			String infoList=HttpUtils.getInfoList(ctx, blog);
			parserJson(infoList);
	}

	/**
	 * The reply's "data" string is parsed by Gson into BlogData. On any exception bloglsit becomes
	 * an empty list and a message is still sent, so the progress dialog is dismissed either way.
	 */
	private void parserJson(String infoList) {
		try {
			
			JSONObject obj=new JSONObject(infoList);
			String list=obj.optString("data");
			Gson gson=new Gson();
			BlogData data=gson.fromJson(list, BlogData.class);
			bloglsit=data.getBlogAll();
			handler.sendEmptyMessage(0);
		} catch (Exception e) {
			e.printStackTrace();
			bloglsit=new ArrayList<BlogData.BlogBean>();
			handler.sendEmptyMessage(0);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_btn_left:
			finish();
			break;
	
		default:
			break;
		}
	}
}
