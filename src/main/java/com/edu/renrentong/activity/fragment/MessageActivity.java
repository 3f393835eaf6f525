package com.edu.renrentong.activity.fragment;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Context;
import android.content.Loader;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.edu.renrentong.R;
import com.edu.renrentong.activity.SelectAddPopupWindow;
import com.edu.renrentong.activity.base.UIManager;
import com.edu.renrentong.database.MessageDao;
import com.edu.renrentong.entity.Message;
import com.edu.renrentong.entity.User;
import com.edu.renrentong.loader.ChatListLoader;
import com.edu.renrentong.service.business.MsgPushServiceServiceBusiness;
import com.edu.renrentong.util.LogUtil;
import com.edu.renrentong.util.ProcessUtil;
import com.edu.renrentong.util.ToastUtils;
import com.valrivel.common.http.RequestManager;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Four-tab pager host. The message loader is used only to refresh the homework and notice badges.
 */
public class MessageActivity extends FragmentActivity implements View.OnClickListener , LoaderManager.LoaderCallbacks<List<Message>> {


    private LinearLayout chat;
    private LinearLayout homework;
    private LinearLayout notice;
    private LinearLayout news;
    private SelectAddPopupWindow addMenuWindow;
    private long exitTime;
    private Context ctx;
    private ViewPager vp_fragment;
    private TabAdapter adapter;
    /**
     * The order must match pager positions 0–3 and the indices of list and tvlist, since dealView
     * indexes all three by position.
     */
    private String[] titles={"消息","作业","通知","要闻"};
    private TextView tvtitle;
    private List<View> list;
    private List<TextView> tvlist;
    private TextView tvchattip;
    /**
     * Marks which tab is currently enlarged. Index 0 starts true because initView enlarges chat.
     */
    private boolean[] shows={true,false,false,false};
    private TextView tvchat,tvhw,tvnotice,tvnews;
    private User mUser;

