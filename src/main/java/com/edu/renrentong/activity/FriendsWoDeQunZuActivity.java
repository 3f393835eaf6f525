/*
 * Lists the user's saved chat groups, read from the local t_group table (type CG, save 1), in a
 * pull-to-refresh list. Tapping a row opens ChatDetailActivity for that group, and the title bar's
 * right button opens GroupTreeActivity to start a group message. The query runs in
 * LoadWoDeQunZuTask, which starts on each onResume and on each pull. Its result either fills the
 * adapter and scrolls to the end, or hides the list and shows a no-records tip.
 */
package com.edu.renrentong.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.edu.renrentong.R;
import com.edu.renrentong.activity.base.BaseActivity;
import com.edu.renrentong.adapter.FriendWoDeQunZuAdapter;
import com.edu.renrentong.database.DBO;
import com.edu.renrentong.util.LogUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.valrivel.common.async.FixedAsyncTask;

import java.util.List;

public class FriendsWoDeQunZuActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener<ListView>{
    private FriendWoDeQunZuAdapter adapter;
    PullToRefreshListView prtLV;
    ListView msgLV;
    /**
     * Written by each task run; if the query throws, the task returns whatever this held from the
     * previous run, which is null the first time.
     */
    List<ArrayMap<String,String>> listNode = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any failure during setup is only printed, leaving the screen partly built.
        try {
            setContentView(R.layout.act_friendswodequnzu);
            super.showFanhui();

            TextView title = (TextView) findViewById(R.id.title);
            title.setText(this.getResources().getString(R.string.wodequnzutip));
            ((ImageButton)findViewById(R.id.image_btn_right)).setVisibility(View.VISIBLE);
            ((ImageButton)findViewById(R.id.image_btn_right)).setImageResource(R.drawable.ico_action);

            ((ImageButton)findViewById(R.id.image_btn_right)).setOnClickListener(new View.OnClickListener() {
                public void onClick(View ar0) {
                    LogUtil.i("group chat...");

                    Bundle b = new Bundle();
                    b.putString("title", "发消息"); // 标题
                    // Passes message type 9 together with the "发消息" title to GroupTreeActivity.
                    b.putInt("message_type", 9);
                    Intent intentGroupMsg = new Intent(FriendsWoDeQunZuActivity.this, GroupTreeActivity.class);
                    intentGroupMsg.putExtras(b);
                    startActivity(intentGroupMsg);
                }
            });

            initRefresh();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        new LoadWoDeQunZuTask().execute();
    }


    private void initRefresh() {
        //refresh-
        prtLV = (PullToRefreshListView) findViewById(R.id.msg_list);
        // Only pulling down from the top triggers onRefresh.
        prtLV.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        prtLV.setOnRefreshListener(this);

        //list-
        msgLV = prtLV.getRefreshableView();
        // Keeps the list scrolled to the newest rows when its data changes.
        msgLV.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);

        //滚动事件监听器-
        AbsListView.OnScrollListener transcriptModeListener = new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Transcript mode is switched off during a refresh so new data does not pull the
                // list to the bottom while the header is dragged; once idle it returns to always
                // scroll.
                if (prtLV.isRefreshing()) {
                    msgLV.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_DISABLED);
                } else {
                    //-未刷新时，默认位于List的末尾
                    msgLV.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                }
            }
        };

        ImageLoader imageLoader = ImageLoader.getInstance();
        // Both pause flags are false, so image loading is never paused; the wrapper only forwards
        // scroll events to transcriptModeListener.
        msgLV.setOnScrollListener(new PauseOnScrollListener(imageLoader, false, false, transcriptModeListener));

        msgLV.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves the touch unconsumed, so scrolling, pulling and item
                // clicks behave normally.
                return false;
            }
        });

        msgLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Asking the parent rather than the adapter lets the list map the position past
                // any header rows it holds; each row is a column-to-value map from the query.
                ArrayMap<String, String> hm = (ArrayMap<String, String>) parent.getItemAtPosition(position);
                //切换到消息详细界面
                Intent intent = new Intent(FriendsWoDeQunZuActivity.this, ChatDetailActivity.class);
                // The group id comes from the row's g_id column.
                intent.putExtra("group_id", hm.get("g_id"));
                startActivity(intent);
            }
        });

        adapter = new FriendWoDeQunZuAdapter(this);
        msgLV.setAdapter(adapter);
    }


    private void loadComplete(List<ArrayMap<String,String>> newsList) {
        try  {
            // Stops the pull spinner before any data is swapped in, even when newsList is null.
            prtLV.onRefreshComplete();
            if (newsList != null) {
                adapter.setListdate(newsList);
                adapter.notifyDataSetChanged();

                // Selecting index size, one past the last row, scrolls to the end of the list.
                msgLV.setSelection(newsList.size());

            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        new LoadWoDeQunZuTask().execute();
    }

    protected class LoadWoDeQunZuTask extends FixedAsyncTask<String, Void, List<ArrayMap<String,String>>> {

        public LoadWoDeQunZuTask () {
        }

        @Override
        protected List<ArrayMap<String,String>> doInBackground(String... params) {
            try {

                // Runs on the background thread, and each returned row arrives as an ArrayMap from
                // column name to value.
                listNode = DBO.getInstance(FriendsWoDeQunZuActivity.this).sqlQueryObjectList("select * from t_group where group_type='CG' and save='1'");

            } catch (Exception e){
                e.printStackTrace();
            }
            return listNode;
        }

        @Override
        protected void onPostExecute(List<ArrayMap<String, String>> newsList) {
            // An empty result is handled the same way as a failed query.
            if (newsList != null && newsList.size()>0){
                prtLV.setVisibility(View.VISIBLE);
                TextView tip = (TextView)findViewById(R.id.tip);
                // findViewById returns null when the layout has no tip view, so each lookup is
                // checked.
                if (tip!=null){
                    tip.setVisibility(View.GONE);
                }
                loadComplete(newsList);
            }else {
                // Hiding the list also removes the pull gesture, so the list comes back only
                // through the reload on the next onResume.
                prtLV.onRefreshComplete();
                prtLV.setVisibility(View.GONE);
                TextView tv = (TextView)findViewById(R.id.tip);
                if (tv!=null){
                    tv.setVisibility(View.VISIBLE);
                    tv.setText(FriendsWoDeQunZuActivity.this.getString(R.string.wodequnzuwujilutip));
                }

            }
        }
    }

}
