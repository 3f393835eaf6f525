/*
 * Lets the user pick contacts and groups from a checkable tree, then acts on the choice according
 * to the message_type passed in the launching intent. onCreate reads the extras and binds the
 * views. It then either reuses a tree cached in the application's global data under the
 * message_type string, or builds one with LoadGroupTreeTask, which fills each group node with its
 * members and caches the result. The OK button, the back key and the title back button read a
 * SelectInfo from the GroupTreeAdapter and dispatch on the type. Types 6, 7 and 19 hand the
 * selection back through global data, type 9 opens a chat or creates a group and may forward a
 * message or photo share, and type 10 adds members to an existing group.
 */
package com.edu.renrentong.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.edu.renrentong.R;
import com.edu.renrentong.RRTApplication;
import com.edu.renrentong.activity.base.BaseActivity;
import com.edu.renrentong.activity.base.UIHelper;
import com.edu.renrentong.adapter.GroupTreeAdapter;
import com.edu.renrentong.api.ErrorHelper;
import com.edu.renrentong.api.group.GroupApi;
import com.edu.renrentong.api.message.MessageApi;
import com.edu.renrentong.database.FriendDao;
import com.edu.renrentong.database.GroupDao;
import com.edu.renrentong.database.GroupFriendDao;
import com.edu.renrentong.database.GroupTreeDao;
import com.edu.renrentong.entity.CodeMessage;
import com.edu.renrentong.entity.Friend;
import com.edu.renrentong.entity.FriendGroup;
import com.edu.renrentong.entity.Message;
import com.edu.renrentong.entity.Node;
import com.edu.renrentong.entity.SelectInfo;
import com.edu.renrentong.entity.User;
import com.edu.renrentong.util.DialogUtil;
import com.edu.renrentong.util.LogUtil;
import com.edu.renrentong.util.ProcessUtil;
import com.edu.renrentong.util.StringUtil;
import com.edu.renrentong.widget.SideBar;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.valrivel.common.async.FixedAsyncTask;
import com.valrivel.common.exception.DBError;
import com.valrivel.common.http.listener.LocalProcessor;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class GroupTreeActivity extends BaseActivity implements AdapterView.OnItemClickListener ,SideBar.OnTouchingLetterChangedListener ,View.OnClickListener{
	/**
	 * Refers to the activity from inner listeners and tasks, for example as the adapter's context
	 * and for finish calls.
	 */
	protected GroupTreeActivity oThis = this;
	private String title = "选择联系人";
	private GroupTreeDao groupTreeDao;
	private User user;
	private String groupId;
	/**
	 * Read from the intent extras. Its decimal string is the key of the cached tree in the
	 * application's global data, and confirmSelect and confrimReturn switch on it to pick the
	 * action.
	 */
	protected int message_type;

	private Message forwardMsg,photoShareMsg;
	protected String receiver_user_ids = "";
	protected String receiver_group_ids = "";
	
	ListView code_list;
	/**
	 * Root of the contact tree shown by the list. It is set from the cache in loadData or by
	 * LoadGroupTreeTask, and setPreson passes it to GroupTreeAdapter.
	 */
	private Node curNode;
	/**
	 * The last group row the user expanded or collapsed, with its list position in curPos, kept so
	 * the side bar's "↑" and "#" entries can jump relative to that group.
	 */
	private Node curGroup;
	private int curPos;
	private Toast mIndicator;
	private TextView mTVIndicator;
	private SideBar mSelBar;
	private Button btn_select_all;
	private EditText mEditSearch;
	private Button mBtnClrSearch;
	private GroupTreeAdapter treeAdapter;
	private HeaderViewListAdapter mHAdp;
	
	/**
	 * Starts true, so the first press of the select-all button turns it false and checks every
	 * node; the button label shows what the next press will do.
	 */
	private boolean isAllChecked = true;
	/**
	 * Set from the adapter by confirmSelect or confrimReturn before prepareMessage, prepareNotice
	 * or prepareAddGroupMembers run, and those methods read it without a null check.
	 */
	protected SelectInfo select_info;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView( R.layout.sys_tree_main);
		// The order matters: loadData uses the message_type set by loadIntent as the cache key,
		// and setPreson, reached from loadData, attaches the adapter to the list that initView
		// looks up.
		loadIntent();
		initView();
		loadData();
	}
	
	private void loadData() {
		user=ProcessUtil.getUser(getContext());
		RRTApplication app=(RRTApplication) getApplicationContext();
		Map<String, Object> globData = app.getGlobData();
		// The cache key is the message type as a string, so type 9 becomes "9" and each type keeps
		// its own tree for as long as the application object lives.
		Object reference = globData.get(""+message_type);
		
		if (reference!=null) {
			curNode=(Node) reference;
			setPreson();
		} else {
			// groupTreeDao is only used by LoadGroupTreeTask, so it is obtained only when no
			// cached tree exists.
			groupTreeDao=GroupTreeDao.getInstance();
			new LoadGroupTreeTask().execute();
		}
	}

	private void loadIntent() {
		// Without extras the fields keep their defaults: message_type is 0, and there is no
		// message to forward and no group id.
		if (getIntent().getExtras() != null) {
			Bundle bundle = getIntent().getExtras();
			// getInt yields 0 when the key is absent.
			message_type = bundle.getInt("message_type");
			// When both a forwarded message and a photo share are present, the chat handlers check
			// forwardMsg first, so the photo share is not used.
			forwardMsg = (Message) bundle.get("forward_msg");
			groupId = bundle.getString("groupId");
			photoShareMsg = (Message) bundle.getSerializable("photo_share_data");
			photoShareMsg = (Message) bundle.getSerializable("photo_share_data");
		}
	}

	private void initView() {
		ImageButton returnButton = (ImageButton) findViewById(R.id.image_btn_left);
		returnButton.setVisibility(View.VISIBLE);
		returnButton.setOnClickListener(this);
	
		TextView titletv = (TextView) findViewById(R.id.title);
		titletv.setText(title);
		
		// A Toast whose view is a large black TextView, centered on screen, shows the side-bar
		// letter being touched.
		mIndicator = new Toast(this);
		mIndicator.setGravity(Gravity.CENTER, 0, 0);
		mTVIndicator = new TextView(this);
		mTVIndicator.setTextSize(58f);
		mTVIndicator.setTextColor(Color.BLACK);
		mIndicator.setView(mTVIndicator);

		code_list = (ListView) this.findViewById(R.id.code_list);
		final ImageLoader imageLoader = ImageLoader.getInstance();
		// Both flags are false, so images keep loading while the list scrolls or flings.
		code_list.setOnScrollListener(new PauseOnScrollListener(
				imageLoader, false, false));
		code_list.setOnItemClickListener(this);
		
		findViewById(R.id.btn_ok).setOnClickListener(this);

		btn_select_all=(Button) findViewById(R.id.btn_select_all);
		btn_select_all.setOnClickListener(this);
		
		mSelBar = (SideBar) findViewById(R.id.lettersIndexSelectionBar);
		mSelBar.setOnTouchingLetterChangedListener(this);
		
		mEditSearch = (EditText) findViewById(R.id.editTextSearch);
		final String searchHint=mEditSearch.getHint().toString();
		mEditSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Restores the hint once the field is empty again.
				if (TextUtils.isEmpty(s)){
					mEditSearch.setHint(searchHint);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Filtering needs the adapter created in setPreson. curNode stays null until a
				// tree has been loaded, so typing before that does nothing.
				if (curNode!=null) {
					treeAdapter.getFilter().filter(s);
				}
			}
		});
		
		mBtnClrSearch=(Button) findViewById(R.id.btnClrSearch);
		mBtnClrSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the text fires the watcher, which filters with an empty string and so
				// restores the full list.
				mEditSearch.setText("");
			}
		});
		
		// 触摸列表时隐藏输入法
		code_list.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				UIHelper.hideKeyBoard(getContext(), mEditSearch);
				// Returning false leaves the touch to the list, so scrolling and item clicks still
				// work after the keyboard is hidden.
				return false;
			}
        	
        });
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		 // Leaf rows do nothing here. Only group rows expand or collapse, and that group and its
		 // position are remembered for the side bar.
		 Node node = (Node) treeAdapter.getItem(position);
		 //当是组的时候
		 if (node!=null&&!node.isLeaf()) {  
			curGroup=node;
			curPos=position;
			((GroupTreeAdapter) parent.getAdapter()).ExpandOrCollapse(mSelBar,position);
		}
		 
	}

	private void setPreson() {
		treeAdapter=new GroupTreeAdapter(oThis, curNode);
		treeAdapter.setExpandedCollapsedIcon(R.drawable.arrow_down, R.drawable.arrow_right);
		treeAdapter.setExpandLevel(0);
		
		ArrayList<ListView.FixedViewInfo> lstH = new ArrayList<ListView.FixedViewInfo>();
		mHAdp = new HeaderViewListAdapter(lstH, null, treeAdapter);
		
		// The list's adapter is the GroupTreeAdapter itself, which confirmSelect and confrimReturn
		// rely on when they cast code_list.getAdapter().
		code_list.setAdapter(treeAdapter);
	}
	
	protected void prepareMessage() {
		// A selection that is not a group goes to ChatOnePersonTask with the built user ids.
		// Otherwise a group is created from the selected group and user ids, with a confirm dialog
		// first when select_info.maxGroupNum() reports the limit; the dialog text states that
		// limit as 500.
		if (!select_info.isGroup()) {
			new ChatOnePersonTask(select_info.buildUserIds()).execute();
		}else if (select_info.maxGroupNum()) {
			int MAX_GROUP_NUM = 500;
			// The progress dialog opened by the caller is closed while the user decides.
			dismissPD();
			String pMessage =String.format( getString(R.string.toast_max_group_num), MAX_GROUP_NUM, MAX_GROUP_NUM);
			DialogInterface.OnClickListener pCancelClickListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {

					dismissPD();
					dialog.dismiss();
					// Setting the flag to false makes checkAllSelect flip it back to true, which
					// sets every node OFF and resets the button label, so the user starts
					// selecting again.
					isAllChecked=false;
					checkAllSelect();
				}
			};
			DialogInterface.OnClickListener pOkClickListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {

					dialog.dismiss();
					showPD(R.string.waiting);
					// select_info.autoSelect() adjusts the selection before the ids are built, so
					// the create request uses the adjusted set.
					select_info.autoSelect();
					createGruop(select_info.buildGroupIds(), select_info.buildUserIds());
				}
			};
			showAlertDialog(getString(R.string.welcom_tip),pMessage,
					getString(R.string.reselect), getString(R.string.ok),
					pCancelClickListener, pOkClickListener, null);
			
		}else {
			createGruop(select_info.buildGroupIds(), select_info.buildUserIds());
		}
		
	}

	/**
	 * Asks GroupApi to create a group from the built id strings. cgProcessor stores the returned
	 * group locally, and createGroupListener decides what to open or send.
	 */
	private void createGruop(String group_ids,String user_ids){
		Response.Listener<FriendGroup> createGroupListener = new Response.Listener<FriendGroup>() {
			@Override
			public void onResponse(FriendGroup response) {
				dismissPD();
				// The forwarded message goes to the new group. Types 5 and 11 get audio_path "5"
				// and are sent through sendTextChatMsg, type 12 is sent as text, and any other
				// type goes through the server forward call.
				if (forwardMsg!=null) {
					int typeInt = StringUtil.parseInt(forwardMsg.message_type);
					if (typeInt==5||typeInt==11) {
						forwardMsg.audio_path="5";
						sendTextChatMsg(null,response.getGroupId());
					}else if (typeInt==12) {
						// 只发文本消息
						sendTextChatMsg(null,response.getGroupId());
					}else {
						forwardMessageToGroup(response.getGroupId());
					}
				}else if (photoShareMsg!=null) {
					// A photo share opens the new group chat with the shared message attached for
					// ChatDetailActivity.
					Intent intent=new Intent(GroupTreeActivity.this, ChatDetailActivity.class);
					intent.putExtra("group_id", response.getGroupId());
					intent.putExtra("photo_share_msg", photoShareMsg);
					startActivity(intent);
				}
				else {
					startActivity(new Intent(GroupTreeActivity.this,
							ChatDetailActivity.class).putExtra("group_id",
							response.getGroupId()));
				}
				// Every branch ends the picker, including the forward branches whose send requests
				// are still pending.
				oThis.finish();
			}
		};
		LocalProcessor<FriendGroup> cgProcessor=new LocalProcessor<FriendGroup>(){
			@Override
			public void save2Local(Context ctx,final FriendGroup response)
					throws DBError {
				try {
					GroupDao groupDao = new GroupDao();
					// A response without a group id is not stored. Any exception while storing is
					// printed and swallowed, so save2Local does not throw.
					if (!TextUtils.isEmpty(response.getGroupId())) {
						groupDao.insertSGGroup(ctx,
								response);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		GroupApi.createGroup(getContext(), group_ids,
				user_ids, createGroupListener, getDefaultErrorListener(),cgProcessor);
	}
	
	/**
	 * Fills forwardMsg as an outgoing message from the current user, and a non-empty groupId takes
	 * precedence. With groupId "g1", the receiver is "g1" with receiver_type 2. With a null
	 * groupId and receiverId "u1", the receiver is "u1" with type 1, and group_id stays null.
	 */
	private void prepareSend(String receiverId,String groupId) {
		forwardMsg.sender_id = user.getUserId();
		forwardMsg.setSend_state(1); 
		forwardMsg.receiver_id=TextUtils.isEmpty(groupId)?receiverId:groupId;
		forwardMsg.receiver_type=TextUtils.isEmpty(groupId)?1:2;
		// Type 5 is rewritten to 1 before sending.
		if (forwardMsg.message_type==5) {
			forwardMsg.message_type = 1;
		}
		forwardMsg.group_id = groupId;
		forwardMsg.is_come=0;
		forwardMsg.send_state=0;
		forwardMsg.is_read=1;
		
		// created_at is the current device time in the yyyy-MM-dd HH:mm:ss pattern.
		SimpleDateFormat formatter = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss", Locale.CHINA);
		String time = formatter.format(System.currentTimeMillis());
		forwardMsg.created_at = time;
	}
	private void sendChatMsg(String receiverId,String groupId) {
		prepareSend(receiverId, groupId);

		Response.Listener<Message> msgListener = new Response.Listener<Message>() {

			@Override
			public void onResponse(Message response) {
				showToast(R.string.forward_success);
			}

		};
		MessageApi.sendMultiyMessage(getContext(), forwardMsg,
				msgListener, getDefaultErrorListener());
	}
	
	/**
	 * Success only shows a toast because the picker may already have finished by the time the
	 * response arrives.
	 */
	private void sendTextChatMsg(String receiverId,String groupId){
		prepareSend(receiverId, groupId);

		Response.Listener<Message> msgListener = new Response.Listener<Message>() {

			@Override
			public void onResponse(Message response) {
				showToast(R.string.forward_success);
			}

		};
		MessageApi.sendText(getContext(), forwardMsg,
				msgListener, getDefaultErrorListener());
	}
	
	/**
	 * Only receiver_id changes; every other field of forwardMsg is sent as it arrived in the
	 * intent.
	 */
	private void forwardMessageToFriend(String friend_id){
		forwardMsg.receiver_id = friend_id;
		Response.Listener<Message> listener = new Response.Listener<Message>() {

			@Override
			public void onResponse(Message response) {
				LogUtil.d(response);
				showToast(R.string.forward_success);
			}

		};
		MessageApi.forwardMessageToFriend(getContext(),
				forwardMsg, listener, getDefaultErrorListener());
	}
	/**
	 * Only group_id changes; every other field of forwardMsg is sent as it arrived in the intent.
	 */
	private void forwardMessageToGroup(String group_id){
		forwardMsg.group_id=group_id;
		Response.Listener<Message> listener = new Response.Listener<Message>() {

			@Override
			public void onResponse(Message response) {
				LogUtil.d(response);
				showToast(R.string.forward_success);
			}

		};
		MessageApi.forwardMessageToGroup(getContext(),
				forwardMsg, listener, getDefaultErrorListener());
	}
	
	/**
	 * Looks up the receiver in FriendDao off the main thread. Back on the main thread, it follows
	 * the same branches as createGruop for one friend, keyed by receiver_id instead of group_id.
	 */
	protected class ChatOnePersonTask extends
			FixedAsyncTask<Void, Void, Friend> {

		private Exception ex = null;
		private String receiveUserId;

		public ChatOnePersonTask(String userId) {
			receiveUserId = userId;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Friend doInBackground(Void... params) {
			Friend friend = null;
			try {
				FriendDao friendDao = new FriendDao();
				friend = friendDao.findFriendById(GroupTreeActivity.this, receiveUserId);
			} catch (Exception e) {
				// A lookup failure is kept in ex and yields a null friend.
				ex = e;
				e.printStackTrace();
			}
			return friend;
		}

		@Override
		protected void onPostExecute(Friend friends) {
			try {
				dismissPD();
				// When no friend is found, only the progress dialog is closed and the picker stays
				// open.
				if (friends!=null) {
					if (forwardMsg != null) {
						int typeInt = StringUtil.parseInt(forwardMsg.message_type);
						// Unlike the group path, type 11 is not grouped with 5 here and goes to
						// forwardMessageToFriend.
						if (typeInt == 5) {
							forwardMsg.audio_path = "5";
							sendTextChatMsg(friends.getUserId(), null);
						} else if (typeInt == 12) {
							// 只发文本消息
							sendTextChatMsg(friends.getUserId(), null);
						} else {
							forwardMessageToFriend(friends.getUserId());
						}
					} else if (photoShareMsg != null) {
						Intent intent = new Intent(GroupTreeActivity.this, ChatDetailActivity.class);
						intent.putExtra("receiver_id", friends.getUserId());
						intent.putExtra("photo_share_msg", photoShareMsg);
						startActivity(intent);
					} else {
						startActivity(new Intent(GroupTreeActivity.this,
								ChatDetailActivity.class).putExtra("receiver_id",
								friends.getUserId()));
					}
					finish();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * 通讯录的筛选
	 */
	@Override
	public synchronized void onTouchingLetterChanged(String s, int pos) {
		String ss = String.valueOf(s);
		// "↑" jumps back to the last clicked group's row, and "#" jumps just past its children.
		// For example, a group at position 3 with 4 children gives 3 + 4 + 1 = 8. Any other letter
		// shows the overlay and scrolls to its section.
		if ("↑".equals(ss)) {
			code_list.setSelection(curPos);
		} else if ("#".equals(ss)) {
			if (curGroup != null) {
				code_list.setSelection(curPos+(curGroup.getChildren().size()+1));
			}
		} else {
			showIndicator(ss);
			scroll(ss);
		}
	}

	/**
	 * 根据输入的字母滑动到相应的区域
	 */
	private void scroll(String s) {
		int section = treeAdapter.getPositionForSection(s);
		// -1 means no row matches the letter, so the list stays where it is.
		if (section != -1) {
			code_list.setSelection(section);
		}
	}

	private void showIndicator(String s) {
		mTVIndicator.setText(s);
		// The same Toast and TextView are reused for every letter.
		mIndicator.setDuration(Toast.LENGTH_SHORT);
		mIndicator.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.image_btn_left:
				confrimReturn();
				break;
			case R.id.btn_ok:
				confirmSelect();
				break;
			case R.id.btn_select_all:
				checkAllSelect();
				break;
			default:
				break;
		}

	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK ) {
			// Only the first back-key event is intercepted; auto-repeat events go to the default
			// handling.
			if (event.getRepeatCount() == 0) {
				confrimReturn();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Leaving with nothing selected, or before the tree has loaded, just finishes. With a
	 * selection, a dialog asks whether to confirm. OK runs the same dispatch as confirmSelect, and
	 * Cancel finishes without acting on the selection.
	 */
	private void confrimReturn() {
		// 数据尚未加载时没有适配器
		select_info = code_list.getAdapter() == null ? null : ((GroupTreeAdapter) code_list.getAdapter()).getSelectInfo();
		if (select_info==null||select_info.isNoSelected()) {
			finish();
		}else {
			
			DialogInterface.OnClickListener pOkClickListener = new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					showPD(R.string.waiting);
					// Uses the same mapping as confirmSelect: 6, 7 and 19 go to prepareNotice, 9
					// to prepareMessage, and 10 to prepareAddGroupMembers.
					int type=StringUtil.parseInt(message_type);
					switch (type) {
					case 7:
					case 19:
						prepareNotice();
						break;
					case 6:
						prepareNotice();
						break;
					case 9:
						prepareMessage();
						break;
					case 10:
						prepareAddGroupMembers(groupId,select_info);
						break;
					}
				}
			}, pCancelClickListener = new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			};
			
			DialogInterface.OnDismissListener pDismissListener=new DialogInterface.OnDismissListener(){

				@Override
				public void onDismiss(DialogInterface dialog) {
					if (mAlertDialog!=null&&!mAlertDialog.isShowing()) {
						finish();
					}
				}
				
			};
			showAlertDialog("提示", "是否确认选择?", "确认", "取消", pOkClickListener, pCancelClickListener, pDismissListener);
		}
	}
	
	/**
	 * Starting from the initial true, a press gives false, checks every node ON and labels the
	 * button cancle_select_all. The next press gives true, sets every node OFF and labels it
	 * select_all.
	 */
	private void checkAllSelect(){
		isAllChecked=!isAllChecked;
		if (isAllChecked) {
			btn_select_all.setText(R.string.select_all);
			treeAdapter.checkAll(Node.CheckState.OFF);
		}else {
			btn_select_all.setText(R.string.cancle_select_all);
			treeAdapter.checkAll(Node.CheckState.ON);
		}
		// Redraws the rows so the new check states show.
		treeAdapter.notifyDataSetChanged();
	}
	
	private void confirmSelect() {
		// No adapter yet means LoadGroupTreeTask has not finished, so the user is asked to wait.
		if (code_list.getAdapter()==null) {
			Toast.makeText(oThis, "正在准备数据，请稍候...", Toast.LENGTH_SHORT).show();
			return;
		}
		select_info = ((GroupTreeAdapter) code_list.getAdapter()).getSelectInfo();
		if (select_info.isNoSelected()) {
			Toast.makeText(oThis, "请选择收信人", Toast.LENGTH_SHORT).show();
		} else {
			// The progress dialog stays up until the chosen path closes it.
			showPD(R.string.waiting);
			int type=StringUtil.parseInt(message_type);
			switch (type) {
			case 6:
			case 7:
			case 19:
				prepareNotice();
				break;
			case 9:
				prepareMessage();
				break;
			case 10:
				prepareAddGroupMembers(groupId,select_info);
				break;
			}
		}

	}
	
	/**
	 * Sends buildallUserIds() to GroupApi.addGroupTask for the given group. On a non-null result,
	 * the users in user_set are also added to the local group membership. The launching intent
	 * then goes back with group_id, state "true" and result code 1.
	 */
	private void prepareAddGroupMembers(String group_id,SelectInfo selectedInfo) {
		Response.ErrorListener errorListener = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				dismissPD();
				String errorMsg = new ErrorHelper().getMessage(getContext(), error);
				showToast(errorMsg);
			}
		};
		
		Response.Listener<CodeMessage> createGroupListener = new Response.Listener<CodeMessage>() {
			@Override
			public void onResponse(CodeMessage result) {
				dismissPD();
				// A null result only closes the progress dialog and leaves the picker open.
				if (result != null) {
					try {
						GroupFriendDao gfDao = new GroupFriendDao();
						gfDao.addGroupMembers(getContext(), group_id, selectedInfo.user_set);
						Intent requestIntent = getIntent();
						requestIntent.putExtra("group_id", group_id);
						requestIntent.putExtra("state", "true");
						setResult(1, requestIntent);
						finish();
					} catch (DBError e) {
						e.printStackTrace();
						// A local database failure is reported through the same error listener as
						// a network failure, which shows ErrorHelper's message.
						errorListener.onErrorResponse(e);
					}
				}
			}
		};

		GroupApi.addGroupTask(this, group_id,
				selectedInfo.buildallUserIds(), createGroupListener,
				errorListener);
	}
	
	/**
	 * The selection is handed back through the application's global data under "select_info", not
	 * as an intent extra. The launching intent is returned unchanged with RESULT_OK.
	 */
	private void prepareNotice() {
		dismissPD();
		Intent requestIntent = getIntent();
		RRTApplication rRTApplication=(RRTApplication) getApplication();
		rRTApplication.getGlobData().put("select_info", select_info);
		setResult(RESULT_OK,requestIntent);
		finish();
		LogUtil.d("prepareNotice");
	}
	
	/**
	 * Builds the tree off the main thread behind a progress dialog. On success it shows the tree
	 * and caches it.
	 */
	private class LoadGroupTreeTask extends
			FixedAsyncTask<String, Void, Node> {

		public LoadGroupTreeTask() {
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			DialogUtil.getInstance().showProgressDialog(
							GroupTreeActivity.this,
							"正在加载通讯录,请稍后...");
		}

		@Override
		protected Node doInBackground(String... params) {
			Node rootNode = groupTreeDao.getGroupData(
						getContext(),
						StringUtil.parseInt(message_type));
			if (rootNode == null) {
				return null;
			} else {
				// Each root child that holds a FriendGroup gets its members from
				// groupTreeDao.getData, keyed by the group id and user type.
				for (Node tnode : rootNode.getChildren()) {
					if (tnode.getData() instanceof FriendGroup) {
						FriendGroup fg = (FriendGroup) tnode
								.getData();
						List<Node> children = groupTreeDao
								.getData(
										getContext(),
										fg.getGroupId(),
										fg.getUserType()).getChildren();
						for (Node child : children) {
							// Each member is added as child.clone() with tnode as its parent, so
							// the group node becomes the parent of every node added under it.
							Node newNode = child.clone();
							newNode.setParent(tnode);
							tnode.add(newNode);
						}
					}
				}
			}
			return rootNode;
		}

		@Override
		protected void onPostExecute(Node node) {
			
			try {
				DialogUtil.getInstance().dismissProgressDialog();
				// curNode is assigned even for an empty result, but nothing is cached in that
				// case.
				curNode=node;
				// A missing or empty tree shows a tip and closes on OK. It is neither shown nor
				// cached, so the next open loads it again.
				if (node==null||node.getChildren().size()==0) {
					new AlertDialog.Builder(GroupTreeActivity.this)
					.setTitle("提示")
					.setMessage(getContext().getResources().getString(R.string.no_class_tip))
					.setPositiveButton(R.string.alert_dialog_ok, new android.content.DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							try {
								dialog.dismiss();
								finish();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					})
					.show();
				}else {
					setPreson();
					saveData(node);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Stores the tree under the same key loadData reads, for example "9" for message type 9,
		 * so the next open of that type skips the database.
		 */
		private void saveData(Node node) {
			RRTApplication app=(RRTApplication) getApplicationContext();
			Map<String, Object> globData = app.getGlobData();
			globData.put(""+message_type, node);
			LogUtil.i("数据缓存成功：类型："+message_type);
		}

	}
	
}