    public boolean isCallGetMsg = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        ctx=this;
        // Registered here and unregistered in onDestroy. The onEvent(Integer) posts arrive through
        // this registration.
        EventBus.getDefault().register(this);
        mUser = ProcessUtil.getUser(this);
        UIManager.getInstance().addActivity(this);
        initView();
        initLoader();
    }

    private void initLoader() {
        getLoaderManager().initLoader(0, null, this);
    }

    private void initView() {
        list=new ArrayList<>();
        tvlist=new ArrayList<>();
        tvtitle= (TextView) findViewById(R.id.title);
        tvchattip= (TextView) findViewById(R.id.tab_chat_tip);
        tvchat= (TextView) findViewById(R.id.tv_chat);
        tvhw= (TextView) findViewById(R.id.tv_home);
        tvnotice= (TextView) findViewById(R.id.tv_notice);
        tvnews= (TextView) findViewById(R.id.tv_news);
        chat = (LinearLayout) findViewById(R.id.chat);
        chat.setOnClickListener(this);
        homework = (LinearLayout) findViewById(R.id.homework);
        homework.setOnClickListener(this);
        notice = (LinearLayout) findViewById(R.id.notice);
        notice.setOnClickListener(this);
        news = (LinearLayout) findViewById(R.id.news);
        news.setOnClickListener(this);
        // Indices must equal page numbers, because dealView uses the pager position as the index.
        list.add(0,chat);
        list.add(1,homework);
        list.add(2,notice);
        list.add(3,news);
        tvlist.add(0,tvchat);
        tvlist.add(1,tvhw);
        tvlist.add(2,tvnotice);
        tvlist.add(3,tvnews);
        startanim(chat);
        vp_fragment= (ViewPager) findViewById(R.id.vp_fragment);
        // A limit of 3 with four pages keeps every page alive while any one is shown.
        vp_fragment.setOffscreenPageLimit(3);
        adapter = new TabAdapter(getSupportFragmentManager(), this);

        vp_fragment.setAdapter(adapter);

        vp_fragment.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                dealView(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        ((ImageButton)findViewById(R.id.image_btn_right)).setVisibility(View.VISIBLE);
        ((ImageButton)findViewById(R.id.image_btn_right)).setImageResource(R.drawable.ico_action);
        ((ImageButton)findViewById(R.id.image_btn_right)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                uploadAddMenu(MessageActivity.this);
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.chat:
                tvtitle.setText("消息");
                vp_fragment.setCurrentItem(0);
                break;
            case R.id.homework:
                tvtitle.setText("作业");
                vp_fragment.setCurrentItem(1);
                break;
            case R.id.notice:
                tvtitle.setText("通知");
                vp_fragment.setCurrentItem(2);
                break;
            case R.id.news:
                tvtitle.setText("要闻");
                vp_fragment.setCurrentItem(3);
                break;
        }
    }

    public void uploadAddMenu(Activity context) {
        addMenuWindow = new SelectAddPopupWindow(context, null);
        addMenuWindow.setPositonDownTitle(context.findViewById(R.id.title_bar));
    }

    /**
     * 获取消息列表
     */
    @Override
    public Loader<List<Message>> onCreateLoader(int i, Bundle bundle) {
        return new ChatListLoader(this);
    }

    @Override
    public void onLoadFinished(Loader<List<Message>> messageLoader, List<Message> messages) {

        // The loaded messages are ignored. Only the badges are recomputed.
        reLoadAllBusinessTip();
    }

    @Override
    public void onLoaderReset(Loader<List<Message>> messageLoader) {

    }

    private void reLoadAllBusinessTip() {
        reLoadBusinessTip(6);
    }

    /**
     * Only type 6 is handled. The newest type-6 message holds "homework,notice" counts: "3,5"
     * shows 3 and 5. Content without a comma hides both badges. "7," splits to one element, so
     * homework shows 7 and the notice count stays 0 after the caught exception.
     */
    private void reLoadBusinessTip(Integer type) {
        if (type == 6) {
            TextView tvHW = (TextView) findViewById(R.id.tab_zuoye_tip);
            TextView tvNO = (TextView) findViewById(R.id.tab_notice_tip);
            long numHW = 0, numNO = 0;
            MessageDao dao = new MessageDao();
            List<Message> noticeMsg = dao.queryMessageList(6);
            if (noticeMsg != null && noticeMsg.size() > 0) {
                String numStr = noticeMsg.get(0).getContent();
                if (numStr.contains(",")) {
                    String[] numlist = numStr.split(",");
                    try {
                        numHW = Integer.parseInt(numlist[0]);
                        numNO = Integer.parseInt(numlist[1]);
                    } catch (Exception e) {
                        LogUtil.e("update homework or notice hint error!");
                    }
                }
            }
            if (numHW > 0) {
                tvHW.setVisibility(View.VISIBLE);
                tvHW.setText(numHW + "");
            } else {
                // INVISIBLE keeps the badge's layout space.
                tvHW.setVisibility(View.INVISIBLE);
            }
            if (numNO > 0) {
                tvNO.setVisibility(View.VISIBLE);
                tvNO.setText(numNO + "");
            } else {
                tvNO.setVisibility(View.INVISIBLE);
            }

        }
    }

    @Override
    protected void onResume() {
        MsgPushServiceServiceBusiness.getInstance().startMsgPushService(this,"收信页面");
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Resets isCallGetMsg and cancels pending requests tagged with this activity.
        isCallGetMsg = true;
        RequestManager.cancelAll(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // fragmentMap is static and outlives the activity, so it is emptied here.
        FragmentFactory.fragmentMap.clear();
    }

    /**
     * Receives the unread chat count posted on EventBus. A count of 0 hides the chat badge. Every
     * post also refreshes the homework and notice badges.
     */
    public void onEvent(Integer chat){
        reLoadBusinessTip(6);
        if (chat == 0) {
            tvchattip.setVisibility(View.GONE);
        } else {
            tvchattip.setVisibility(View.VISIBLE);
            tvchattip.setText(chat + "");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            System.out.println(System.currentTimeMillis()+"/////");
            // exitTime starts at 0, so the first press always shows the toast. A second press
            // within 2000 ms finishes the activity and ends the process.
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                ToastUtils.show(getApplicationContext(), "再按一次退出程序");
                exitTime = System.currentTimeMillis();
            } else {
                finish();
                System.exit(0);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Highlights the selected tab and shrinks only tabs flagged in shows, so a small tab never
     * replays the shrink animation.
     */
    private void dealView(int position){
        tvtitle.setText(titles[position]);
        for (int i = 0; i <list.size() ; i++) {
            if(i==position){
                list.get(i).setBackgroundResource(R.color.white);
                tvlist.get(i).setTextColor(getResources().getColor(R.color.red));
                startanim(list.get(i));
                shows[i]=true;
            }else {
                list.get(i).setBackgroundResource(R.color.tab_grey);
                tvlist.get(i).setTextColor(getResources().getColor(R.color.black_primary_1));
                if(shows[i]){
                    cancleanim(list.get(i));
                    shows[i]=false;
                }
            }
        }
    }
    private void startanim(View view){
        Animation ani= AnimationUtils.loadAnimation(ctx,R.anim.title_big);
        // Keeps the final scale after the animation ends. Without it the tab would snap back.
        ani.setFillAfter(true);
        view.startAnimation(ani);
    }
    private void cancleanim(View view){
        Animation ani= AnimationUtils.loadAnimation(ctx,R.anim.title_small);
        ani.setFillAfter(true);
        view.startAnimation(ani);
    }
}
