/*
 * Displays one user's topics in an expandable list with pull-to-refresh and paging, where each
 * topic is a group row and its comments are the child rows. A BJQPresenter does the loading and
 * reports back through the BJQView callbacks (cached, new, old data and errors). Each callback
 * edits curAllInfo.doingList and then rebinds the adapter. Startup order is onCreate, then
 * initIntent, initView and loadFirst. Likes, comments and replies go through BJQApi Volley calls
 * or through sendBlog on a worker thread whose result reaches the main-thread handler. The comment
 * bar is inflated once from a ViewStub, and btn_send's tags tell onClick which topic or comment
 * the typed text answers.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.edu.renrentong.R;
import com.edu.renrentong.activity.SelectBlogPopupWindow;
import com.edu.renrentong.activity.base.BaseActivity;
import com.edu.renrentong.activity.base.UIHelper;
import com.edu.renrentong.activity.rrt.SendBlogActivity;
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
import com.edu.renrentong.util.ProcessUtil;
import com.edu.renrentong.widget.ResizeLinerLayout;
import com.edu.renrentong.widget.page.FriendRefreshView2;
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
 * Acts as the presenter's view and as the adapter's FloatPopListener (comment and like taps), and
 * handles child-row clicks and the refresh view's refresh and load-next events.
 */
public class DynamicActivity extends BaseActivity implements View.OnClickListener, FloatPopListener, ExpandableListView.OnChildClickListener, FriendRefreshView2.OnRefreshListener, BJQView {
	private Button btn_send;
	private View emptyView;
	/**
	 * type 1 selects the first title pair in initUserInfo, SendTopicActivity, and the BJQApi path
	 * for likes and comments. num starts at 0 and only DelTopicListener changes it, so only the
	 * first successful topic deletion triggers onRefresh.
	 */
	private int type, num;
	private SelectBlogPopupWindow popwindow;
    private User user;
    private String headPhoto;
    private TextView titleTv;
    /**
     * Flips on every onRefresh call, so calls alternate between loading newer data and a full
     * reload through loadFirst.
     */
    private boolean upFresh;
    private TextView tvsend;
    private ViewStub vb_edit;
    private FriendRefreshView2 lv_page;
    private View title_bar, editView;
	private EditText et_msg;
	private ResizeLinerLayout resize_layout;
	private ExpandableListView exListview;
	private BJQExpandAdapter pageAdapter;
	private BJQPresenter bjqPresenter;
	private DelTopicListener delTopicListener;
	private SSOClassInfo curClassItem;
    private String curUserId;
	private String curUserName;
	private LoadingHeader loadingHeader;
	private List<SSOClassInfo> classList;
	/**
	 * Its doingList is handed to the adapter in initAdapter and to every presenter load, and each
	 * show callback edits it in place.
	 */
	private TopicInfo curAllInfo = new TopicInfo();
	/**
	 * Set once a page of older data reports checkEnd; loadFirst and onClearCache reset it so
	 * paging can start over.
	 */
	private boolean oldEnd = false;
    /**
     * Defaults to true and is replaced only when the launching intent carries an isSelf extra.
     */
    private boolean isSelf = true;
    /**
     * The three subscriptions are kept only so releaseTasks can cancel pending loads on a class
     * switch or in onDestroy.
     */
    private Subscription newSubscription;
	private Subscription oldSubscription;
	private Subscription cacheSubscription;
	private ImageButton ib_add,ibBack;
	private String classInfo;
	private BjqTopicDao bjqTopicDao;
	/**
	 * Records the group position of the topic most recently deleted through DelTopicListener.
	 */
	public int curGroupPos;

	@Override
	public void showLoading() {
		showPD(R.string.waiting);
	}

	@Override
	public void dismissLoading() {
		dismissPD();
		if (lv_page != null) {
			lv_page.stopRefresh();
		}
	}

	/**
	 * Cached topics, when present, become the list and build the adapter.
	 */
	@Override
	public void showCacheData(TopicInfo res){
		if (null != res && null != res.doingList && res.doingList.size() > 0) {
			this.curAllInfo.doingList = res.doingList;
			initAdapter();
		} else {
			// A null or empty cache still leaves a non-null empty list, so the addAll calls in
			// showNewData and showOldData have a list to work on.
			this.curAllInfo.doingList = new ArrayList<>();
		}
		// Whatever the cache held, an upward refresh starts so newer topics are requested after
		// the cache is shown.
		lv_page.startRefreshUp();
	}

