/*
 * Lists stored messages for one school account, read from the local database newest first up to
 * maxRows and then reversed so older messages sit above newer ones. Loads run on creation, on
 * pull-to-refresh from the top, after clearing content, and when a broadcast with state
 * "haveSchoolNoMessage" arrives while the screen is started. Every load that finds rows widens the
 * window by ten, so each pull reveals older messages. The header button opens
 * SchoolNoDetailActivity for the same school, and the popup menu clears content or unfollows
 * through SetAttentionTask.
 */
package com.edu.renrentong.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.edu.renrentong.R;
import com.edu.renrentong.activity.base.BaseActivity;
import com.edu.renrentong.adapter.SchoolNoMessageListAdapter;
import com.edu.renrentong.business.SchoolNoBusiness;
import com.edu.renrentong.database.DBO;
import com.edu.renrentong.database.SchoolNoMessageDao;
import com.edu.renrentong.entity.SnSchool;
import com.edu.renrentong.entity.SnSendmessagelog;
import com.edu.renrentong.util.DialogUtil;
import com.edu.renrentong.util.LogUtil;
import com.edu.renrentong.util.MessageUtil;
import com.edu.renrentong.util.PopupWindowUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.j256.ormlite.stmt.QueryBuilder;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.valrivel.common.async.FixedAsyncTask;
import com.valrivel.synhttp.GetInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

/**
 * 学校号信息列表
 *
 */
public class SchoolNoMessageListActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener<ListView> {

	/**
	 * Passed in under "snschool"; its id filters every query, delete and follow request, and its
	 * name is the screen title.
	 */
	private SnSchool snschool;
	
	ListView msgLV;
	/**
	 * The pull-to-refresh wrapper; msgLV is the ListView inside it, and both are set in
	 * initRefresh.
	 */
	PullToRefreshListView prtLV;
	private SchoolNoMessageListAdapter adapter ;
	/**
	 * Assigned by the load task's background thread and handed to onPostExecute as its result.
	 */
	List<SnSendmessagelog> list = null;
	
