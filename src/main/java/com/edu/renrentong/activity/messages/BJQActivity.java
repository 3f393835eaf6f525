/*
 * Shows the class circle as a feed of topics in a pull-to-refresh expandable list. Each group is a
 * Topic from curAllInfo.doingList, and its children are that topic's comments; the user can like,
 * comment, reply and delete. onCreate reads the launch extras and wires the views, then loadFirst
 * builds a BJQPresenter that reports back through the BJQView callbacks, each of which edits the
 * shared doingList and updates a single BJQExpandAdapter. One lazily inflated comment bar serves
 * every comment and reply, and its send button carries the target topic and comment as view tags.
 * Blog-type topics go through sendBlog, which posts JSON on a background thread and hands the
 * result to a main-thread Handler.
 */
package com.edu.renrentong.activity.messages;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.edu.renrentong.R;
import com.edu.renrentong.activity.SelectBlogPopupWindow;
import com.edu.renrentong.activity.base.BaseActivity;
import com.edu.renrentong.activity.base.UIHelper;
import com.edu.renrentong.activity.photo.PhotoShowActivity;
import com.edu.renrentong.adapter.BJQExpandAdapter;
import com.edu.renrentong.adapter.listener.BjqDelListener;
import com.edu.renrentong.adapter.listener.FloatPopListener;
import com.edu.renrentong.api.BJQErrorHelper;
import com.edu.renrentong.api.bjq.BJQApi;
import com.edu.renrentong.api.rrt.bean.BaseBean;
import com.edu.renrentong.business.bjq.BJQModelImple;
import com.edu.renrentong.business.bjq.BJQPresenter;
import com.edu.renrentong.business.bjq.BJQView;
import com.edu.renrentong.database.BjqTopicDao;
import com.edu.renrentong.entity.BJQCodeMsg;
import com.edu.renrentong.entity.SSOClassInfo;
import com.edu.renrentong.entity.Topic;
import com.edu.renrentong.entity.TopicAttach;
import com.edu.renrentong.entity.TopicComment;
import com.edu.renrentong.entity.TopicInfo;
import com.edu.renrentong.entity.TopicLike;
import com.edu.renrentong.entity.User;
import com.edu.renrentong.exception.BJQException;
import com.edu.renrentong.util.BJQClassPop;
import com.edu.renrentong.util.DateUtil;
import com.edu.renrentong.util.HttpUtils;
import com.edu.renrentong.util.Init;
import com.edu.renrentong.util.ProcessUtil;
import com.edu.renrentong.util.ToastUtils;
import com.edu.renrentong.widget.ResizeLinerLayout;
import com.edu.renrentong.widget.page.FriendRefreshView;
import com.edu.renrentong.widget.page.LoadingFooter;
import com.edu.renrentong.widget.page.LoadingHeader;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.edu.renrentong.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscription;

/**
 * The activity is its own click, child-click, refresh and BJQView listener, and it passes itself
 * to the adapter. Presenter results, list gestures and row actions therefore all land on this one
 * instance and its shared fields.
 */