    /**
     * Skips all work while doingList is null, which is the state showAction leaves between
     * clearing a class and the next cached result.
     */
    @Override
    public void showNewData(TopicInfo res) {
        lv_page.stopRefresh();
        if (curAllInfo.doingList != null) {
            // Newer topics go in front. For example, a list [C, B] with a response [E, D] becomes
            // [E, D, C, B].
            curAllInfo.doingList.addAll(0, res.doingList);
            // The empty view is checked after merging, so it shows only when neither the cache nor
            // the response had any topics.
            if (curAllInfo.doingList.size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
                initAdapter();
            }
        }
    }

	/**
	 * The first call builds the adapter from the current list, with this activity as its float
	 * listener and the delete listener. Later calls only swap the group list, so exListview must
	 * already exist, which initView makes sure of.
	 */
	private void initAdapter() {
		if(pageAdapter == null) {
			pageAdapter = new BJQExpandAdapter(this, exListview,isSelf,
					curAllInfo.doingList, this,delTopicListener);
			exListview.setAdapter(pageAdapter);
		} else {
			pageAdapter.setGroup(curAllInfo.doingList) ;
		}
	}

	/**
	 * Clears the list in place rather than replacing it, and resets oldEnd so older pages can be
	 * requested again.
	 */
	@Override
	public void onClearCache() {
		curAllInfo.doingList.clear();
		// Without this reset, onLoadNext would keep reporting the end after the data were
		// reloaded.
		oldEnd = false;
		if (null != pageAdapter) {
			pageAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Older topics are appended at the end, the opposite of showNewData.
	 */
	@Override
	public void showOldData(TopicInfo res) {
        lv_page.stopRefresh();
        curAllInfo.doingList.addAll(res.doingList);
        initAdapter();
        // checkEnd marks the last page. From then on onLoadNext stops asking the presenter and
        // shows the end footer and toast instead.
        if (res.checkEnd()) {
            oldEnd = true;
            lv_page.setFootState(LoadingFooter.FOOTState.TheEnd);
        }
	}

	@Override
	public void showMiddleData(TopicInfo response) {

	}

	/**
	 * Only redraws the rows, so the adapter must have been built by an earlier data callback.
	 */
	@Override
	public void showNewStatus() {
        pageAdapter.notifyDataSetChanged();
    }

	@Override
	public void onDeleteTopic(Topic topic) {

	}

	@Override
	public void onDeleteComment(TopicComment topicComment) {

	}

	/**
	 * Both the refresh spinner and the toast run for every error. The footer switches to its error
	 * state only for a BJQException whose isUp flag is false.
	 */
	@Override
	public void onError(VolleyError error) {
        lv_page.stopRefresh();
        BJQErrorHelper helper = new BJQErrorHelper();
        // Other VolleyError types leave the footer as it is.
        if (error instanceof BJQException) {
            BJQException ex = (BJQException) error;
            if (!ex.isUp) {
                lv_page.setFootState(LoadingFooter.FOOTState.ERROR);
            }
        }
        showToast(helper.getMessage(getContext(), error));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_bjq_two);
		// The adjust-resize mode makes the window layout shrink when the keyboard opens.
		// ResizeLinerLayout reports that change to ContainerOnResizeListener.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// initIntent runs before initView because initView branches on isSelf, and initView runs
		// before loadFirst because the data callbacks use lv_page and exListview.
		initIntent(getIntent());
		initView();
		loadFirst();
	}

	protected void initView() {
		// Must come first: it assigns lv_page, which the content view, the header and the
		// listeners below are taken from.
		initRefresh();
		user = ProcessUtil.getUser(this) ;
		titleTv = (TextView) findViewById(R.id.title);
		ibBack = (ImageButton) findViewById(R.id.image_btn_left);
		ibBack.setVisibility(View.VISIBLE);
		ibBack.setOnClickListener(this);
        ib_add = (ImageButton) findViewById(R.id.ib_add);
        ib_add.setVisibility(View.GONE);
        vb_edit = (ViewStub) findViewById(R.id.vb_edit);
		delTopicListener = new DelTopicListener();
		// The ExpandableListView inside the refresh view gets the adapter and the child-click
		// listener.
		exListview = lv_page.getContentView();
        loadingHeader = lv_page.getLoadingHeader();
		title_bar = findViewById(R.id.title_bar);
		tvsend = (TextView) findViewById(R.id.tv_send);
		tvsend.setOnClickListener(this);
		final ImageLoader imageLoader = ImageLoader.getInstance();
		// Both flags are false, so image loading continues while the list scrolls and flings.
		lv_page.setContentViewOnScrollListener(new PauseOnScrollListener(imageLoader, false, false));
		exListview.setOnChildClickListener(this);
		lv_page.setOnRefreshListener(this);
		TextView tv_slect_class = (TextView)findViewById(R.id.tv_slect_class);
		// The activity's own view hides the class selector and shows a text back button. Otherwise
		// the selector appears only when classList holds more than one class.
		if (isSelf) {
			tv_slect_class.setVisibility(View.GONE);
			TextView returnButton = (TextView) findViewById(R.id.tv_btn_left);
			returnButton.setVisibility(View.VISIBLE);
			returnButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DynamicActivity.this.finish();
				}
			});
		} else {
			if (classList != null && classList.size() > 1) {
				tv_slect_class.setVisibility(View.VISIBLE);
				tv_slect_class.setOnClickListener(this);
			}
		}
		initUserInfo();
	}



    /**
     * Extras that are missing keep their defaults: isSelf stays true and the user id and name stay
     * null. getInt yields 0 for a missing type, which selects the non-1 mode.
     */
    private void initIntent(Intent itn) {
		Bundle bundle = itn.getExtras();
		if (null != bundle) {
			// containsKey guards keep the field defaults when the caller leaves an extra out.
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
			type = bundle.getInt("type");
		}
    }

	/**
	 * Used both at startup and for every reload. It rebuilds the presenter for the first class in
	 * the list and starts over from the cache.
	 */
	private void loadFirst() {
		classList = getClassInfo();
		// getClassInfo always returns one entry, so that entry becomes the current class and is
		// marked checked.
		curClassItem = classList.get(0);
		curClassItem.isChecked = true;
		BJQModelImple bjqModelImple = new BJQModelImple(getContext(), curClassItem.classId);
		bjqPresenter = new BJQPresenter(bjqModelImple, this);
		// The presenter is given a user id only when one came with the intent, and an empty id
		// counts as missing.
		if (!TextUtils.isEmpty(curUserId)) {
			bjqPresenter.setUserId(curUserId);
		}
		bjqPresenter.setIsself(isSelf);
		bjqPresenter.setIsBlog(type);
		bjqTopicDao = new BjqTopicDao();
		oldEnd = false;
		// Kept so releaseTasks can cancel the cache load if the class changes or the activity is
		// destroyed.
		cacheSubscription = bjqPresenter.loadCacheData(curAllInfo);
	}

	protected void initUserInfo() {
		if(type == 1){   //说说界面
			titleTv.setText("说说");
			tvsend.setText("发说说");
		}else { //日志界面
			titleTv.setText("日志");
			tvsend.setText("发日志");
		}
	}

	private void initRefresh() {
		lv_page = (FriendRefreshView2) findViewById(R.id.lv_page);
		emptyView = findViewById(R.id.rl_no_content);
	    ((TextView) emptyView.findViewById(R.id.tv_error_msg)).setText(R.string.tips_no_topic);
		// Any touch on the list first hides an open comment bar and its keyboard.
		lv_page.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (editView != null && editView.getVisibility() == View.VISIBLE) {
					UIHelper.hideKeyBoard(getContext(), et_msg);
					editView.setVisibility(View.GONE);
				}
				// Returning false leaves the touch unconsumed, so the list still scrolls and
				// handles clicks.
				return false;
			}
		});
	}

	@Override
	public void onLoadNext() {
		// older pages are requested until the server has reported the last page in showOldData
		if (!oldEnd) {
			oldSubscription = bjqPresenter.loadOldData(curAllInfo);
		} else {
			// dismissLoading also stops the refresh spinner before the footer is set to the end
			// state.
			dismissLoading();
			lv_page.setFootState(LoadingFooter.FOOTState.TheEnd);
			showToast(R.string.errorinfo_no_more);
		}
    }

	public void onClick(View v) {
		switch(v.getId()){
		case R.id.image_btn_left:
			setResult(RESULT_OK);
			finish();
			break;
		case R.id.tv_slect_class:
			showAction(v);
			break;
		// Both send screens use request code 0, which onActivityResult checks when they return.
		case R.id.tv_send:
			if(type == 1){
				Intent intent = new Intent(this, SendTopicActivity.class);
				startActivityForResult(intent, 0);
			}else{
				Intent intent = new Intent(this, SendBlogActivity.class);
				startActivityForResult(intent, 0);
			}
			break;
		// Input that is blank after trimming is ignored, and the bar stays open.
		case R.id.btn_send:
			String content = et_msg.getText().toString().trim();
			if (!TextUtils.isEmpty(content)) {
				UIHelper.hideKeyBoard(getContext(), et_msg);
				editView.setVisibility(View.GONE);
				// onChildClick sets a reply tag and onComment clears it. So a tagged comment means
				// the text is a reply to it, and no tag means a new comment on the tagged topic.
				Object oReply = v.getTag(R.id.tag_bjq_reply);
				if(null != oReply){
					sendReply((Topic)v.getTag(R.id.tag_bjq_comment), (TopicComment)oReply);
				}else{
					sendComment((Topic)v.getTag(R.id.tag_bjq_comment));
				}
			}
			break;
		}
	}

	/**
	 * The hardware back key sets RESULT_OK like the title back button before finishing.
	 */
	public boolean  onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(RESULT_OK);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	private void showAndhidepop(Activity ctx) {
		popwindow = new SelectBlogPopupWindow(ctx);
		popwindow.setPositonDownTitle(ctx.findViewById(R.id.title_bar));
	}

    /**
     * Lets the user pick a class from a popup and reloads the list for that class.
     */
    private void showAction(View view) {
        BJQClassPop pop = new BJQClassPop();
		pop.setConfimListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup tags the clicked view with its position in classList.
				int pos = (Integer) v.getTag();
				SSOClassInfo curInfoClass = classList.get(pos);
				String classId = curInfoClass.classId;
				// Picking the class already shown does nothing.
				if (!classId.equals(curClassItem.classId)) {
					curClassItem = curInfoClass;
					initUserInfo();
					// Pending loads for the old class are cancelled before the presenter switches
					// classes, so their results cannot land in the new list.
					releaseTasks();
					bjqPresenter.switchClassId(classId);
					lv_page.stopRefresh();
					// The list is emptied and set to null. Until showCacheData assigns a new list,
					// showNewData skips its work.
					curAllInfo.doingList.clear();
					curAllInfo.doingList = null;
					if (null != pageAdapter) {
						pageAdapter.notifyDataSetChanged();
					}
					// Rebuilds the presenter and restarts from the cache for the new class.
					loadFirst();
				}
			}
		});
        pop.showActionWindow(view, getContext(), classList, curClassItem);
    }

	/**
	 * Each subscription is cancelled only if it exists and is still active, so calling this more
	 * than once is harmless.
	 */
	private void releaseTasks() {
		if (null != cacheSubscription && !cacheSubscription.isUnsubscribed()) {
			cacheSubscription.unsubscribe();
		}
		if (null != newSubscription && !newSubscription.isUnsubscribed()) {
			newSubscription.unsubscribe();
		}
		if (null != oldSubscription && !oldSubscription.isUnsubscribed()) {
			oldSubscription.unsubscribe();
		}
	}
	
	/**
	 * Opens SendTopicActivity with request code 0, passing the current class, marked checked, and
	 * classInfo as extras.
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

	/**
	 * Handles three outcomes: a refresh request, an edited topic coming back, and a deleted topic.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// An OK result from any screen starts an upward refresh.
		if(resultCode == RESULT_OK){
			lv_page.startRefreshUp();
		}
		// A topic returned under code 0 carries its like, comment and attachment lists as separate
		// extras, which are put back on the topic here.
		if (requestCode == 0 && data != null) {
			int	num = data.getIntExtra("num", -1);
			Topic topic = (Topic)data.getExtras().get("topic");
			ArrayList<TopicLike> like = data.getParcelableArrayListExtra("like");
			ArrayList<TopicComment> comment = data.getParcelableArrayListExtra("comment");
			ArrayList<TopicAttach> attaches = data.getParcelableArrayListExtra("attach");
			topic.likeList = like;
			topic.setTotalComment(comment);
			topic.attachList = attaches;
			// num is the topic's index in doingList, and -1 means none was sent. For example, num
			// 2 replaces the third topic with the returned one.
			if(num != -1) {
				curAllInfo.doingList.set(num,topic);
				initAdapter();
			}
		}
		// Result code 333 means the topic was deleted. List.remove(Object) finds it through
		// Topic's equals.
		if(resultCode == 333) {
			int	num = data.getIntExtra("num", -1);
			Topic topic = (Topic)data.getExtras().get("topic");
			// Removal goes through equals, so the returned Topic must compare equal to the list
			// entry for the row to go away.
			curAllInfo.doingList.remove(topic);
			pageAdapter.notifyDataSetChanged();
			// When num is 0, onRefresh also runs after the removal.
			if (num == 0) {
				onRefresh();
			}
		}
	}

	/**
	 * Opens the comment bar for a new top-level comment on the topic at group position pos.
	 */
	@Override
	public void onComment(final View convertView,final View view, final Topic topic, final int pos) {
		int itemBottom = convertView.getBottom();


		// The group row's bottom is extended by the measured height of each comment row below it.
		// For example, a bottom of 400 with children 60 and 80 tall gives 540, and
		// ContainerOnResizeListener scrolls by that value.
		int childrenCount = pageAdapter.getChildrenCount(pos);
		if(childrenCount > 0) {
			int totalHeight = 0;
			for(int i = 0; i < childrenCount; i++) {
				View childView = pageAdapter.getChildView(pos, i, false, null, exListview);
				// Each row is measured with UNSPECIFIED specs, so the height is its natural size
				// with no width or height limit.
				childView.measure(View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED),View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED));
				totalHeight = totalHeight + childView.getMeasuredHeight();
				LogUtil.d("totalHeight=" + totalHeight);
			}
			itemBottom = itemBottom + totalHeight;
		}

		// The ViewStub can be inflated only once, so later calls reuse editView and its fields.
		if (null == editView) {
			editView = vb_edit.inflate();
			et_msg = (EditText) editView.findViewById(R.id.et_msg);
			et_msg.addTextChangedListener(intpuTextWatcher);
			btn_send = (Button) editView.findViewById(R.id.btn_send);
			resize_layout = (ResizeLinerLayout)findViewById(R.id.resize_layout);
		}
		if (editView.getVisibility() == View.GONE) {
			editView.setVisibility(View.VISIBLE);
		}
		// Clears any earlier draft before the bar is reused for this topic.
		et_msg.setText("");
		resize_layout.setOnResizeListener(new ContainerOnResizeListener(itemBottom, pos));
		// Posting, even with no delay, runs the focus and keyboard request after the current
		// layout pass has made the bar visible.
		et_msg.postDelayed(new Runnable() {
			@Override
			public void run() {
				et_msg.requestFocus();
				UIHelper.showKeyBoard(getContext(), et_msg);
			}
		}, 0);
		// The reply tag is cleared so that onClick sends a new comment, not a reply left over from
		// onChildClick.
		btn_send.setTag(R.id.tag_bjq_comment, topic);
		btn_send.setTag(R.id.tag_bjq_reply, null);
		btn_send.setOnClickListener(this);
	}

	/**
	 * The comment is built from the current user and the trimmed text in et_msg.
	 */
	private void sendComment(final Topic topic) {
		final TopicComment comment = new TopicComment();
		comment.username = user.getRealName();
		comment.commentUserName = user.getRealName();
		comment.topic = topic;
		comment.classid = curClassItem.classId;
		comment.commentDesc = et_msg.getText().toString().trim();
		comment.resourceid = topic.id;
		// Type 1 topics without blogDesc go through BJQApi, and every other topic goes through
		// sendBlog with code 1. Only the BJQApi path adds the comment built here.
		if(type == 1 && TextUtils.isEmpty(topic.blogDesc)) {
		    Response.Listener<BaseBean> listener = new Response.Listener<BaseBean>() {
                @Override
                public void onResponse(BaseBean response) {
                    if (response.isSuccess()) {
						refreshComment(comment,topic);
					} else {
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
	 * Every BJQApi call in this activity shares this listener, which only shows the helper's error
	 * message as a toast.
	 */
	private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            BJQErrorHelper helper = new BJQErrorHelper();
            showToast(helper.getMessage(getContext(), error));
        }
    };

    /**
     * Adds a comment the server accepted: it links the comment to the topic, raises replynum by
     * one and appends it to the topic's comment list.
     */
    public void refreshComment(TopicComment response,Topic topic){
		response.topic = topic;
		topic.replynum++;
		topic.getTotalComment().add(response);
		pageAdapter.notifyDataSetChanged();
	}

	/**
	 * Uses the same route split as sendComment. Whether the like is added or removed depends on
	 * refreshLike's check of the local list.
	 */
	@Override
	public void onLikedChanged(final View view, final Topic topic, boolean isliked) {

		// In the BJQApi path, refreshLike receives the response. In the sendBlog path, the handler
		// calls it with null.
		if(type == 1 && TextUtils.isEmpty(topic.blogDesc)) {
			Response.Listener<BaseBean> listener = new Response.Listener<BaseBean>() {
				@Override
				public void onResponse(BaseBean response) {
					if (response.isSuccess()) {
						refreshLike(topic,response);
					} else {
						showToast(R.string.errorinfo_submit_fail);
					}
				}
			};
			BJQApi.likeTopic(getContext(), topic.id, listener, errorListener);
		}else{
			sendBlog(0,null,topic);
		}
	}

	private enum State {
		UP,DOWN,DEL;
	}

	/**
	 * num 0 posts a like and num 1 posts a comment. The request URL is built from the user's
	 * domain address and the body is a JSON object.
	 */
	private void sendBlog(final int num,final TopicComment comment,final Topic topic) {
		JSONObject obj = new JSONObject();
		String surl = "";
		// Both branches send doingId and userId. The like adds a doingType and the comment adds
		// the message text.
		if(num == 0){ //点赞
			try {
				surl = user.getDomain().getBss_url() + "/rrtzone/interface/dynamicClick.action";
				obj.put("doingId",topic.doingId);
				obj.put("userId",user.getUserId());
				obj.put("doingType","blogid");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else if (num == 1) {	//评论
			try {
				surl = user.getDomain().getBss_url() + "/rrtzone/interface/dynamicComment.action";
				obj.put("doingId",topic.doingId);
				obj.put("userId",user.getUserId());
				obj.put("message",comment.commentDesc);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// The JSON body and URL are copied into final locals so the worker thread's Runnable can
		// use them.
		final String params = obj.toString();
		final String finalUrl = surl;
		// The request runs on a plain thread. The handler message is posted once sendMessage
		// returns; a failed request posts -1, so the local list changes only after a sent one.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				boolean sent = HttpUtils.sendMessage(finalUrl, params);
				Message ms = new Message();
				ms.obj = topic;
				ms.what = sent ? num : -1;
				handler.sendMessage(ms);
			}
		});
		thread.start();
	}

	/**
	 * Created on the main thread with its looper, so handleMessage may touch views. what 0 toggles
	 * the like, 1 appends a comment and -1 tells of a failed request.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			final Topic topic = (Topic) msg.obj;
			if(msg.what == 0){
				refreshLike(topic,null);
			}else if(msg.what == 1){
				refreshComment(topic);
			}else{
				showToast(R.string.errorinfo_submit_fail);
			}
		}
	};

	/**
	 * Builds the comment from et_msg's text at the time the handler message arrives. Unlike the
	 * two-argument overload, it leaves replynum unchanged.
	 */
	private void refreshComment(Topic topic) {
		final TopicComment comment = new TopicComment();
		comment.username = user.getRealName();
		comment.commentUserName = user.getRealName();
		comment.topic = topic;
		comment.commentDesc = et_msg.getText().toString().trim();
		comment.resourceid = topic.id;
		topic.getTotalComment().add(comment);
		pageAdapter.notifyDataSetChanged();
	}

	/**
	 * Toggles the current user's like on the topic locally and never reads bean.
	 */
	public void refreshLike(Topic topic,BaseBean bean){
		boolean iscontain = false;
		int num = -1;
		TopicLike topicLike = new TopicLike();
		topicLike.createtime = DateUtil.getCurDate(System.currentTimeMillis());
		// Integer.valueOf throws NumberFormatException when the user id is not a decimal number.
		topicLike.likeUserId = Integer.valueOf(user.getUserId());
		topicLike.likeUserName = user.getRealName();
		if(topic.likeList == null) {
			topic.likeList = new ArrayList<TopicLike>();
		}
		topicLike.topic = topic;
		// An existing entry must match on both name and id. If several match, the last index is
		// kept.
		if(topic.likeList.size() != 0){
			for (int i = 0; i < topic.likeList.size(); i++) {
				if(topic.likeList.get(i).likeUserName.equals(topicLike.likeUserName) && topic.likeList.get(i).likeUserId == topicLike.likeUserId){
					iscontain = true;
					num = i;
				}
			}
		}
		// Removing lowers liked but never below 0, and adding raises it by one. For example, liked
		// 3 with the user present gives 2 and that entry is removed.
		if (iscontain) {
			topic.likeList.remove(num);
			if(topic.liked > 0){
				topic.liked = topic.liked -1;
			}else{
				topic.liked = 0;
			}
		} else {
			topic.likeList.add(topicLike);
			topic.liked = topic.liked + 1;
		}
		pageAdapter.notifyDataSetChanged();
    }

  /**
   * Builds a reply to comment, addressed to its author, and adds it to the topic once the server
   * accepts it.
   */
  private void sendReply(final Topic topic, final TopicComment comment) {
      final TopicComment tempComment = new TopicComment();
      tempComment.username = user.getRealName();
      tempComment.commentUserName = user.getRealName();
      tempComment.classid = curClassItem.classId;
      tempComment.commentDesc = et_msg.getText().toString().trim();
      tempComment.resourceid = topic.id;
      String pid = comment.pid;
      // Replies are grouped under one root comment. For a comment with id 7 and no pid, the
      // reply's pid is 7. For a comment with id 9 and pid 7, the reply's pid is also 7.
      if(TextUtils.isEmpty(pid)){
          tempComment.pid = comment.id;
      }else{
          tempComment.pid = comment.pid;
      }
      tempComment.reusername = comment.username;
      tempComment.retruename = comment.commentUserName;
      tempComment.replyUserId = comment.commentUserId;
      tempComment.topic = topic;
      Response.Listener<BaseBean> listener = new Response.Listener<BaseBean>() {
          @Override
          public void onResponse(BaseBean response) {
                if (response.isSuccess()) {
					refreshComment(tempComment,topic);
				} else {
					showToast(R.string.errorinfo_submit_fail);
				}
          }
      };
      BJQApi.sendReply(getContext(), tempComment, listener, errorListener);
  }

	/**
	 * Hides the keyboard if the comment bar was ever built, and saves the current class.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (et_msg != null) {
			UIHelper.hideKeyBoard(getContext(), et_msg);
		}
        // Saving goes through a new model instance, not the one the presenter holds.
        BJQModelImple impl = new BJQModelImple(this);
        impl.saveCacheClass(curClassItem);

    }

    /**
     * Successive calls alternate: the first loads newer data, the second reloads everything
     * through loadFirst and initAdapter, and the third loads newer data again.
     */
    @Override
    public void onRefresh() {
        // upFresh is set after the load request is sent, so the next refresh takes the full-reload
        // branch.
        if (!upFresh) {
            newSubscription = bjqPresenter.loadNewData(curAllInfo);
            upFresh = true;
        } else {
			upFresh = false;
			loadFirst();
			initAdapter();
        }
    }

	/**
	 * Tapping a comment row opens the bar for a reply to that comment.
	 */
	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		final ExpandableListAdapter expandableListAdapter = parent.getExpandableListAdapter();
		final Topic topic = (Topic) expandableListAdapter.getGroup(groupPosition);
		final TopicComment comment = (TopicComment)expandableListAdapter.getChild(groupPosition,childPosition);
		int itemBottom = v.getBottom();
		// Comments whose author name equals the current user's name consume the click and open no
		// reply bar.
		if(comment.commentUserName.equals(user.getRealName())){
			return true;
		}
		if (null == editView) {
			editView = vb_edit.inflate();
			et_msg = (EditText) editView.findViewById(R.id.et_msg);
			et_msg.addTextChangedListener(intpuTextWatcher);
			btn_send = (Button) editView.findViewById(R.id.btn_send);
			resize_layout = (ResizeLinerLayout)findViewById(R.id.resize_layout);
		}
		if (editView.getVisibility() == View.GONE) {
			editView.setVisibility(View.VISIBLE);
		}
		et_msg.setText("");
		resize_layout.setOnResizeListener(new ContainerOnResizeListener(itemBottom, groupPosition));
		// Focus and keyboard come 200 ms later here, against no delay in onComment.
		et_msg.postDelayed(new Runnable() {
			@Override
			public void run() {
				et_msg.requestFocus();
				UIHelper.showKeyBoard(getContext(), et_msg);
			}
		}, 200L);
		btn_send.setTag(R.id.tag_bjq_comment, topic);
		btn_send.setTag(R.id.tag_bjq_reply, comment);
		btn_send.setOnClickListener(this);
		// Returns false, so the click counts as not consumed.
		return false;
	}

	/**
	 * Asks for confirmation, then deletes the comment on the server. Only a success response
	 * removes it from the topic and redraws the list.
	 */
	private void delComment(final Topic topic, final TopicComment comment) {
		showAlertDialog(R.string.tip, "是否删除该条评论？", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Response.Listener<BJQCodeMsg> delCommentListener = new Response.Listener<BJQCodeMsg>() {
					@Override
					public void onResponse(BJQCodeMsg response) {
						if (response.isSuccess()) {
							topic.removeChild(comment);
							pageAdapter.notifyDataSetChanged();
						}
					}
				};
				final TopicComment tempCommment = new TopicComment();
				tempCommment.pid = comment.pid;
				tempCommment.id = comment.id;
				tempCommment.username = comment.username;
				// The dialog is dismissed right after the request is sent, without waiting for the
				// response.
				BJQApi.delComment(getContext(), topic.id, comment, delCommentListener, errorListener);
				dialog.dismiss();
			}
		});
	}

	/**
	 * Cancels any load still pending, so no results arrive for a destroyed activity.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		releaseTasks();
	}

	/**
	 * Returns a single fixed class with id "1", so loadFirst and the class popup always work with
	 * one entry.
	 */
	private List<SSOClassInfo> getClassInfo() {
		List<SSOClassInfo> retList = new ArrayList<SSOClassInfo>();
		SSOClassInfo item = new SSOClassInfo();
		item.classId = "1";
		item.className = "家校圈";
		retList.add(item);
		return retList;
	}

	/**
	 * Asks for confirmation before deleting a topic, and changes the list only after the server
	 * reports success.
	 */
	public class DelTopicListener implements BjqDelListener {

		/**
		 * pos is the adapter's group position. The topic itself is removed from doingList by
		 * equality.
		 */
		@Override
		public void onDelete(final Topic topic, final int pos) {
			showAlertDialog(R.string.tip, "确认删除该条话题？", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Response.Listener<BJQCodeMsg> delTopicListener = new Response.Listener<BJQCodeMsg>() {
						@Override
						public void onResponse(BJQCodeMsg response) {
							if (response.isSuccess()) {
								curGroupPos = pos;
								curAllInfo.doingList.remove(topic);
								pageAdapter.notifyDataSetChanged();
								// Because num starts at 0 and is raised here, only the first
								// successful deletion triggers onRefresh.
								if(num == 0) {
									onRefresh();
									num ++;
								}
							}
						}
					};
					BJQApi.delDynamic(getContext(), topic, delTopicListener, errorListener);
					dialog.dismiss();
				}
			});
		}
	}

	/**
	 * Scrolls the list after a large layout resize, using the item bottom that onComment or
	 * onChildClick worked out.
	 */
	public class ContainerOnResizeListener implements ResizeLinerLayout.OnResizeListener {

		private int itemDis;
		private int pos;

        private ContainerOnResizeListener(int itemDis, int pos) {
			this.pos = pos;
			this.itemDis = itemDis;
		}

		/**
		 * Only changes of more than 200 pixels in either direction are acted on. Smaller ones are
		 * ignored.
		 */
		@Override
		public void onLayout(int newTop, final int yDis) {
			// For example, itemDis 540, a 100-pixel title bar and newTop 400 give a scroll of 240
			// pixels over 500 ms.
			if (yDis < -200) {

				int titleHeight= title_bar.getHeight();

				// The title bar height is added because itemDis is measured inside the list, not
				// from the top of the window.
				final int scrollBy = itemDis + titleHeight - newTop;

				exListview.postDelayed(new Runnable() {
					@Override
					public void run() {
						exListview.smoothScrollBy(scrollBy, 500);
					}
				},0);

			} else if (yDis > 200) {
				// A growth of more than 200 pixels hides the comment bar if it is showing.
				if (editView != null && editView.getVisibility()== View.VISIBLE) {
					editView.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Limits the comment box to 300 characters.
	 */
	private TextWatcher intpuTextWatcher = new TextWatcher() {
		private static final int INPUT_NUM = 300;
		private CharSequence temp;

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
								  int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
									  int after) {
			// Keeps the sequence being edited so afterTextChanged can read its length.
			temp = s;
		}

		// Text longer than 300 characters is cut back to 300. For example, a paste that makes 320
		// characters has its last 20 deleted and shows a toast.
		@Override
		public void afterTextChanged(Editable s) {
			if (temp.length() > INPUT_NUM) {
				showToast("文本内容请勿超过" + INPUT_NUM + "个文字");
				// The delete fires the watcher again, but the length is then exactly 300, so the
				// cut does not repeat.
				s.delete(INPUT_NUM, temp.length());
			}
		}
	};

	/**
	 * Fills the refresh view's header with the user's id, the given name, role and photo, and
	 * leaves the class text empty.
	 */
	private void updateHeader(String name, String roleName, String headerPhoto) {
        loadingHeader.setUser(user.getUserId(), name);
        loadingHeader.setClass("", roleName);
		Log.e(getLocalClassName(), "roleName:" + roleName);
        loadingHeader.setHeader(headerPhoto);
    }
}
