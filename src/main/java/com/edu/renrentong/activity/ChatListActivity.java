/*
 * Home screen that lists the messages produced by a ChatListLoader in a pinned-section list, under
 * a header with four entry buttons and badge counts. onCreate sets the layout, reads the user,
 * builds the title bar, header, list, adapter and connectivity receiver in init, and then starts
 * loader 0. Each onLoadFinished feeds the result to refrshList, which builds a row-type list
 * parallel to the messages, and then refreshes the homework and notice badges from stored
 * messages. Row clicks route by message_type to other screens, and long clicks can delete a thread
 * through MessageDao. The receiver registered in init is unregistered in onDestroy.
 */
package com.edu.renrentong.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.LoaderManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.edu.renrentong.R;
import com.edu.renrentong.activity.messages.BJQActivity;
import com.edu.renrentong.activity.rrt.InfoDetailActivity;
import com.edu.renrentong.activity.rrt.MessageAndNoticeActivity;
import com.edu.renrentong.adapter.ChatListAdapter;
import com.edu.renrentong.api.ErrorHelper;
import com.edu.renrentong.business.bjq.BJQDynamicBiz;
import com.edu.renrentong.business.bjq.IBJQDynamic;
import com.edu.renrentong.business.message.MsgTypeBiz;
import com.edu.renrentong.business.web.WebBiz;
import com.edu.renrentong.business.web.WebUrlBuilder;
import com.edu.renrentong.database.MessageDao;
import com.edu.renrentong.entity.Message;
import com.edu.renrentong.entity.MessageLatestZhuliuItem;
import com.edu.renrentong.entity.SSOAuthInfo;
import com.edu.renrentong.entity.Topic;
import com.edu.renrentong.entity.User;
import com.edu.renrentong.loader.ChatListLoader;
import com.edu.renrentong.receiver.NetStateReceiver;
import com.edu.renrentong.service.business.MsgPushServiceServiceBusiness;
import com.edu.renrentong.util.DialogUtil;
import com.edu.renrentong.util.Init;
import com.edu.renrentong.util.LogUtil;
import com.edu.renrentong.util.PinnedSectionListView;
import com.edu.renrentong.util.ProcessUtil;
import com.edu.renrentong.util.StringUtil;
import com.edu.renrentong.util.TeachingManagerUtil;
import com.edu.renrentong.util.Utils;
import com.valrivel.common.http.RequestManager;
import com.valrivel.common.utils.GsonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页班级圈，信息(通知，作业等)展示
 * 
 */