	// number of messages queried; grows by 10 after each successful load
	int maxRows = 10;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try{
			setContentView(R.layout.act_schoolno_message_list);
			super.showFanhui();
			if(getIntent().getExtras()!=null){
				snschool = (SnSchool) getIntent().getExtras().get("snschool");
			}
			TextView title = (TextView) findViewById(R.id.title);
			title.setText(snschool.getSchoolName());
			Button button= (Button) findViewById(R.id.btn_right2);
			button.setText("");
			button.setVisibility(0);
			// Visibility 0 is View.VISIBLE; the button shows only its background drawable and
			// opens the detail screen for this school.
			button.setBackgroundResource(R.drawable.xuexiaohaowubeijing);
			popWin(button);
			findViewById(R.id.btn_right).setVisibility( View.GONE);		
			findViewById(R.id.btn_right2).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					 Intent intent = new Intent(SchoolNoMessageListActivity.this, SchoolNoDetailActivity.class);
					 intent.putExtra("snschool", snschool);
					 startActivity(intent);
				}
			});
		
			 // initRefresh must run before the first load, because the load's onPostExecute uses
			 // prtLV and adapter created there.
			 initRefresh();	
		     new LoadSchoolNoMessageFromDB(true).execute(new String[]{});
		}catch(Exception ex){
			ex.printStackTrace();
		}
		
	}
	
	PopupWindowUtil<String> popupWindowUtil;
	List<String> tabs;
	
	private void popWin( Button button){
		
		popupWindowUtil = new PopupWindowUtil<String>();
		tabs = new ArrayList<String>();
		tabs.add("清空内容");
		tabs.add("不再关注");
		
		popupWindowUtil.setItemClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int  pos = (Integer)v.getTag();
				
				switch (pos) {
				case 0:
					// Same local delete as on the detail screen, quoting the id with
					// sqlEscapeString; no server call.
					DBO.getInstance(SchoolNoMessageListActivity.this).sqlExecSQL("delete from snsendmessagelog where schoolId="+DatabaseUtils.sqlEscapeString(String.valueOf(snschool.getSchoolId())));
					Toast.makeText(SchoolNoMessageListActivity.this, R.string.school_no_cleansuccesstip, Toast.LENGTH_LONG).show();
					// Reloading right after the delete returns no rows, so the list hides and the
					// empty tip shows; maxRows stays unchanged because only non-empty loads widen
					// it.
					new LoadSchoolNoMessageFromDB(true).execute(new String[]{});
					break;
					
				case 1:
					// Argument 0 requests an unfollow; on success the task opens ChatListActivity
					// and closes this screen.
					new SetAttentionTask(0).execute(new String[]{});
					
					break;
					
				default:
					break;
				}
				
				popupWindowUtil.dismiss();
			}
		} );

		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * Only an extra "state" equal to "haveSchoolNoMessage" triggers a reload; missing extras or
	 * any other state are ignored.
	 */
	private BroadcastReceiver mDataChangedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getExtras() != null) {
				String state = intent.getExtras().getString("state");
				if (state == null) {

				} else if (state.equals("haveSchoolNoMessage")) {
					  new LoadSchoolNoMessageFromDB(true).execute(new String[]{});
				}
			}
		}
	};

	@Override
	protected void onStart() {
		super.onStart();
		try {
			// Registered in onStart and unregistered in onStop, so broadcasts sent while the
			// screen is stopped cause no reload. Failures in either call are printed rather than
			// thrown.
			registerReceiver(mDataChangedReceiver, new IntentFilter("com.edu.renrentong.activity.CHATLIST"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		try {
			unregisterReceiver(mDataChangedReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	 
    private void initRefresh() {
    	prtLV = (PullToRefreshListView) findViewById(R.id.msg_list);
    	prtLV = (PullToRefreshListView) findViewById(R.id.msg_list);
    	// Only pulling down from the top triggers onRefresh, which loads a wider window that
    	// includes older messages.
    	prtLV.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
    	prtLV.setOnRefreshListener(this);
    	msgLV = prtLV.getRefreshableView();
        // ALWAYS_SCROLL keeps the list at its last, newest item when the adapter data changes.
        msgLV.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);

        AbsListView.OnScrollListener transcriptModeListener = new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                LogUtil.d("onScroll firstVisibleItem =" + firstVisibleItem + " visibleItemCount="
                        + visibleItemCount
                        + " totalItemCount=" + totalItemCount);
                // During a refresh, transcript mode is turned off so new data does not jump the
                // list to the bottom while older rows are being pulled in; it is restored once
                // refreshing ends.
                if (prtLV.isRefreshing()) {
                    msgLV.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
                } else {
                    msgLV.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                LogUtil.d("onScrollStateChanged scrollState =" + scrollState);
                if ((scrollState == SCROLL_STATE_FLING || scrollState == SCROLL_STATE_TOUCH_SCROLL)
                        && view.getLastVisiblePosition() == view.getCount() - 1) {

                }
            }
        };

        ImageLoader imageLoader = ImageLoader.getInstance();
		// PauseOnScrollListener with false, false keeps image loading running during scroll and
		// fling, and forwards scroll events to transcriptModeListener.
		msgLV.setOnScrollListener(new PauseOnScrollListener(imageLoader, false, false, transcriptModeListener));
		msgLV.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false leaves touch handling to the list and the pull-to-refresh
				// wrapper.
				return false;
			}
		});

        msgLV.setOnScrollListener(new PauseOnScrollListener(imageLoader, false, false, transcriptModeListener));
        msgLV.setOnTouchListener(new View.OnTouchListener() {
            private float startY;
            private float disY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        
		// The adapter starts empty; each load replaces its data through setListdate.
		adapter = new SchoolNoMessageListAdapter(this);
        msgLV.setAdapter(adapter);
    }

    
    
    private void loadListToListView(List<SnSendmessagelog> newsList, boolean isInit) {
        // Called first so the refresh indicator stops even when the load finds nothing.
        prtLV.onRefreshComplete();
        if (newsList != null && newsList.size() > 0) {
            ((TextView) findViewById(R.id.tip)).setVisibility(View.GONE);
            prtLV.setVisibility(View.VISIBLE);
            if (newsList != null) {
                adapter.setListdate(newsList);
                adapter.notifyDataSetChanged();
                // Grows after any non-empty load, even a short one: a load of 3 rows still moves
                // maxRows from 10 to 20.
                maxRows +=10;
            }
        } else {
            // A null or empty list hides the list and shows the tip text instead.
            prtLV.setVisibility(View.GONE);
            TextView tv = (TextView) findViewById(R.id.tip);
            if (tv != null) {
                tv.setVisibility(View.VISIBLE);
                tv.setText(getString(R.string.school_no_messagetip));
            }
        }
    }
    
    /**
     * Follow (1) or unfollow (0) request for snschool behind a progress dialog. A successful
     * unfollow opens ChatListActivity; a successful follow opens another
     * SchoolNoMessageListActivity; both then finish this one.
     */
    private class SetAttentionTask extends FixedAsyncTask<String, Void, GetInfo> {

    	private Integer isAttention;

    	public SetAttentionTask(Integer rIsAttention){
    		isAttention = rIsAttention;
    	}
    	
    	
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            DialogUtil.getInstance().showProgressDialog(SchoolNoMessageListActivity.this,
            		 SchoolNoMessageListActivity.this.getResources().getString(
                            R.string.school_no_zhengzaiguanzhu));
        }

        @Override
        protected GetInfo doInBackground(String... params) {
      	  GetInfo reInfo = null;
            try {
          	  // Exceptions are printed and reInfo stays null, which makes onPostExecute fall into
          	  // its catch branch.
          	  reInfo = SchoolNoBusiness.getInstance().setAttention(SchoolNoMessageListActivity.this, snschool.getSchoolId(),isAttention);          	  
            } catch (Exception e) {
                e.printStackTrace();
            }
            return reInfo;
        }

        @Override
        protected void onPostExecute(GetInfo getInfo) {
            try {
                DialogUtil.getInstance().dismissProgressDialog();
                // Parsed before the success check, so a null result or a non-JSON body throws here
                // and the catch shows the raw info if it is non-empty, otherwise the fixed failure
                // text.
                JSONObject jo = new JSONObject(getInfo.getInfo());
        		if(isAttention == 1){
        			if (getInfo.isRequestSuccess()) {
        				Toast.makeText(SchoolNoMessageListActivity.this, jo.getString("message"),
                                Toast.LENGTH_SHORT).show();
        				 Intent intent = new Intent(SchoolNoMessageListActivity.this, SchoolNoMessageListActivity.class);
      					 startActivity(intent);
        				finish();
        			}else{
        				Toast.makeText(SchoolNoMessageListActivity.this, jo.getString("message"), Toast.LENGTH_SHORT).show();
        			}
        		}else{
        			if (getInfo.isRequestSuccess()) {
        				Toast.makeText(SchoolNoMessageListActivity.this, jo.getString("message"), Toast.LENGTH_SHORT).show();
        				 Intent intent = new Intent(SchoolNoMessageListActivity.this, ChatListActivity.class);
     					 startActivity(intent);
        				finish();
    				}else{
    					Toast.makeText(SchoolNoMessageListActivity.this, jo.getString("message"),
                                 Toast.LENGTH_SHORT).show();
    				}
        		}
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(SchoolNoMessageListActivity.this,
                        getInfo != null && getInfo.getInfo() != null && getInfo.getInfo().length() > 0
                                ? getInfo.getInfo() : "操作失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Loads this school's SnSendmessagelog rows on a background thread, sorted by createTime
     * descending and limited to maxRows, then reverses them into ascending order. If an exception
     * occurs it is printed and the list field's current value is returned. isInit is passed on to
     * loadListToListView.
     */
    protected class LoadSchoolNoMessageFromDB extends FixedAsyncTask<String, Void, List<SnSendmessagelog>> {
        boolean isInit = false;
        public LoadSchoolNoMessageFromDB(boolean rIsInit) {
            isInit = rIsInit;
        }

        @SuppressWarnings("unchecked")
		@Override
        protected List<SnSendmessagelog> doInBackground(String... params) {

        	try {
				QueryBuilder<?, ?> bueryBuilder = DBO.getInstance(SchoolNoMessageListActivity.this).getQueryBuilder(SnSendmessagelog.class);
				bueryBuilder.where().eq("schoolId", snschool.getSchoolId());
				// Descending order plus the limit keeps the newest rows: with 25 stored and
				// maxRows 20, the 20 newest are read, and the reverse puts the oldest of those
				// first.
				bueryBuilder.orderBy("createTime", false);
				bueryBuilder.limit(maxRows);

				list = DBO.getInstance(SchoolNoMessageListActivity.this).queryList(SnSchool.class, bueryBuilder);
				Collections.reverse(list);
				 // Every load, including a pull, marks this school's messages read after the
				 // query.
				 new SchoolNoMessageDao().updateReadState(SchoolNoMessageListActivity.this, snschool.getSchoolId());
				
			} catch (Exception e) {
				e.printStackTrace();
			}
            

            return list;
        }

        @Override
        protected void onPostExecute(List<SnSendmessagelog> newsList) {
        	loadListToListView(newsList, isInit);
        	// Sent after each load so tab tip counts reflect the read state just updated.
        	MessageUtil.getInstance().sendTabTipCountMessage(SchoolNoMessageListActivity.this);
        }
    }

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// The previous non-empty load already raised maxRows, so this query returns up to ten more
		// older rows than are currently shown.
		new LoadSchoolNoMessageFromDB(false).execute(new String[]{});
	}
}