public class BJQActivity extends BaseActivity implements View.OnClickListener,
        FloatPopListener, ExpandableListView.OnChildClickListener,
        FriendRefreshView.OnRefreshListener, BJQView {

    /**
     * Stays uninflated until the first comment or reply starts. After that, editView holds the
     * inflated bar, and the null check on editView stops a second inflate.
     */
    private ViewStub vb_edit;//评论编辑框
    private EditText et_msg;
    private Button btn_send;
    private BjqTopicDao bjqTopicDao;
    private BJQPresenter bjqPresenter;
    private FriendRefreshView lv_page;//可刷新的ExpandableListView

    private LoadingHeader loadingHeader;//展示圈的基本信息
    private ResizeLinerLayout resize_layout;//改变大小的布局
    private View editView;//评论编辑框的布局
    /**
     * Flips on every onRefresh call. When false, the next refresh asks the presenter for newer
     * topics; when true, it restarts the whole load through loadFirst.
     */
    private boolean upFresh = false;
    private ImageButton ib_add;

    private List<SSOClassInfo> classList;
    private SSOClassInfo curClassItem;
    private String classInfo;
    private ExpandableListView exListview;

    private View emptyView;
    private TextView tvErrorMsg;//暂无内容的字段提示

    private View title_bar;//上面的标题布局
    private DelTopicListener delTopicListener;

    /**
     * Records the list position of the topic most recently deleted through DelTopicListener.
     */
    public int curGroupPos;
    private String curUserId, curUserName;
    private String headPhoto;
    /**
     * Set from the launch extras. When true it hides class selection and the add button, shows a
     * back button, changes the title, and makes back behave normally instead of the double-press
     * exit.
     */
    private boolean isSelf = false;

    /**
     * These three handles are cancelled together by releaseTasks when the class changes and when
     * the activity is destroyed.
     */
    private Subscription cacheSubscription;
    private Subscription newSubscription;
    private Subscription oldSubscription;
    private BJQExpandAdapter pageAdapter;
    private SelectBlogPopupWindow popwindow;
    private TextView titleTv;
    private TextView tvflash;
    private User user;
    private View viewhide;
    private long exitTime;

    /**
     * The same TopicInfo object is passed to every presenter load call. Each view callback writes
     * its result into doingList, either replacing it or adding to it in place.
     */
    private TopicInfo curAllInfo = new TopicInfo();
    /**
     * Set once showOldData sees the last page, and onLoadNext then stops requesting. loadFirst and
     * onClearCache reset it so paging can begin again.
     */
    private boolean oldEnd = false;

    /**
     * Shared failure handler for the comment, reply, like and delete requests. It only shows a
     * toast, so local lists stay as they were.
     */
    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            BJQErrorHelper bjqErrorHelper = new BJQErrorHelper();
            showToast(bjqErrorHelper.getMessage(getContext(), error));
        }
    };
    /**
     * Handed to the presenter through setIsBlog in loadFirst; nothing in this activity changes it
     * from 0.
     */
    private int type = 0;

    @Override
    public void showLoading() {
        showPD(R.string.waiting);
    }

    /**
     * Also stops the refresh animation, so a finished load never leaves the spinner running. The
     * null check is needed because lv_page is assigned only in initRefresh.
     */
    @Override
    public void dismissLoading() {
        dismissPD();
        if (lv_page != null) {
            lv_page.stopRefresh();
        }
    }
    /**
     * A non-empty cached list replaces doingList and builds the adapter. Otherwise an empty list
     * is installed, which gives the later addAll calls in showNewData and showOldData a list to
     * add to.
     */
    @Override
    public void showCacheData(TopicInfo topicInfo) {
        if (topicInfo != null && topicInfo.doingList != null &&
                topicInfo.doingList.size() > 0) {
            curAllInfo.doingList = topicInfo.doingList;
            initAdapter();
        } else {
            curAllInfo.doingList = new ArrayList<Topic>();
        }
        // Runs on both branches, so the refresh control starts whether or not the cache held
        // anything.
        lv_page.startRefreshUp();
    }

    /**
     * Builds the adapter once, bound to the current doingList. Later calls hand the list over
     * through setGroup, which matters because doingList may since have been replaced by a
     * different list object.
     */
    private void initAdapter() {
        if (pageAdapter == null) {
            pageAdapter = new BJQExpandAdapter(this, exListview,
                    isSelf, curAllInfo.doingList, this, delTopicListener);
            exListview.setAdapter(pageAdapter);
        } else {
            pageAdapter.setGroup(curAllInfo.doingList);
        }
    }

    /**
     * Newer topics go in at index 0 so they appear above what is already shown. For example, 3
     * cached topics plus 2 new ones give 5, with the new two first.
     */
    @Override
    public void showNewData(TopicInfo topicInfo) {
        lv_page.stopRefresh();
        if (curAllInfo.doingList != null) {
            curAllInfo.doingList.addAll(0, topicInfo.doingList);
            // The empty view is decided from the merged list, so it stays hidden while cached
            // items exist even if the new batch is empty.
            if (curAllInfo.doingList.size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
                if(topicInfo!=null){

                    // The response also carries the owner's profile and counts, which refresh the
                    // header above the list.
                    updateHeader(topicInfo.userName,topicInfo.userSignature,topicInfo.userPhoto,
                            topicInfo.doingTotal,topicInfo.albumTotal,topicInfo.blogTotal,topicInfo.userPhone);
                }
                initAdapter();
            }
        }
    }

    /**
     * Clears the list in place, so the adapter, which holds the same list object, sees the change
     * after the notify.
     */
    @Override
    public void onClearCache() {
        curAllInfo.doingList.clear();
        oldEnd = false;
        if (pageAdapter != null) {
            pageAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Older topics are appended at the end, below everything already loaded.
     */
    @Override
    public void showOldData(TopicInfo topicInfo) {
        lv_page.stopRefresh();
        curAllInfo.doingList.addAll(topicInfo.doingList);
        initAdapter();
        // Once the presenter's page reports the end, later onLoadNext calls show the end footer
        // instead of requesting again.
        if (topicInfo.checkEnd()) {
            oldEnd = true;
            lv_page.setFootState(LoadingFooter.FOOTState.TheEnd);
        }
    }

    @Override
    public void showMiddleData(TopicInfo topicInfo) {

    }

    @Override
    public void showNewStatus() {
        pageAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDeleteTopic(Topic topic) {

    }

    @Override
    public void onDeleteComment(TopicComment comment) {

    }

    /**
     * The failure arrives from the presenter, not from a direct Volley call.
     */
    @Override
    public void onError(VolleyError error) {
        lv_page.stopRefresh();
        BJQErrorHelper bjqErrorHelper = new BJQErrorHelper();
        if (error instanceof BJQException) {
            BJQException bjqException = (BJQException) error;
            // A BJQException whose isUp is false comes from loading older pages, so only that case
            // puts the footer into its error state.
            if (!bjqException.isUp) {
                lv_page.setFootState(LoadingFooter.FOOTState.ERROR);
            }
        }
        showToast(bjqErrorHelper.getMessage(getContext(), error));
        // Any error shows the empty view with a fallback message, regardless of how many topics
        // are already listed.
        if (emptyView != null) {
            emptyView.setVisibility(View.VISIBLE);
            tvErrorMsg.setText("暂无内容或网络异常");
        }
    }

    /**
     * The order matters here. initIntent must come first because initView reads isSelf, and
     * initView must run before loadFirst because the presenter's callbacks use lv_page, exListview
     * and the header.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_bjq);
        // With adjust-resize, the keyboard shrinks the layout, and that resize is what
        // ResizeLinerLayout reports to ContainerOnResizeListener.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        initIntent(getIntent());
        initView();
        loadFirst();
    }

    protected void initView() {
        // Must run first, because exListview and loadingHeader are both taken from lv_page below.
        initRefresh();
        user = ProcessUtil.getUser(this);
        titleTv = (TextView) findViewById(R.id.title);
        ib_add = (ImageButton) findViewById(R.id.ib_add);
        vb_edit = (ViewStub) findViewById(R.id.vb_edit);


        delTopicListener = new DelTopicListener();

        exListview = lv_page.getContentView();
        viewhide = findViewById(R.id.hide);

        loadingHeader = lv_page.getLoadingHeader();

        ImageLoader imageLoader = ImageLoader.getInstance();
        // The two false flags keep images loading during both scrolling and flinging.
        lv_page.setContentViewOnScrollListener(new PauseOnScrollListener(imageLoader,
                false, false));
        exListview.setOnChildClickListener(this);
        lv_page.setOnRefreshListener(this);
        // 班级选择
        TextView tv_slect_class = (TextView) findViewById(R.id.tv_slect_class);

        // The class selector appears only when more than one class is known. classList itself is
        // filled by loadFirst.
        if (isSelf) {
            tv_slect_class.setVisibility(View.GONE);
            TextView returnButton = (TextView) findViewById(R.id.tv_btn_left);
            returnButton.setVisibility(View.VISIBLE);
            returnButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        } else if (classList != null && classList.size() > 1) {
            tv_slect_class.setVisibility(View.VISIBLE);
            tv_slect_class.setOnClickListener(this);
        }
        initUserInfo();
        title_bar = findViewById(R.id.title_bar);
    }

    /**
     * Keys that are absent leave the field defaults, so isSelf stays false and the user id and
     * name stay null. headPhoto is read without a key check and is null if missing.
     */
    private void initIntent(Intent intent) {
        Bundle bundle = intent.getExtras();

        if (bundle != null) {
            if (bundle.containsKey("isSelf")) {
                isSelf = bundle.getBoolean("isSelf", false);
            }
            if (bundle.containsKey("userId")) {
                curUserId = bundle.getString("userId", "");
            }
            if (bundle.containsKey("userName")) {
                curUserName = bundle.getString("userName", "");
            }
            headPhoto = bundle.getString("headPhoto");
        }

    }

    /**
     * Builds a fresh model and presenter on each call, so a class switch or a full refresh
     * replaces the previous presenter.
     */
    private void loadFirst() {
        classList = getClassInfo();
        // getClassInfo always returns exactly one entry, so index 0 is always present.
        curClassItem = classList.get(0);
        curClassItem.isChecked = true;
        BJQModelImple bjqModelImple = new BJQModelImple(getContext(), curClassItem.classId);
        bjqPresenter = new BJQPresenter(bjqModelImple, this);
        // The user id is passed only when it is non-empty; otherwise the presenter keeps its own
        // default.
        if (!TextUtils.isEmpty(curUserId)) {
            bjqPresenter.setUserId(curUserId);
        }
        bjqPresenter.setIsself(isSelf);
        bjqPresenter.setIsBlog(type);
        bjqTopicDao = new BjqTopicDao();
        oldEnd = false;
        // Loading starts from the cache, and the presenter answers through showCacheData.
        cacheSubscription = bjqPresenter.loadCacheData(curAllInfo);
    }

    /**
     * Fills the header from the logged-in user and sets the title. It also routes taps on the
     * header's three counters to the talk, photo and blog screens.
     */
    protected void initUserInfo() {
        loadingHeader.setUser(user.getUserId(), user.getRealName());
        loadingHeader.setHeaderPhone(user.getMobile(),user.getSign());
        // The stored header path is relative, so the interface base URL is put in front of it.
        String header_url = Init.getInstance().getJIEKOU_BASE_URL() + user.getHeader_image_url();

        loadingHeader.setHeader(header_url);

        if (!isSelf) {
            titleTv.setText(R.string.bottom_tab_2);
            ib_add.setVisibility(View.VISIBLE);
            ib_add.setOnClickListener(this);
        } else {
            String s1;
            ib_add.setVisibility(View.GONE);
            // Falls back to the logged-in user's real name when no user name came with the launch
            // extras.
            if (TextUtils.isEmpty(curUserName)) {
                s1 = user.getRealName() + getResources().getString(R.string.my_topic);
            } else {
                s1 = curUserName + getResources().getString(R.string.my_topic);
            }
            titleTv.setText(s1);
        }

        loadingHeader.setOnItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.tv_say_count://访问“说”
                        // The talk and blog lists both open DynamicActivity, told apart by type 1
                        // or 2, with request code 0 so their results come back through
                        // onActivityResult.
                        Intent talk = new Intent(BJQActivity.this, DynamicActivity.class);
                        talk.putExtra("type", 1);
                        if (!TextUtils.isEmpty(curUserId)) {
                            talk.putExtra("userId", curUserId);
                        }
                        startActivityForResult(talk,0);
                        break;
                    case R.id.tv_photo_count://访问“相册”
                        Intent intent = new Intent(BJQActivity.this, PhotoShowActivity.class);
                        // The photo screen gets a user id only when viewing someone other than the
                        // logged-in user.
                        if (!TextUtils.isEmpty(curUserId)
                                && !curUserId.equals(user.getUserId())) {
                            intent.putExtra("userId", curUserId);
                        }
                        startActivity(intent);
                        break;
                    case R.id.tv_blog_count://访问“日志”
                        Intent blog = new Intent(BJQActivity.this, DynamicActivity.class);
                        blog.putExtra("type", 2);
                        if (!TextUtils.isEmpty(curUserId)) {
                            blog.putExtra("userId", curUserId);
                        }
                        startActivityForResult(blog,0);
                        break;
                }
            }
        });
    }

    /**
     * Binds the list, the empty view and its refresh button, and sets the empty view's default
     * message.
     */
    private void initRefresh() {
        lv_page = (FriendRefreshView) findViewById(R.id.lv_page);
        emptyView = findViewById(R.id.rl_no_content);
        tvErrorMsg = (TextView) emptyView.findViewById(R.id.tv_error_msg);
        tvflash = (TextView) emptyView.findViewById(R.id.bt_flash);
        tvflash.setVisibility(View.VISIBLE);
        tvflash.setOnClickListener(this);
        tvErrorMsg.setText("暂无数据");
        // Any touch on the list hides an open comment bar and the keyboard. Returning false lets
        // the list still scroll and click normally.
        lv_page.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (editView != null && editView.getVisibility() == View.VISIBLE) {
                    UIHelper.hideKeyBoard(getContext(), et_msg);
                    editView.setVisibility(View.GONE);
                }
                return false;
            }
        });
    }

    @Override
    public void onLoadNext() {
        // Older pages are requested until the server has reported the last page in showOldData.
        // After that the end footer is shown. An empty list also triggers a load.
        if (!oldEnd) {
            oldSubscription = bjqPresenter.loadOldData(curAllInfo);
        } else {//没有更多内容
            // Also ends the refresh animation before the end footer and the no-more toast are
            // shown.
            dismissLoading();
            lv_page.setFootState(LoadingFooter.FOOTState.TheEnd);
            showToast(R.string.errorinfo_no_more);
        }
    }

    @Override
    public void onClick(View v) {
        // btn_send's tags were set by onComment or onChildClick. A non-null reply tag means the
        // bar was opened from a comment row, so a reply is sent; otherwise a new comment is sent.
        // Text that is empty after trimming does nothing, and the bar stays open.
        switch (v.getId()) {
            case R.id.tv_slect_class:
                showAction(v);
                break;
            case R.id.ib_add:
                setRotate1(ib_add);
                showAndhidepop(this);
                break;
            case R.id.btn_send:
                String content = et_msg.getText().toString().trim();
                if (!TextUtils.isEmpty(content)) {
                    UIHelper.hideKeyBoard(getContext(), et_msg);
                    editView.setVisibility(View.GONE);
                    Object tag = v.getTag(R.id.tag_bjq_reply);
                    if (tag != null) {
                        sendReply((Topic) v.getTag(R.id.tag_bjq_comment), (TopicComment) tag);
                    } else {
                        sendComment((Topic) v.getTag(R.id.tag_bjq_comment));
                    }
                }
                break;
            // The refresh button on the empty view only hides that view; it does not reload.
            case R.id.bt_flash:
                emptyView.setVisibility(View.GONE);
                break;
        }
    }
    /**
     * A new popup is built on every tap of the add button and anchored below the title bar.
     * Dismissing it rotates the add button back to its resting angle.
     */
    private void showAndhidepop(final Activity ctx) {

        popwindow = new SelectBlogPopupWindow(ctx);
        popwindow.setPositonDownTitle(ctx.findViewById(R.id.title_bar));
        popwindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                setRotate2(ib_add);
            }
        });
    }
    /**
     * 执行点击“+”图片动画
     *
     * @param view
     */
    public void setRotate1(View view) {
        viewhide.setVisibility(View.VISIBLE);
        // The pivot is the view's centre. fillAfter keeps the 45-degree pose after the 200 ms
        // turn, which is the angle setRotate2 starts from; viewhide is shown while the popup is
        // up.
        final float centerX = view.getWidth() / 2.0f;
        final float centerY = view.getHeight() / 2.0f;
        RotateAnimation anim = null;
        anim = new RotateAnimation(0, 45, centerX, centerY);
        anim.setDuration(200);
        anim.setFillAfter(true);
        view.startAnimation(anim);
    }

    public void setRotate2(View view) {
        // Mirrors setRotate1: it hides viewhide and turns from 45 back to 0 degrees around the
        // view's centre.
        viewhide.setVisibility(View.GONE);
        final float centerX = view.getWidth() / 2.0f;
        final float centerY = view.getHeight() / 2.0f;
        RotateAnimation anim = null;
        anim = new RotateAnimation(45, 0, centerX, centerY);
        anim.setDuration(200);
        anim.setFillAfter(true);
        view.startAnimation(anim);
    }

    private void showAction(View view) {
        BJQClassPop bjqClassPop = new BJQClassPop();
        bjqClassPop.setConfimListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup tags each option with its index into classList. Choosing the class
                // already shown does nothing.
                int pos = (Integer) v.getTag();
                SSOClassInfo info = classList.get(pos);
                if (!info.classId.equals(curClassItem.classId)) {
                    curClassItem = info;
                    initUserInfo();
                    // Running loads are cancelled before the switch, so results for the old class
                    // cannot be delivered into the list that is cleared next.
                    releaseTasks();
                    bjqPresenter.switchClassId(curClassItem.classId);
                    lv_page.stopRefresh();
                    // The list is cleared and dropped, and the adapter is notified; loadFirst then
                    // rebuilds the presenter and starts from the cache again.
                    curAllInfo.doingList.clear();
                    curAllInfo.doingList = null;
                    if (pageAdapter != null) {
                        pageAdapter.notifyDataSetChanged();
                    }
                    loadFirst();
                }
            }
        });
        bjqClassPop.showActionWindow(view, getContext(), classList, curClassItem);
    }

    /**
     * Cancels each load that was started and is still live. Handles still null, because that load
     * never ran, are skipped.
     */
    private void releaseTasks() {
        if (cacheSubscription != null && !cacheSubscription.isUnsubscribed()) {
            cacheSubscription.unsubscribe();
        }
        if (newSubscription != null && !newSubscription.isUnsubscribed()) {
            newSubscription.unsubscribe();
        }
        if (oldSubscription != null && !oldSubscription.isUnsubscribed()) {
            oldSubscription.unsubscribe();
        }
    }


    /**
     * Opens the topic composer for the current class with request code 0, so a successful post
     * returns to onActivityResult.
     */
    private void toSend() {

        Intent intent = new Intent(this, SendTopicActivity.class);
        Bundle bundle = new Bundle();
        curClassItem.isChecked = true;
        bundle.putSerializable("curClassItem", curClassItem);
        bundle.putString("classInfo", classInfo);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivityForResult(intent, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK from any child screen starts an upward refresh of the list.
        if(resultCode == RESULT_OK){
            lv_page.startRefreshUp();
        }
        // Request 0 with data means a detail screen handed back an edited topic with its likes,
        // comments and attachments, plus its index as num. The topic at that index is replaced;
        // num of -1 leaves the list unchanged.
        if (requestCode == 0 && data != null) {
            int num=data.getIntExtra("num",-1);
            Topic topic=(Topic)data.getExtras().get("topic");
            ArrayList<TopicLike> like=data.getParcelableArrayListExtra("like");
            ArrayList<TopicComment> comment=data.getParcelableArrayListExtra("comment");
            ArrayList<TopicAttach> attaches=data.getParcelableArrayListExtra("attach");
            topic.likeList=like;
            topic.setTotalComment(comment);
            topic.attachList=attaches;

                if (num != -1) {
                    curAllInfo.doingList.set(num, topic);
                    initAdapter();
                }
        }


        // Result code 333 means the returned topic was deleted. It is removed by object equality,
        // and when it was the first item (num 0), onRefresh reloads.
        if(resultCode==333)
        {
            int num=data.getIntExtra("num",-1);
            Topic topic=(Topic)data.getExtras().get("topic");
            curAllInfo.doingList.remove(topic);
            pageAdapter.notifyDataSetChanged();
            if(num==0)
            {
                onRefresh();
            }
        }
    }

    @Override
    public void onComment(View convertView,View view, Topic topic,int pos) {
        // itemDis starts at the bottom of the topic row. The measured height of each comment row
        // below it is then added, so the later scroll brings the row's last comment into view. For
        // example, a row bottom of 400 with two 60 px comments gives 520.
        int itemDis = convertView.getBottom();
        int childCount = pageAdapter.getChildrenCount(pos);

        if(childCount>0) {
            int totalHeight = 0;

            for (int i = 0; i < childCount; i++) {
                View view1 = pageAdapter.getChildView(pos,i,false,null,exListview);
                // Measuring with UNSPECIFIED gives each row's natural height. Passing a null
                // convertView makes the adapter build a new row view for the measurement.
                view1.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
                        .makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                totalHeight += view1.getMeasuredHeight();
                LogUtil.d("totalHeight=" + totalHeight);
            }
            itemDis+=totalHeight;
        }
        // The first use inflates the stub and wires its text field, cap watcher and send button.
        // Later uses reuse those views.
        if(editView==null){
            editView = vb_edit.inflate();
            et_msg = (EditText) editView.findViewById(R.id.et_msg);
            et_msg.addTextChangedListener(intpuTextWatcher);
            btn_send = (Button) editView.findViewById(R.id.btn_send);
            resize_layout = (ResizeLinerLayout) findViewById(R.id.resize_layout);
        }
        if (editView.getVisibility() == View.GONE) {
            editView.setVisibility(View.VISIBLE);
        }
        et_msg.setText("");
        // A new resize listener carries this row's distance, so the scroll performed when the
        // keyboard opens targets this topic.
        resize_layout.setOnResizeListener(new ContainerOnResizeListener(itemDis,pos));
        // Posting the focus and keyboard request makes it run after the bar has become visible.
        et_msg.postDelayed(new Runnable() {
            @Override
            public void run() {
                et_msg.requestFocus();
                UIHelper.showKeyBoard(getContext(),et_msg);
            }
        },0);
        btn_send.setTag(R.id.tag_bjq_comment,topic);
        // Clearing the reply tag makes the send button post a plain comment, not a reply left over
        // from earlier.
        btn_send.setTag(R.id.tag_bjq_reply, null);
        btn_send.setOnClickListener(this);
    }

    /**
     * The comment is built from the current user and the trimmed input. Topics with an empty
     * blogDesc go through BJQApi and are shown locally only after a successful response; blog
     * topics go through sendBlog with action 1.
     */
    private void sendComment(final Topic topic){
        final TopicComment comment = new TopicComment();
        comment.username = user.getRealName();
        comment.commentUserName = user.getRealName();
        comment.topic = topic;
        comment.classid = curClassItem.classId;
        comment.commentDesc = et_msg.getText().toString().trim();
        comment.resourceid = topic.id;
        if(TextUtils.isEmpty(topic.blogDesc)) {
            Response.Listener<BaseBean> listener = new Response.Listener<BaseBean>() {
                @Override
                public void onResponse(BaseBean response) {
                    if(response.isSuccess()) {
                        refreshComment(comment,topic);
                    }else {
                        showToast(R.string.errorinfo_submit_fail);
                    }
                }
            };
            BJQApi.sendComment(getContext(), comment, listener, errorListener);
        }else{

            sendBlog(1,comment,topic);


        }
    }
    /**
     * Links the comment to its topic, raises replynum by one and appends the comment. The notify
     * then redraws the topic with the new child.
     */
    public void refreshComment( TopicComment response,Topic topic ) {

        response.topic=topic;
        topic.replynum++;
        topic.getTotalComment().add(response);
        pageAdapter.notifyDataSetChanged();
    }

    /**
     * Plain topics send a like through BJQApi and change the local like list only on success. Blog
     * topics go through sendBlog with action 0, which toggles the same list once the post
     * succeeds.
     */
    @Override
    public void onLikedChanged(View view,final Topic topic,boolean isLiked) {
        if(TextUtils.isEmpty(topic.blogDesc)) {
            Response.Listener<BaseBean> listener = new Response.Listener<BaseBean>() {
                @Override
                public void onResponse(BaseBean response) {
                    if(response.isSuccess()) {
                        refreshLike(topic,response);
                    }else {
                        showToast(R.string.errorinfo_submit_fail);
                    }
                }
            };
            BJQApi.likeTopic(getContext(), topic.id, listener, errorListener);
        }
        else
        {
            sendBlog(0,null,topic);
        }
    }


    /**
     * num selects the action: 0 posts a like, 1 posts a comment. It is also passed back as
     * msg.what so the handler knows which local update to apply; a failed request passes -1.
     */
    private void  sendBlog(final int num, TopicComment comment,final Topic topic){
         String url="";
        JSONObject obj = new JSONObject();
        if(num==0){
            try{
                // The endpoint is built from the logged-in user's domain base URL. The body is a
                // JSON object naming the topic's doingId and the user.
                url = user.getDomain().getBss_url()+"/rrtzone/interface/dynamicClick.action";
                obj.put("doingId", topic.doingId);
                obj.put("userId",user.getUserId());
                obj.put("doingType", "blogid");
            }catch (JSONException e){
                e.printStackTrace();
            }
        }else if(num==1){
            try{
                url = user.getDomain().getBss_url()+"/rrtzone/interface/dynamicComment.action";
                obj.put("doingId", topic.doingId);
                obj.put("userId",user.getUserId());
                obj.put("message", comment.commentDesc);
            }catch (JSONException e){
                e.printStackTrace();
            }
        }

        // Both values are copied into finals so the worker thread can read them.
        final String params = obj.toString();
        final String finalUrl = url;
        new Thread(new Runnable() {

            @Override
            public void run() {
                // The HTTP post runs off the main thread. Only the outcome and the topic travel
                // back, as a Message.
                boolean sent = HttpUtils.sendMessage(finalUrl, params);
                Message ms =new Message();
                ms.obj=topic;
                ms.what=sent ? num : -1;
                handler.sendMessage(ms);
            }
        }).start();
    }

    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs there
     * and may touch the adapter. what 0 toggles the like and 1 adds the comment; anything else,
     * including -1 from a failed post, shows the failure toast.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            Topic topic=(Topic)msg.obj;
            if(msg.what==0){
                refreshLike(topic,null);
            }else if(msg.what==1){
                refreshComment(topic);
            }else{
                showToast(R.string.errorinfo_submit_fail);
            }

        }
    };

    /**
     * Used on the blog path. It reads et_msg when the message is handled, not when the post was
     * sent, and leaves replynum unchanged.
     */
    private void refreshComment(final Topic topic) {

        TopicComment comment = new TopicComment();
        comment.username=user.getRealName();
        comment.commentUserName=user.getRealName();
        comment.topic=topic;
        comment.commentDesc = et_msg.getText().toString().trim();
        comment.resourceid = topic.id;
        topic.getTotalComment().add(comment);
        pageAdapter.notifyDataSetChanged();
    }
    /**
     * Toggles the current user's like on the topic. It looks for an existing like with the same
     * user name and id: a match is removed and liked drops by one, but never below zero; no match
     * adds a new like and raises liked. For example, liked 3 with the user already listed becomes
     * 2.
     */
    public void refreshLike(final Topic topic,BaseBean bean) {
        boolean iscontain=false;
        int num=-1;
        TopicLike topicLike = new TopicLike();
        topicLike.createtime = DateUtil.getCurDate(System.currentTimeMillis());
        topicLike.likeUserId = Integer.valueOf(user.getUserId());
        topicLike.likeUserName = user.getRealName();
        if(topic.likeList==null)
            topic.likeList=new ArrayList<TopicLike>();
        topicLike.topic=topic;
        if(topic.likeList.size()!=0) {
            // When more than one entry matches, num ends on the last match, and only that one is
            // removed.
            for (int i = 0; i < topic.likeList.size(); i++) {
                if (topic.likeList.get(i).likeUserName.equals(topicLike.likeUserName)
                        &&topic.likeList.get(i).likeUserId==topicLike.likeUserId) {
                    iscontain=true;
                    num=i;

                }
            }
        }
        if(iscontain)
        {
            topic.likeList.remove(num);
            if(topic.liked>0)
                topic.liked--;
            else
                topic.liked=0;
        }
        else {
            topic.likeList.add(topicLike);
            topic.liked++;
        }
            pageAdapter.notifyDataSetChanged();
    }

    /**
     * Builds a reply to an existing comment, addressed to that comment's author, and adds it
     * locally only after the server confirms success.
     */
    private void sendReply(final Topic topic,TopicComment comment){
        final TopicComment tempComment = new TopicComment();
        tempComment.username = user.getRealName();
        tempComment.commentUserName = user.getRealName();
        tempComment.classid = curClassItem.classId;
        tempComment.commentDesc = et_msg.getText().toString().trim();
        tempComment.resourceid = topic.id;
        String pid = comment.pid;
        // Replies stay one level deep under a root comment. A comment with no pid is a root, so
        // its id becomes the pid; otherwise its pid is reused. For example, replying to comment 7
        // (no pid) gives pid 7, and replying to comment 9 (pid 7) also gives pid 7.
        if(TextUtils.isEmpty(pid)) {
            tempComment.pid = comment.id;
        }else{
            tempComment.pid = comment.pid;
        }
        tempComment.reusername = comment.username;
        tempComment.retruename = comment.commentUserName;
        tempComment.replyUserId = comment.commentUserId;
        tempComment.topic=topic;
        Response.Listener<BaseBean> listener = new Response.Listener<BaseBean>() {
            @Override
            public void onResponse(BaseBean response) {
                if(response.isSuccess()) {
                    refreshComment(tempComment,topic);
                }else {
                    showToast(R.string.errorinfo_submit_fail);
                }
            }
        };
        BJQApi.sendReply(getContext(), tempComment, listener, errorListener);
    }

    /**
     * Leaving the screen closes the comment bar and keyboard, then stores the class being viewed
     * through a new context-only model.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if(editView!=null) {
            editView.setVisibility(View.GONE);
        }
        if(et_msg!=null) {
            UIHelper.hideKeyBoard(getContext(), et_msg);
        }
        BJQModelImple bjqModelImple = new BJQModelImple(this);
        bjqModelImple.saveCacheClass(curClassItem);
    }

    /**
     * Reacts to the resize that adjust-resize causes when the keyboard opens or closes, for the
     * row that opened the comment bar.
     */
    public class ContainerOnResizeListener implements
            ResizeLinerLayout.OnResizeListener {
        private int pos;
        private int itemDis;
        private ContainerOnResizeListener( int itemDis,int pos) {
            this.pos = pos;
            this.itemDis = itemDis;
        }
        @Override
        public void onLayout(final int newTop,final int yDis) {
            // A shrink of more than 200 px is treated as the keyboard opening, and the list
            // scrolls by itemDis plus the title height minus newTop. For example, 520 + 100 − 300
            // scrolls 320 px over 500 ms. A growth of more than 200 px hides the bar; smaller
            // changes are ignored.
            if (yDis < -200) {
                // 键盘弹起
                int titleHeight = title_bar.getHeight();
                final int scorollBy = itemDis+titleHeight-newTop;
                exListview.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        exListview.smoothScrollBy(scorollBy, 500);
                    }
                }, 0);
            } else if (yDis > 200) {
                // 键盘关闭
                if (editView != null && editView.getVisibility() == View.VISIBLE) {
                    editView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Alternates between two actions: the first call loads newer topics, and the next restarts
     * through loadFirst and rebinds the adapter. A third call loads newer topics again, and so on.
     */
    @Override
    public void onRefresh() {
        if (!upFresh) {
            newSubscription = bjqPresenter.loadNewData(curAllInfo);
            upFresh = true;
        } else//刷新列表
        {
            upFresh = false;
            loadFirst();
            initAdapter();
        }
    }

    /**
     * Tapping another user's comment opens the bar in reply mode and returns false. Tapping one's
     * own comment, matched by real name, returns true and opens nothing.
     */
    @Override
    public boolean onChildClick(ExpandableListView parent, View v,
                                int groupPosition, int childPosition, long id) {
        boolean consumed = false;
        ExpandableListAdapter expandableListAdapter = parent.getExpandableListAdapter();
        Topic topic = (Topic) expandableListAdapter.getGroup(groupPosition);
        TopicComment comment = (TopicComment) expandableListAdapter.getChild(groupPosition, childPosition);
        int itemDis = v.getBottom();
        if (!comment.commentUserName.equals(user.getRealName())) {
            if(editView==null){
                editView = vb_edit.inflate();
                et_msg = (EditText) editView.findViewById(R.id.et_msg);
                et_msg.addTextChangedListener(intpuTextWatcher);
                btn_send = (Button) editView.findViewById(R.id.btn_send);
                resize_layout = (ResizeLinerLayout) findViewById(R.id.resize_layout);
            }
            if (editView.getVisibility() == View.GONE) {
                editView.setVisibility(View.VISIBLE);
            }
            et_msg.setText("");
            // The distance comes from the tapped comment row's bottom, so the scroll on keyboard
            // open aims at that comment.
            resize_layout.setOnResizeListener(new ContainerOnResizeListener(itemDis,
                    groupPosition));
            // Waits 200 ms before focusing, where onComment posts with no delay.
            et_msg.postDelayed(new Runnable() {
                @Override
                public void run() {
                    et_msg.requestFocus();
                    UIHelper.showKeyBoard(getContext(), et_msg);
                }
            }, 200);
            btn_send.setTag(R.id.tag_bjq_comment, topic);
            btn_send.setTag(R.id.tag_bjq_reply, comment);
            btn_send.setOnClickListener(this);
        } else
        {
            consumed = true;
        }
        return consumed;
    }

    /**
     * 删除自己的某条评论
     * @param topic
     * @param comment
     */
    private void delComment(final Topic topic, final TopicComment comment){
        // Only after the dialog is confirmed is the delete request sent. On a successful response
        // the comment is dropped from its topic locally; a failed response leaves it in place.
        showAlertDialog(R.string.tip, "是否删除该条评论？",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Response.Listener<BJQCodeMsg> delCommentListener = new Response.Listener<BJQCodeMsg>() {
                    @Override
                    public void onResponse(BJQCodeMsg response) {
                        if(response.isSuccess())
                        {
                            topic.removeChild(comment);
                            pageAdapter.notifyDataSetChanged();
                        }
                    }
                };
                TopicComment tempCommment = new TopicComment();
                tempCommment.pid = comment.pid;
                tempCommment.id = comment.id;
                tempCommment.username = comment.username;
                BJQApi.delComment(getContext(),topic.id,comment, delCommentListener, errorListener);
                dialog.dismiss();
            }
        });
    }

    /**
     * Given to the adapter for topic rows. Deletion is confirmed first, then sent to the server,
     * and the topic is removed locally only after success.
     */
    public class DelTopicListener implements BjqDelListener {

        @Override
        public void onDelete(final Topic topic,final int pos) {
            showAlertDialog(R.string.tip,"确认删除该条话题？", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Response.Listener<BJQCodeMsg> delTopicListener = new Response.Listener<BJQCodeMsg>() {
                        @Override
                        public void onResponse(BJQCodeMsg response) {
                            if(response.isSuccess()) {
                                curGroupPos=pos;
                                curAllInfo.doingList.remove(topic);
                                pageAdapter.notifyDataSetChanged();
                                // Deleting the first topic calls onRefresh, which, depending on
                                // upFresh, either loads newer topics or reloads from scratch.
                                if(pos==0)
                                    onRefresh();
                            }
                        }
                    };
                    BJQApi.delDynamic(getContext(), topic, delTopicListener, errorListener);
                    dialog.dismiss();
                }
            });

        }
    }

    private enum State {
        UP, DOWN, DEL
    }

    /**
     * Caps the comment field at 300 characters. Text pushed past the cap is cut back to it with a
     * toast; for example, pasting up to 320 characters removes the last 20.
     */
    private TextWatcher intpuTextWatcher = new TextWatcher() {

        private final static int INPUT_NUM = 300;
        private CharSequence temp;

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            temp = s;
        }
        @Override
        public void afterTextChanged(Editable s) {
            // temp is the sequence captured in beforeTextChanged, and its length decides whether
            // to trim.
            if(temp.length() > INPUT_NUM) {
                showToast("文本内容请勿超过" + INPUT_NUM +"个文字");
                s.delete(INPUT_NUM, temp.length());
            }
        }
    };


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any load still running so the presenter cannot call back into a destroyed
        // activity.
        releaseTasks();
    }
    /**
     * Each call returns a new one-item list with a fixed class, so loadFirst always works on a
     * fresh item and the class selector stays hidden.
     */
    private List<SSOClassInfo> getClassInfo(){
        List<SSOClassInfo> retList = new ArrayList<>();
        SSOClassInfo item = new SSOClassInfo();
        item.classId = "1";
        item.className = "家校圈";
        retList.add(item);
        return retList;
    }
    /**
     * The roleName parameter receives the topic info's user signature and is shown beside the
     * phone. The user id shown stays the logged-in user's, while the name comes from the response.
     */
    private void updateHeader(String name,String roleName,String headerPhoto,String doingnum, String ablumnum, String blognum,String phone){
        loadingHeader.setUser(user.getUserId(),name);
        Log.e(this.getLocalClassName(),"roleName:"+roleName);
        loadingHeader.setHeader(headerPhoto);
        loadingHeader.setHeaderPhone(phone,roleName);
        loadingHeader.setnum(doingnum,ablumnum,blognum);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Applies only when not in isSelf mode. exitTime starts at 0, so the first press always
        // shows the toast and records the time.
        if (keyCode == KeyEvent.KEYCODE_BACK && isSelf == false) {// 返回
            // Two presses within 2000 ms end the process. Presses at 0 and 1500 ms exit, while
            // presses at 0 and 2500 ms show the toast again.
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                ToastUtils.show(getApplicationContext(),"再按一次退出程序");
                exitTime = System.currentTimeMillis();
                return true;
            } else {
                finish();
                System.exit(0);// 完全退出应用
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