@SuppressLint("NewApi")
public class ChatListActivity extends ListActivity implements
        LoaderManager.LoaderCallbacks<List<Message>>,IBJQDynamic {

	/**
	 * Created empty in initListView. refrshList replaces its rows, and the delete dialog removes
	 * single rows from it.
	 */
	private ChatListAdapter chatListAdapter;

	private ListView infolist;// 信息列表
	private User mUser;
	private MessageDao messageDao;
	private BJQDynamicBiz bjqDynamicBiz;
	/**
	 * Reset to true in onStop. Nothing in this class reads it.
	 */
	public boolean isCallGetMsg = true;// 第一次进入信息页面 加载小红点
	private LinearLayout ll_net_tip;
	/**
	 * Static, so it holds the view set by whichever instance last ran initBusinessList.
	 * showDynamic can therefore reach it even when called on an instance that never ran onCreate.
	 */
	private static TextView banjiquantip;
	/**
	 * 网络监听广播
	 */
	private BroadcastReceiver netReceiver = new NetStateReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				LogUtil.d("网络状态已经改变");
				// Uses the enclosing activity's getSystemService. A null active network, or one
				// that is not available, shows the no-network banner.
				ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo info = connectivityManager.getActiveNetworkInfo();
				if (info != null && info.isAvailable()) {
					String name = info.getTypeName();
					LogUtil.d("当前网络名称：" + name);
					if (ll_net_tip != null)
						ll_net_tip.setVisibility(View.GONE);
				} else {
					LogUtil.d("没有可用网络");
					if (ll_net_tip != null)
						ll_net_tip.setVisibility(View.VISIBLE);

				}
			}
		}

	};
	/**
	 * Parallel to the adapter's message list, one entry per row. refrshList clears and rebuilds it
	 * for each non-empty result.
	 */
	List<MessageLatestZhuliuItem> itemTypeList = new ArrayList<MessageLatestZhuliuItem>();

	/**
	 * Replaced with a new popup on every tap of the right title button.
	 */
	SelectAddPopupWindow addMenuWindow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// The layout is set before super.onCreate. getListView in initListView finds its list in
		// this layout.
		setContentView(R.layout.act_chat_history);
		super.onCreate(savedInstanceState);
		mUser = ProcessUtil.getUser(this);

		// init must run before initLoader so the adapter exists when onLoadFinished calls
		// refrshList.
		init();
		initLoader();
	}

	private void initLoader() {
		// Loader id 0 with no arguments. initLoader reuses an existing loader with this id and
		// calls onCreateLoader only when none exists.
		getLoaderManager().initLoader(0, null, this);
	}

	/**
	 * A null or empty result returns early, so the adapter keeps its previous rows. Example:
	 * message ids ["-1", "42", "43"] give row types [1, 0, 0]. Every entry gets section position 0
	 * and the message content as its text.
	 */
	private void refrshList(List<Message> data) {
		if (data == null || data.isEmpty())
			return;
		itemTypeList.clear();
		for (int i = 0; i < data.size(); i++) {
			// 判断是否显示主流日期
			if ("-1".equals(data.get(i).message_id)) {
				MessageLatestZhuliuItem itemSection = new MessageLatestZhuliuItem();
				itemSection.setSectionPosition(0);
				itemSection.setType(1);
				itemSection.setText(data.get(i).content);
				itemTypeList.add(itemSection);
			} else {
				MessageLatestZhuliuItem item = new MessageLatestZhuliuItem();
				item.setSectionPosition(0);
				item.setType(0);
				item.setText(data.get(i).content);
				itemTypeList.add(item);
			}
		}
		// The type list is handed over before the messages, so both lists have the same length
		// when setList receives the new rows.
		chatListAdapter.setItemTypeList(itemTypeList);
		chatListAdapter.setList(data);
	}

	private void init() {

		((TextView) findViewById(R.id.title)).setVisibility(View.VISIBLE);
		((ImageButton) findViewById(R.id.image_btn_right))
				.setVisibility(View.VISIBLE);
		((ImageButton) findViewById(R.id.image_btn_right))
				.setImageResource(R.drawable.ico_action);
		((ImageButton) findViewById(R.id.image_btn_right))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						uploadAddMenu(ChatListActivity.this);
					}
				});

		// This also assigns banjiquantip through the header, so showDynamic can act only after
		// init.
		initListView();

		ll_net_tip = (LinearLayout) findViewById(R.id.ll_net_tip);
		ll_net_tip.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent;
				// When Utils.hasGINGERBREAD_MR1 is false, the wireless settings screen is targeted
				// by explicit package and class. Otherwise the standard Settings action is used.
				if (!Utils.hasGINGERBREAD_MR1()) {
					intent = new Intent();
					ComponentName comp = new ComponentName(
							"com.android.settings",
							"com.android.settings.WirelessSettings");
					intent.setComponent(comp);
					intent.setAction("android.intent.action.VIEW");

				} else {
					intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);

				}
				startActivity(intent);

			}
		});

		// 注册网络状态监听广播
		registerReceiver(netReceiver, new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION));
		// Used only by the delete confirmation, which cannot run before init finishes.
		messageDao = new MessageDao();
	}

	/**
	 * All four entry views share businessOnClickListener, which tells them apart by view id.
	 */
	private View initBusinessList() {
		View header = View.inflate(this, R.layout.parent_business_view, null);
		((TextView) header.findViewById(R.id.welcome_info)).setText(ProcessUtil
				.getUser(this).getRealName() + getString(R.string.welcome_info_parents));
		header.findViewById(R.id.header_business_homework_sending)
				.setOnClickListener(businessOnClickListener);
		header.findViewById(R.id.header_business_homework_sended)
				.setOnClickListener(businessOnClickListener);
		header.findViewById(R.id.header_business_qingjia)
				.setOnClickListener(businessOnClickListener);
		header.findViewById(R.id.header_business_banjiquan)
				.setOnClickListener(businessOnClickListener);
		banjiquantip=(TextView) header.findViewById(R.id.banjiquantip);
		return header;
	}

	private void initListView() {
		// 信息加载
		setListAdapter(null);

		// Calling setListAdapter(null) first makes ListActivity bind its list. The header is added
		// before the real adapter is set at the end of this method.
		infolist = getListView();

		View header = initBusinessList();
		// The header takes list position 0, so adapter rows sit one position lower. The delete
		// handler relies on this.
		infolist.addHeaderView(header);

		infolist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// The header has no data item, so a header click yields null and returns here.
				Message message = (Message) parent.getItemAtPosition(position);
				if (message == null
						|| "-1".equals(message.message_id))
					return;

				// Dispatch order: the attendance type opens LBS login, the score type opens a web
				// view, types 6, 7, 12, 13 and 18 open NoticesActivity, 17 opens the not-followed
				// list, and 16 opens the class circle. Every other type opens a chat detail
				// screen.
				int type = StringUtil.parseInt(message.message_type);
				// -------------------------打卡-----LBS定位---------------------
				if (type == StringUtil.parseInt(MsgTypeBiz
						.getChuqinjilusign())) {



					loginLbs();




				}
				// ------NM的信息----成绩的消息-----------------------------------------------
				else if (type == StringUtil.parseInt(MsgTypeBiz.getChengjisign())) {
					final Bundle bundleTan = new Bundle();
					// TeachingManagerUtil builds the URL. The bundle also marks the page with
					// isOtherApp before openActivity starts it.
					bundleTan.putString("url", TeachingManagerUtil.requestUrl(
							ChatListActivity.this, 3, null));
					bundleTan.putBoolean("isOtherApp", true);
					openActivity(ZiYuanWebViewActivity.class, bundleTan);
				}
				// 校园公告、家长、班级通知、作业
				else if (type == 6
						|| type == 12
						|| type == 13
						|| type == 7
						|| type == 18) {
					Intent intent = new Intent(ChatListActivity.this,
							NoticesActivity.class);
					intent.putExtra("message_type", message.message_type);
					startActivity(intent);
				}
				// 未关注列表
				else if (type == 17) {
					Intent intent = new Intent(ChatListActivity.this,
							SchoolNoAttentionListActivity.class);
					intent.putExtra("message_type", message.message_type);
					intent.putExtra("sender_id", message.sender_id);
					startActivity(intent);
				} else if(type == 16){
					loginBjq();
				}
				else {
					Intent intent = new Intent(ChatListActivity.this,
							ChatDetailActivity.class);// 跳转到聊天详细页

					// A non-empty group_id opens a group chat and no receiver_id is sent. An empty
					// one opens a one-to-one chat with the other party.
					String group_id = message.group_id;
					intent.putExtra("message_type", message.message_type);
					if (group_id == null || "".equals(group_id)) {
						if (StringUtil.parseInt(message.is_come) == 1) {
							// 收信时，receiver_id为登录用户，作为接收用户传给ChatDetailActivity
							intent.putExtra("receiver_id",
									message.sender_id);
						} else {
							// 发信时，sender_id为登录用户，作为发送用户传给ChatDetailActivity
							intent.putExtra("receiver_id",
									message.receiver_id);
						}
					} else {
						intent.putExtra("group_id", group_id);
					}
					startActivity(intent);
				}

			}
		});
		infolist.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
										   final int position, long id) {
				// The header returns null here, and returning false leaves the long click
				// unhandled.
				final Message msg = (Message) parent.getItemAtPosition(position);
				// 列表头部没有对应的消息
				if (msg == null) {
					return false;
				}
				int message_type = msg.message_type;
				// When cannotDelete returns true the long click is consumed and no dialog is shown.
				// The delete dialog appears only when it returns false.
				if (new MsgTypeBiz().cannotDelete(message_type)) {
					return true;
				}
				new AlertDialog.Builder(ChatListActivity.this,
						AlertDialog.THEME_HOLO_LIGHT).setTitle("是否删除该记录？")
						.setPositiveButton(
								R.string.alert_dialog_ok,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
														int whichButton) {
										// deleteThreadMsg returns a count, and only a positive
										// count removes the row. position - 1 skips the header: a
										// long press at list position 3 removes adapter index 2.
										if (messageDao.deleteThreadMsg(msg) > 0) {
											chatListAdapter.remove(position - 1);
											Toast.makeText(ChatListActivity.this,
													"删除成功", Toast.LENGTH_SHORT)
													.show();
										}
									}
								})
						.setNegativeButton(
								R.string.alert_dialog_cancel,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
														int which) {
									}
								}).create().show();
				return true;
			}
		});
		chatListAdapter = new ChatListAdapter(ChatListActivity.this,
				new ArrayList<Message>());
		chatListAdapter.setMlistView(getListView());
		// For the parent role, dynamics go to a new ChatListActivity as the IBJQDynamic callback.
		// Its showDynamic works only through the static banjiquantip. Other roles send results to
		// the adapter.
		if(StringUtil.parseInt(ProcessUtil.getUser(ChatListActivity.this)
				.getType())==StringUtil.parseInt(Init.getInstance()
				.getRoleParent()) ){
			bjqDynamicBiz = new BJQDynamicBiz(new ChatListActivity());
		}else {
			bjqDynamicBiz = new BJQDynamicBiz(chatListAdapter);
		}

		// The cast requires the layout's list to be a PinnedSectionListView, or it throws
		// ClassCastException.
		getListView().setFastScrollEnabled(false);
		((PinnedSectionListView) getListView()).setShadowVisible(false); // 去掉阴影
		setListAdapter(chatListAdapter);
	}

	/**
	 * 获得班级圈的身份信息
	 */
	private void loginBjq() {
		// Both listeners dismiss this progress dialog. On success, the ut value is passed as
		// "cookie", with the Gson-serialized school classes, the head photo and message_type 16.
		DialogUtil.getInstance().showProgressDialog(this,
				getResources().getString(R.string.loadingtip));
		Response.ErrorListener bjqErrorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				DialogUtil.getInstance().dismissProgressDialog();
				ErrorHelper errorHelper = new ErrorHelper();
				String errorMsg = errorHelper.getMessage(
						ChatListActivity.this, volleyError);
				Toast.makeText(getApplicationContext(), errorMsg,
						Toast.LENGTH_LONG).show();
			}
		};
		Response.Listener<SSOAuthInfo> listener = new Response.Listener<SSOAuthInfo>() {
			@Override
			public void onResponse(SSOAuthInfo response) {
				DialogUtil.getInstance().dismissProgressDialog();
				String cookie = response.getUt();
				Intent intentTeacher = new Intent(ChatListActivity.this,
						BJQActivity.class);
				intentTeacher.putExtra("message_type",
						16);
				intentTeacher.putExtra("classInfo",
						GsonUtil.toJson(response.schoolClasses));
				intentTeacher.putExtra("cookie", cookie);
				intentTeacher.putExtra("headPhoto", response.headPhoto);
				startActivity(intentTeacher);

			}
		};
		new WebBiz(this).checkAuthorInfo(listener, bjqErrorListener);
	}

	@Override
	protected void onResume() {
		// Starts the push service on every resume, labelled with this page's name.
		MsgPushServiceServiceBusiness.getInstance().startMsgPushService(this,
				"收信页面");
		super.onResume();

	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	@Override
	protected void onStop() {
		super.onStop();
		// Cancels outstanding requests for this activity through RequestManager when the screen
		// stops.
		isCallGetMsg = true;
		RequestManager.cancelAll(this);
	}

	@Override
	public void onDestroy() {
		// Pairs with registerReceiver in init, which runs once per instance.
		unregisterReceiver(netReceiver);
		super.onDestroy();
	}

	@Override
	public Loader<List<Message>> onCreateLoader(int id, Bundle args) {
		// The id and args are ignored. Every loader is a ChatListLoader bound to this activity.
		return new ChatListLoader(this);
	}

	@Override
	public void onLoadFinished(Loader<List<Message>> loader, List<Message> data) {
		com.edu.renrentong.util.LogUtil.d("loader返回数据:" + data);
		// Badges are refreshed even when refrshList returned early on an empty result.
		refrshList(data);
		reLoadAllBusinessTip();
	}

	@Override
	public void onLoaderReset(Loader<List<Message>> loader) {
		com.edu.renrentong.util.LogUtil.d("loader重置");
	}

	public void uploadAddMenu(Activity context) {

		// Builds a new popup on each call and positions it below the given activity's title_bar.
		addMenuWindow = new SelectAddPopupWindow(context, null);
		addMenuWindow.setPositonDownTitle(context
				.findViewById(R.id.title_bar));
	}

	/**
	 * 首页业务入口：作业，通知，请假条，信息
	 */
	public View.OnClickListener businessOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			LogUtil.i("view name: " + Integer.toString(v.getId()));
			String title = null;
			// Unknown ids keep the default -1 and only log.
			int subType = -1;
			WebUrlBuilder webBuilder = new WebUrlBuilder();
			switch (v.getId()) {
				// 功能型list
				case R.id.header_business_homework_sending: // 作业
					title = getResources().getString(R.string.title_homework);
					subType = 4224;

					// Homework and notice open InfoDetailActivity. Leave requests and information
					// open MessageAndNoticeActivity through openNormalHTML2, with the same "title"
					// and "type" extras.
					openNormalHTML(title, subType);

					break;
				case R.id.header_business_homework_sended: // 通知公告
					title = getResources().getString(R.string.title_notice);
					subType = 4225;
					openNormalHTML(title, subType);
					break;
				case R.id.header_business_qingjia: // 请假条

					webBuilder.createWebUri(ChatListActivity.this,
							4226);

					title = getResources().getString(R.string.title_announcement);
					subType = 4226;
					openNormalHTML2(title, subType);

					break;
				case R.id.header_business_banjiquan: // 信息

					webBuilder.createWebUri(ChatListActivity.this,
							4227);

					title = getResources().getString(R.string.title_information);
					subType = 4227;
					openNormalHTML2(title, subType);

					break;
				default:
					LogUtil.e("do nothing!");
					break;
			}


		}
	};

	/**
	 * 通用界面加载 公告类 ----------------------------------------
	 */
	public void openNormalHTML(String title,int subType) {
		Intent intent1 = new Intent(ChatListActivity.this,
				InfoDetailActivity.class);
		intent1.putExtra("title", title);
		intent1.putExtra("type", subType);
		startActivity(intent1);
	}
	public void openNormalHTML2(String title,int subType) {
		Intent intent1 = new Intent(ChatListActivity.this,
				MessageAndNoticeActivity.class);
		intent1.putExtra("title", title);
		intent1.putExtra("type", subType);
		startActivity(intent1);
	}

	/**
	 * A null bundle starts the activity with no extras.
	 */
	protected void openActivity(Class<?> pClass, Bundle pBundle) {
		Intent intent = new Intent(this, pClass);
		if (pBundle != null) {
			intent.putExtras(pBundle);
		}

		startActivity(intent);
	}

	private void loginLbs(){
		new WebBiz(this).loginLbs();
	}

	private void reLoadAllBusinessTip(){
		// Only type 6 is handled, and reLoadBusinessTip ignores any other value.
		reLoadBusinessTip(6);
	}

	private void reLoadBusinessTip(Integer type){
		if(type==6){
			TextView tvHW = (TextView)findViewById(R.id.tab_zuoye_tip);
			TextView tvNO = (TextView)findViewById(R.id.tab_tongzhi_tip);
			long numHW =0;
			long numNO =0;
			// The content of the first stored type-6 message holds "homework,notice" counts.
			// Example: "3,0" shows 3 on the homework badge and hides the notice badge. Content
			// without a comma hides both.
			List<Message> noticeMsg = new MessageDao().queryMessageList(6);
			if(noticeMsg!=null && noticeMsg.size()>0){
				String numStr = noticeMsg.get(0).getContent();
				if(numStr.contains(",")){
					String[] numlist = numStr.split(",");
					// The counts are parsed in order, so a failure keeps any earlier value. "5,x"
					// shows 5 for homework and hides notice. "5," splits to one element and the
					// index error is caught, so homework still shows 5.
					try{
					numHW = Integer.parseInt(numlist[0]);
					numNO = Integer.parseInt(numlist[1]);
					}catch (Exception e){
						LogUtil.e("update homework or notice hint error!");
					}
				}
			}
			if(numHW >0){
				tvHW.setVisibility(View.VISIBLE);
				tvHW.setText(""+numHW);
			}else{
				// INVISIBLE hides the badge but keeps its space in the layout.
				tvHW.setVisibility(View.INVISIBLE);
			}
			if(numNO >0){
				tvNO.setVisibility(View.VISIBLE);
				tvNO.setText(""+numNO);
			}else{
				tvNO.setVisibility(View.INVISIBLE);
			}
		}
	}

	@Override
	public void showDynamic(Topic topic) {
		try {
			// When isnet is true, the tip is shown with empty text. Otherwise it is hidden. Any
			// exception, including one from a null topic, is caught and printed.
			if (topic.isnet) {
				if (banjiquantip != null) {
					banjiquantip.setVisibility(View.VISIBLE);
					banjiquantip.setText("");
				}
				return;
			} else if (banjiquantip != null
					) {
				banjiquantip.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


}
