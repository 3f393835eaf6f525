/*
 * Lists homework history for the signed-in user, picking a teacher or parent presenter by role and
 * letting it fill mData page by page through the view callbacks. onCreate reads the intent before
 * init and runs init before initRefresh, since the title and role are used there; onResume then
 * clears the list and loads from the start. Pull-up asks for the next page, EventBus events and
 * new messages reload from scratch, and only one load subscription runs at a time. Row buttons
 * open the reminder, marking, viewing, submission, image or audio actions depending on role and
 * item state.
 */
package com.edu.renrentong.activity.homework;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.edu.renrentong.R;
import com.edu.renrentong.RRTApplication;
import com.edu.renrentong.activity.BigImageActivity;
import com.edu.renrentong.activity.WangShangZuoYeWebViewForActivity;
import com.edu.renrentong.activity.base.BaseActivity;
import com.edu.renrentong.adapter.HWHistoryAdapter;
import com.edu.renrentong.adapter.listener.HWAdapterListener;
import com.edu.renrentong.api.ErrorHelper;
import com.edu.renrentong.business.homework.OnLineHomeWorkBusiness;
import com.edu.renrentong.business.homework.parent.history.ITPHWHistroyView;
import com.edu.renrentong.business.homework.parent.history.PHWHistroyPresenter;
import com.edu.renrentong.business.homework.parent.history.TPWHistroyModeImple;
import com.edu.renrentong.business.homework.teacher.history.ITHWHistroyView;
import com.edu.renrentong.business.homework.teacher.history.THWHistroyModeImple;
import com.edu.renrentong.business.homework.teacher.history.THWHistroyPresenter;
import com.edu.renrentong.database.DBO;
import com.edu.renrentong.database.HWContentDBO;
import com.edu.renrentong.entity.AttachDescription;
import com.edu.renrentong.entity.CircleListWapper;
import com.edu.renrentong.entity.HWContent;
import com.edu.renrentong.entity.Message;
import com.edu.renrentong.entity.User;
import com.edu.renrentong.util.AudioPlayUtil;
import com.edu.renrentong.util.LogUtil;
import com.edu.renrentong.util.ProcessUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import de.greenrobot.event.EventBus;

import rx.Subscription;

/***
 * 家长查看该学生的作业
 * 老师查看该班级的作业
 ***/
public class HWHistoryActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener<ListView>, ITHWHistroyView, ITPHWHistroyView {

    /***************************************************************************************************
     界面的内部组件
     **************************************************************************************************/
    private ListView msgLV;
    private TextView tvContent;//无数据时的提示文字
    private RelativeLayout rl_content;
    private PullToRefreshListView ptrLv;
    private HWHistoryAdapter textAdapter;
    /**
     * Only one of the two presenters is created, by role in init; the other stays null, and
     * loadNextPage picks one by isTeacher.
     */
    private PHWHistroyPresenter pHistoryPresenter;
    private THWHistroyPresenter tHistoryPresenter;
    private AudioPlayUtil audioplayUtil;

