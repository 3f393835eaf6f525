/*
 * Lists the sent-message log for the message_type given in the launch intent, read from
 * MessageDao.querySendLog in pages of ten on a background task. onResume empties the list and
 * reloads from offset 0, and pulling up at the end loads the next page using the current list size
 * as the offset. The loadTask field marks the load in flight so that pull refreshes don't start a
 * second one and superseded results are dropped. Tapping a row or the adapter's callback opens
 * NoticeDetailXiActivity, and a long press asks for confirmation, then deletes the message from
 * the database and the list.
 */
package com.edu.renrentong.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.edu.renrentong.R;
import com.edu.renrentong.activity.base.BaseActivity;
import com.edu.renrentong.adapter.SendLogAdapter;
import com.edu.renrentong.adapter.listener.AdapterListenerImpl;
import com.edu.renrentong.database.FriendDao;
import com.edu.renrentong.database.MessageDao;
import com.edu.renrentong.entity.Message;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valrivel.common.async.FixedAsyncTask;

import java.util.ArrayList;
import java.util.List;

public class SendNoticesLogActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener<ListView> {

	protected static final String Get_Message_Static = "Get_Message_Static";
	private MessageDao logDao;
	private FriendDao friendDao = null;
	/**
	 * Shared by the adapter and the loader. Its size is also the paging offset, so rows added or
	 * removed elsewhere shift the next query.
	 */
	private List<Message> xitongtuijianList = new ArrayList<Message>();
	private SendLogAdapter textAdapter;
	private Message curNotice;
	//下拉刷新
	private PullToRefreshListView ptrLv;
	private ListView msgLV;
	/**
	 * Stays 0 when the intent carries no extras.
	 */
	int message_type;
	private String title;
	private MessageSendLogUtilLoadTask loadTask;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_send_log);
		getWindow()
				.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// loadIntent must run before init, which shows the title. initRefresh creates textAdapter,
		// which onResume uses right after onCreate.
		loadIntent();
		init();
		initRefresh();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Clearing first makes loadData ask for offset 0, so the log is rebuilt from the first
		// page each time the screen returns to the foreground.
		xitongtuijianList.clear();
		textAdapter.notifyDataSetChanged();
		loadData();
	}
	
	private void loadData(){
		try{
			loadTask = new MessageSendLogUtilLoadTask();
			// Parameters are type, page size 10 and offset. For example, with 20 rows loaded the
			// query starts at offset 20. A task still running is replaced here, and its result is
			// later discarded by the stale check.
			loadTask.execute(message_type, 10, xitongtuijianList.size());
			
		}catch(Exception e){
			// Resetting the field lets a later pull refresh retry.
			loadTask = null;
			e.printStackTrace();
		}
		
	}
	private void loadIntent() {
		if (getIntent().getExtras()!=null) {
			message_type = getIntent().getExtras().getInt("message_type");
			title = getIntent().getExtras().getString("title");
		}
	}
	
	
	private void initRefresh(){
		ptrLv = (PullToRefreshListView) findViewById(R.id.msg_list);			
		// Only pulling up from the bottom is enabled, so a refresh always means load more.
		ptrLv.setMode(PullToRefreshBase.Mode.PULL_FROM_END); // 滚动底部才刷新
		ptrLv.setOnRefreshListener(this);
		msgLV = ptrLv.getRefreshableView();
		// 设置适配器,生成listitem
		textAdapter = new SendLogAdapter(this, xitongtuijianList, adapterListener);
		msgLV.setAdapter(textAdapter);
		msgLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Message xttj = (Message) parent.getItemAtPosition(position);
				Bundle pBundle = new Bundle();
				pBundle.putSerializable("notice", xttj);
				openActivity(NoticeDetailXiActivity.class, pBundle);
			}
		});
		msgLV.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				final Message xttj = (Message) parent.getItemAtPosition(position);
				new AlertDialog.Builder(SendNoticesLogActivity.this).setTitle("是否删除该记录？")
				.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {			

					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						try {
							// Deletes by message_id in the database first, then removes the same
							// object from the list. An exception in the database call leaves the
							// list unchanged.
							logDao.deleteMsgById(getContext(), xttj.message_id);
							xitongtuijianList.remove(xttj);
							textAdapter.notifyDataSetChanged();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}).setNegativeButton(R.string.alert_dialog_cancel, // 这里加上一个现实取消的按钮
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int whichButton) {
								
							}
					}).create()// 创建按钮弹框
				.show();
				return true;
			}
		});
		
	}
	
	
	private void init() {
		logDao = new MessageDao();
		friendDao = new FriendDao();
		ImageButton returnButton = (ImageButton) findViewById(R.id.image_btn_left);
		returnButton.setVisibility(View.VISIBLE);
		returnButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		((TextView)findViewById(R.id.title)).setText(title);

	}

	@Override
	public void onRefresh(
			PullToRefreshBase<ListView> refreshView) {
		// Ignored while a load is running. The pull indicator then stays until that task's
		// onPostExecute calls onRefreshComplete.
		if (loadTask == null) {
			loadData();
		}
		
	}
	
	
	private AdapterListenerImpl adapterListener = new AdapterListenerImpl() {
		@Override
		public void liulanClickEvn(Message xttj) {
			Bundle pBundle = new Bundle();
			pBundle.putSerializable("notice", xttj);
			openActivity(NoticeDetailXiActivity.class, pBundle);
		}

	};
	
	private class MessageSendLogUtilLoadTask extends FixedAsyncTask<Object, Void, List<Message>> {

		/**
		 * Offset this task asked for, kept so onPostExecute can tell the first page from later
		 * ones.
		 */
		private Integer curOffset;
		public MessageSendLogUtilLoadTask() {}

		@Override
		protected List<Message> doInBackground(Object... params) {
			
			List<Message> newList = null;
			//什么都不干，读数据啊
			try {
				 curOffset = (Integer) params[2];
				 newList = logDao.querySendLog(SendNoticesLogActivity.this, (Integer)params[0], (Integer)params[1], (Integer)params[2]);
                             
			} catch (Exception e) {
				e.printStackTrace();
			}
			return newList;
		}

		@Override
		protected void onPostExecute(List<Message> groupxttj) {
			// Runs before the stale check, so the pull indicator stops even for a superseded task.
			ptrLv.onRefreshComplete();
			// Only the most recently started task may touch the list. An older one would append a
			// page computed for an offset that no longer matches.
			if (loadTask != this) {
				return;
			}
			loadTask = null;
			if (!(groupxttj==null || groupxttj.size() == 0 )) {
				loadCompete(groupxttj);
			}else if (curOffset==0) {
                findViewById(R.id.nothing).setVisibility(View.VISIBLE);
             	msgLV.setVisibility(View.GONE);
			}
		}

		private  void loadCompete(List<Message> groupxttj) {
			// 加载
			int lastPos = xitongtuijianList.size();
			findViewById(R.id.nothing).setVisibility(View.GONE);
			msgLV.setVisibility(View.VISIBLE);
			xitongtuijianList.addAll(groupxttj);
			textAdapter.notifyDataSetChanged();
			msgLV.setSelection(lastPos);
		}
		
	}


}
