package com.edu.renrentong.activity.messages;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.edu.renrentong.R;
import com.edu.renrentong.activity.base.BaseFragmentActivity;
import com.edu.renrentong.activity.base.UIHelper;
import com.edu.renrentong.adapter.RecommendPageAdapter;
import com.edu.renrentong.business.message.MsgTypeBiz;
import com.edu.renrentong.database.MessageDao;
import com.edu.renrentong.database.RecommandTypeDao;
import com.edu.renrentong.entity.Categorys;
import com.edu.renrentong.entity.Message;
import com.edu.renrentong.util.Init;
import com.edu.renrentong.util.LogUtil;
import com.edu.renrentong.util.ProcessUtil;
import com.edu.renrentong.util.StringUtil;
import com.edu.renrentong.widget.indicator.PagerSlidingTabStrip;
import com.valrivel.common.async.FixedAsyncTask;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 专家推荐
 */
public class ExpertRecommend extends BaseFragmentActivity {
    public static Categorys[] tabs = {Categorys.NEWEST, Categorys.LEARNING_METHOD,
            Categorys.CELEBRITY, Categorys.START_TEACHER,
            Categorys.PARENT_CHILD, Categorys.HEALTH, Categorys.BEFORE_TEST};
    private Button btn_right;
    private TextView title;
    private int message_type;
    private int curPageNum;
    private MessageDao recommandDao;
    private RecommandTypeDao recommandTypeDao;
    private Map<Categorys, List<Message>> dataMap = new LinkedHashMap<Categorys, List<Message>>();
    private RecommendPageAdapter mBasePageAdapter;
    private ViewPager mViewPager;
    private PagerSlidingTabStrip tab_indicator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_expert_recommend);
        initControl();
        initViewPager();
    }


    private void initViewPager() {
        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        mBasePageAdapter = new RecommendPageAdapter(this);
        mViewPager.setOffscreenPageLimit(0);
        mViewPager.setAdapter(mBasePageAdapter);
        recommandDao = new MessageDao();
        recommandTypeDao = new RecommandTypeDao();
        reload();
        registerReceiver(mDataChangedReceiver, new IntentFilter("com.edu.renrentong.activity.CHATLIST"));
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mDataChangedReceiver);
    }

    private BroadcastReceiver mDataChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getExtras() != null
                    && intent.getExtras().getBoolean("isRecommend")) {
                curPageNum = intent.getExtras().getInt("pageNum",0);
                reload();
            }
        }
    };

    private void updateReadState() {
        try {
            MessageDao mData = new MessageDao();
            mData.updateReadByMessageType(getContext(),message_type);
            UIHelper.showTab(getContext());
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    private void initControl() {

        try {

            ImageButton returnButton = (ImageButton) findViewById(R.id.image_btn_left);
            returnButton.setVisibility(View.VISIBLE);
            returnButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            title = (TextView) this.findViewById(R.id.title);

            if (getIntent().getExtras() != null) {
                message_type = getIntent().getExtras().getInt("message_type");
                if (ProcessUtil.getUser(this).getType().equals(Init.getInstance().getRoleTeacher())) {
                    title.setText(MsgTypeBiz.getJiaXiaoTitle(message_type));
                } else {
                    title.setText(R.string.ta_meirituijian);//每日推荐
                }

                //取消通知
                UIHelper.cancleNotify(this, StringUtil.parseInt(message_type));
                ProcessUtil.updateSessionId(this, message_type + "");
                int checkedId = getIntent().getExtras().getInt("checkedId");
                UIHelper.toggleTab(getContext(), checkedId);
            }
            tab_indicator = (PagerSlidingTabStrip) findViewById(R.id.tab_indicator);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onNewMsg(Intent intent) {
        super.onNewMsg(intent);
        curPageNum = intent.getExtras().getInt("pageNum",0);
        reload();
    }

    private void reload() {
        new LoadTask().execute();
    }

    protected class LoadTask extends FixedAsyncTask<Void, Void, Void> {
        private List<Message> recommandList;
        private Map<Categorys, List<Message>> loadedMap = new LinkedHashMap<Categorys, List<Message>>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showPD(null, "正在加载中...");
        }

        @Override
        protected Void doInBackground(Void... params) {
            loadedMap.clear();
            for (int i = 0; i < tabs.length; i++) {
                recommandList = readData(tabs[i]);
                loadedMap.put(tabs[i], recommandList);
            }
            updateReadState();
            return null;
        }

        private List<Message> readData(Categorys category) {
            return category.equals(Categorys.NEWEST) ?
                    recommandDao.readByMessageType(message_type, 0, 6)
                    : recommandTypeDao.readRecommands(getContext(),
                    category.getItem_type(), 0);
        }

        @Override
        protected void onPostExecute(Void result) {
            dismissPD();
            mBasePageAdapter.Clear();
            dataMap = loadedMap;
            mBasePageAdapter.addFragment(dataMap);
            tab_indicator.setViewPager(mViewPager);
            mViewPager.setCurrentItem(curPageNum);
        }
    }
}