    /**
     * Its items list is given to the adapter; the presenters append into it, and its current size
     * serves as the paging offset.
     */
    private CircleListWapper<HWContent> mData = new CircleListWapper<HWContent>();//用来接受网络回来的参数，包括一些循环列表
    /***************************************************************************************************
     数据参数
     **************************************************************************************************/
    private int message_type;
    private String title;
    private User user;
    private boolean isTeacher = false;
    /**
     * Last load started; while it is still subscribed, further load requests are ignored. It is
     * unsubscribed in onDestroy.
     */
    private Subscription loadDataSubscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_hw_history);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Order matters: loadIntent sets title, which init shows; init sets isTeacher, which
        // initRefresh uses for the header; initRefresh creates textAdapter, which loadData needs
        // from onResume.
        loadIntent();//上一个activity传递过来的数据
        init();//初始化用户信息和标题栏
        initRefresh();
        EventBus.getDefault().register(HWHistoryActivity.this);//注册EventBus，接收onEvent()
        new OnLineHomeWorkBusiness().updateHomeWorkOnLineMessage("");//更新网上作业消息
    }

    /**
     * 收到EventBus事件后在UI线程刷新数据
     */
    public void onEvent(String index) {
        try {
            // The event may arrive off the main thread while loadData touches the adapter, so the
            // reload is posted to the UI thread, without the spinner.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadData(false);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every return to the screen reloads from an empty list with the spinner shown.
        loadData(true);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * 教师端或者家长端从网络获取数据
     *
     * @param isShowProcess true显示转菊花  false不显示转菊花前提是数据已经加载了一份，然后网络刷新新的数据
     */
    private void loadData(boolean isShowProcess) {
        // Emptying the list first brings the offset back to 0, so loadNextPage fetches the first
        // page.
        mData.items.clear();
        textAdapter.notifyDataSetChanged();
        loadNextPage(isShowProcess);
    }

    /**
     * 读取下一页（偏移为已有条数）
     */
    private void loadNextPage(boolean isShowProcess) {
        if (loadDataSubscription != null && !loadDataSubscription.isUnsubscribed()) {//当线程没有执行完的时候不刷新数据
            LogUtil.e("刷新任务正在进行，不再刷新");
        } else {//开始刷新数据
            // isShowProcess reaches only the parent presenter; the teacher presenter is called
            // without it.
            if (isTeacher) {//教师端刷新
                loadDataSubscription = tHistoryPresenter.loadPageData(mData);
            } else {//家长端刷新
                loadDataSubscription = pHistoryPresenter.loadPageData(isShowProcess, mData);
            }
        }
    }

    /**
     * 读取上一个界面传递的数据
     */
    private void loadIntent() {
        if (getIntent().getExtras() != null) {
            message_type = getIntent().getExtras().getInt("message_type");
            title = getIntent().getExtras().getString("title");
            // cancleNotice(9) runs only when the intent carries extras.
            cancleNotice(9);
        }
    }

    /**
     * 收到新的Intent时重新启动本界面
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        cancleNotice(9);//每次切换的时候，不管是单个还是组合都清除前面的通知
        // Restarts instead of reusing this instance, so loadIntent and init run again with the new
        // intent's extras.
        finish();
        startActivity(intent);
    }

    /**
     * 初始化上拉刷新控件
     */
    private void initRefresh() {
        ptrLv = (PullToRefreshListView) this.findViewById(R.id.msg_list);
        // Only pull-up is enabled and it triggers onRefresh for the next page; reloads from the
        // top come from onResume, events and onNewMsg.
        ptrLv.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        ptrLv.setOnRefreshListener(this);
        msgLV = ptrLv.getRefreshableView();
        TextView headerTV = (TextView) this.findViewById(R.id.tv_header);//头部文字显示
        if (isTeacher) {//教师端
            headerTV.setText(R.string.hw_hint_ter);
        } else {//家长端
            headerTV.setText(R.string.hw_hint_par);//家长端的头部显示
        }
        // The adapter holds mData.items, so presenter updates show after notifyDataSetChanged in
        // onShowPageData or onRefreshStatus.
        textAdapter = new HWHistoryAdapter(this, mData.items, adapterListener);//上下文、列表数据、监听点击事件
        msgLV.setAdapter(textAdapter);
        rl_content = (RelativeLayout) this.findViewById(R.id.rl_content);//无数据时显示的布局
        tvContent = (TextView) this.findViewById(R.id.tv_content);
    }

    private void init() {
        // Role decides the header text, the send button on the right, the presenter and which row
        // actions do anything.
        isTeacher = ProcessUtil.getUser(this).isTeacher();//获取用户角色
        ((TextView) findViewById(R.id.title)).setText(title);//设置标题
        ImageButton button = (ImageButton) findViewById(R.id.image_btn_left);//左边部分
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //右边部分按钮
        if (isTeacher)//当为老师角色的时候显示布局数据
        {
            Button button1 = (Button) findViewById(R.id.btn_right);
            button1.setText(R.string.homework_sending_title);
            button1.setBackgroundResource(R.drawable.selector_send);
            button1.setVisibility(View.VISIBLE);//老师角色显示发送作业其他角色不显示
            button1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(HWHistoryActivity.this, HWSendActivity.class)
                            .putExtra("message_type", 7).putExtra("title", "发作业"));
                }
            });
        }
        //根据角色创建presenter
        if (isTeacher)//老师端
        {
            tHistoryPresenter = new THWHistroyPresenter(new THWHistroyModeImple(), this);
        } else {//其他角色端
            // Any user who is not a teacher gets the parent presenter.
            pHistoryPresenter = new PHWHistroyPresenter(new TPWHistroyModeImple(), this);
        }
        user = ProcessUtil.getUser(this);
        audioplayUtil = new AudioPlayUtil(this);//音乐播放控件初始化
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (audioplayUtil != null) {
            audioplayUtil.stopMusic();//当停止使用的时候将音乐播放停止
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);//注销EventBus
        // Cancels a load still in flight so its callbacks stop once the activity is gone.
        if (loadDataSubscription != null && !loadDataSubscription.isUnsubscribed()) {
            loadDataSubscription.unsubscribe();
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        loadNextPage(true);//上拉加载下一页
    }

    @Override
    public void showLoading() {//显示转菊花的操作
        showPD(R.string.waiting);
    }

    @Override
    public void dismissLoading() {
        dismissPD();
    }

    @Override
    public void onError(VolleyError error) {
        String errorMsg = new ErrorHelper().getMessage(getContext(), error);
        showToast(errorMsg);
    }

    @Override
    public void onShowPageData(boolean end) {
        ptrLv.onRefreshComplete();
        // The end-of-list toast shows only when end is reported and at least one item is listed,
        // so an empty result shows just the empty view.
        if (end && mData != null && mData.items.size() > 0) {
            showToast(getResources().getString(R.string.hw_load_end));
        }
        textAdapter.notifyDataSetChanged();//刷新适配器
        initEmptyView();
    }

    /************************************************************************************************
     无数据时显示空白提示
     ************************************************************************************************/
    private void initEmptyView() {
        // Swaps the list for the empty layout when there are no items; the role text comes from
        // user, read in init from the same ProcessUtil.getUser source as isTeacher.
        if (mData != null && mData.items.size() == 0) {
            rl_content.setVisibility(View.VISIBLE);
            if (user.isTeacher()) {
                tvContent.setText(R.string.hint_teacher_empty_hw);//空白的时候填充自己内容
            } else {
                tvContent.setText(R.string.hint_parent_empty_hw);
            }
            ptrLv.setVisibility(View.GONE);
        } else {
            ptrLv.setVisibility(View.VISIBLE);
            rl_content.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRefreshStatus() {
        textAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onNewMsg() {
        // On a new message the shown rows are dropped and the list reloads from the first page
        // with the spinner.
        if (mData.items != null) {
            mData.items.clear();
            textAdapter.notifyDataSetChanged();
        }
        loadData(true);
    }

    /*************************************************************************************************
     列表条目中按钮的点击事件
     ************************************************************************************************/
    private HWAdapterListener adapterListener = new HWAdapterListener() {
        @Override
        public void onRemindClick(HWContent data) {
            // Parents get no action; a teacher needs a contentStatus on the item to open the
            // reminder screen.
            if (isTeacher)//仅老师端可以催交
            {
                if (data != null && data.contentStatus != null) {
                    Intent intent = new Intent(HWHistoryActivity.this, HWRemindActivity.class);
                    intent.putExtra("title", "一键催交");
                    intent.putExtra("message", data);
                    startActivity(intent);
                } else {
                    showToast(getString(R.string.toast_no_hw_statu));
                }
            }
        }

        @Override
        public void onWatchClick(HWContent data) {
            if (isTeacher)//老师端界面
            {
                // A teacher can open marking only once at least one submission exists.
                if (data.submit_num == 0) {//还没有作业提交
                    showToast(getString(R.string.toast_no_hw_submit));
                } else {
                    Intent intent = new Intent(HWHistoryActivity.this, HWCircleActivity.class);
                    intent.putExtra("title", "批改作业");//放入标题和作业数据
                    intent.putExtra("message", data);
                    startActivity(intent);
                }
            } else {//学生

            	/*不点击当前条目，直接点击查看按钮
            	 * 1.教学网的作业消息
            	 * 2.学生已提交的作业：跳到所有同学的作业列表
            	 * 3.学生未提交的作业：跳到提交作业的页面
            	 */

                if (data.getMessage_type() == 18) {
                    // Message type 18 carries its target address in attach_json and opens in a web
                    // view; the item is then marked read in the local database with status 1.
                    Bundle bundleCur = new Bundle();
                    bundleCur.putString("url", data.attach_json);
                    openActivity(WangShangZuoYeWebViewForActivity.class, bundleCur);
                    DBO dbo = DBO.getInstance(RRTApplication.getContext());
                    dbo.queryBuilder(HWContent.class);
                    new HWContentDBO().updateReadStatu(data.message_id, 1);
                } else if (data.is_submit == 1) {//已提交
                    Intent intent = new Intent(HWHistoryActivity.this, HWCircleActivity.class);
                    intent.putExtra("title", "查看作业");
                    intent.putExtra("message", data);
                    startActivity(intent);
                } else {//未提交，跳到提交作业页面
                    Intent intent = new Intent(HWHistoryActivity.this, HWSubmitActivity.class);
                    intent.putExtra("title", "提交作业");
                    intent.putExtra("message", data);
                    startActivity(intent);
                }

            }
        }

        @Override
        public void OnInternalClick(View convertView, View itemView, Integer position, Object item) {
            // item is cast to AttachDescription without a check, so every internal click must come
            // with an attachment item. Only the image and audio views act; other ids fall through
            // the switch.
            AttachDescription attach = (AttachDescription) item;
            switch (itemView.getId()) {
                case R.id.iv_send_notice_img:
                    Message msg = new Message();
                    // The source image address is wrapped in a Message, the form BigImageActivity
                    // receives it in.
                    msg.source_image_url = attach.getSourseImgUrl();
                    startActivity(new Intent(getContext(), BigImageActivity.class).putExtra("msg", msg));
                    break;
                case R.id.ib_send_notice_audio:
                    // Plays the attachment audio with the tapped button passed along; playback is
                    // stopped in onStop.
                    audioplayUtil.playMusic(attach.source_url, (ImageButton) itemView);
                    break;
            }
        }
    };
}
