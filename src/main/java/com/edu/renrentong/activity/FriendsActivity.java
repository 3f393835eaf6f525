/*
 * Shows the user's contact groups as a pinned-section list under a header of four group-shortcut
 * buttons and a search bar. Tapping a group row expands its members inline with a letter side bar
 * for jumping, and tapping a member row opens their profile. Rows come from GroupTreeDao, either
 * through LoadDataTask (all groups collapsed) or through loadingLeaf (one group expanded); both
 * feed mainAdapter, whose indexArrayMap is the state the side bar reads. The right title button
 * refreshes contacts from the server and rebuilds the list, and ContactUpdateEvents, received
 * between onCreate and onDestroy, toggle the update badge.
 */
package com.edu.renrentong.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.edu.renrentong.R;
import com.edu.renrentong.adapter.FriendsLianXirenAdapter;
import com.edu.renrentong.adapter.FriendsSearchInFriendsAdapter;
import com.edu.renrentong.api.contact.ContactApi;
import com.edu.renrentong.business.ContactsBiz;
import com.edu.renrentong.business.event.ContactUpdateEvent;
import com.edu.renrentong.business.web.WebBiz;
import com.edu.renrentong.database.GroupTreeDao;
import com.edu.renrentong.entity.FriendsZhuLiuItem;
import com.edu.renrentong.entity.Node;
import com.edu.renrentong.entity.User;
import com.edu.renrentong.util.DialogUtil;
import com.edu.renrentong.util.LogUtil;
import com.edu.renrentong.util.PinnedSectionListView;
import com.edu.renrentong.util.ProcessUtil;
import com.edu.renrentong.util.ToastUtils;
import com.edu.renrentong.widget.SideBar;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.valrivel.common.async.FixedAsyncTask;
import com.edu.renrentong.util.StringUtil;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FriendsActivity extends FriendsAbstractActivity implements
		View.OnClickListener, SideBar.OnTouchingLetterChangedListener {
	private PinnedSectionListView listView;
	private SideBar sideBar;
	private Toast mIndicator;
	private TextView mTVIndicator;
	private FriendsSearchInFriendsAdapter friendsSearchAdapter;
	/**
	 * Group most recently toggled; dingWei uses it with the saved scroll values to restore the
	 * list position after an expand or collapse.
	 */
	private Node lastClickNode;
	/**
	 * Number of member rows under the currently expanded group; 0 when no group is expanded.
	 */
	private int lastexpandLeafSize = 0;
	/**
	 * Time in milliseconds of the last back press that showed the exit prompt.
	 */
	private long exitTime;
	private FriendsLianXirenAdapter mainAdapter;
	private ContactsBiz contactsBiz;
	private User user;
	private View updateView;
	
	@Override
	protected void onResume() {
		super.onResume();
		if (sideBar != null) {
			sideBar.InitAllLetters();
		}
		// contactsBiz is created in onCreate, which always runs before onResume, so it is non-null
		// here.
		contactsBiz.checkUpdate(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this); 
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Two back presses within 2000 ms exit the process. For example, a press at t=10000
			// only shows the prompt and records the time, and a second press at t=11500 falls in
			// the else branch. Returning true keeps the default back handling from closing the
			// screen on the first press.
			if (System.currentTimeMillis() - exitTime > 2000) {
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

	private View initBusinessList() {
		// The inflated header becomes list position 0, which is why onListItemClick ignores
		// position 0.
		View header = View.inflate(this, R.layout.friend_link, null);
		searchInit(header.findViewById(R.id.search_bar), "");
		linkClick(header);
		return header;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_friendszhuliu);
		initbar();
		listView = (PinnedSectionListView) getListView();
		// The header is added before initializeMainAdapter sets the adapter, the order ListView
		// expects for header views.
		listView.addHeaderView(initBusinessList());
		sideBar = (SideBar) findViewById(R.id.lettersIndexSelectionBar);
		sideBar.setOnTouchingLetterChangedListener(this);
		showIndexBar(sideBar, false);
		TextView titletv = (TextView) findViewById(R.id.title);
		titletv.setText(getResources().getString(R.string.lianxirentip));
		initToast();
		initializeMainAdapter();
		// The initial load resets every group to collapsed and unchecked; its results arrive later
		// on the UI thread, after contactsBiz below is set.
		new LoadDataTask(true, null).execute();
		
		contactsBiz = new ContactsBiz();
		EventBus.getDefault().register(this); 
	}
	
	private void initbar(){
		IntentFilter filter = new IntentFilter();
		filter.addAction("showtabtip");
		user = ProcessUtil.getUser(this);
		// The badge is shown only when the stored user's update flag is the string "true"; a null
		// flag is turned into a non-null string first, so it hides the badge.
		String flag_of_updating = StringUtil.getNotNullStr(user.getFlag_of_updating());
		if (flag_of_updating.equals("true")) {
			findViewById(R.id.flag_of_updating).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.flag_of_updating).setVisibility(View.GONE);
		}
		
		if (StringUtil.getNotNullStr(ProcessUtil.getUser(this).getFlag_of_updating()).equals("true")){
			findViewById(R.id.flag_of_updating).setVisibility(View.VISIBLE);
		}else{
			findViewById(R.id.flag_of_updating).setVisibility(View.GONE);
		}
		
		Button rightButton = (Button) findViewById(R.id.btn_right2);
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				updateContacts();
			}
		});
		// refreshView reads this view, so initbar must run before any ContactUpdateEvent is
		// delivered.
		updateView = (View)findViewById(R.id.flag_of_updating);
	}
	
	/**
	 * EventBus delivers ContactUpdateEvent here because the activity registers itself in onCreate.
	 */
	public void onEvent(ContactUpdateEvent event) {
		refreshView(event.need_update);
	}
	
	private void refreshView(boolean need_update) {
		// Visibility is changed only when it differs from the requested state, so repeated events
		// with the same value do nothing.
		if (need_update && View.GONE == updateView.getVisibility()) {
			updateView.setVisibility(View.VISIBLE);
		} else if (!need_update && updateView.getVisibility() == View.VISIBLE) {
			updateView.setVisibility(View.GONE);
		}
	}
	
	private void updateSubject() {
		// Asks the server for the user's profile and stores only its subject; nothing is requested
		// when no user was loaded in initbar.
		if (user != null) {
			Response.Listener<User> userListener = new Response.Listener<User>() {
				@Override
				public void onResponse(User response) {
					ProcessUtil.updateSubject(FriendsActivity.this,response.getSubject());
				}
			};

			ContactApi.getUserProfie(getApplicationContext(), userListener, null, null);
		}
	}

	/**
	 * Runs when the contact refresh succeeds. It hides the badge and clears the server-side update
	 * flag, then force-reloads the group tree. That reload is called before a fresh
	 * LoadDataTask(true) starts, so the rebuilt list reads the reloaded data.
	 */
	protected Response.Listener<Void> updateListener = new Response.Listener<Void>() {
		@Override
		public void onResponse(Void response) {
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String preTime = df.format(new Date());
			LogUtil.i("更新通讯录完毕，结束时间:" + preTime);
			DialogUtil.getInstance().dismissProgressDialog();
			WebBiz biz = new WebBiz(FriendsActivity.this.getApplicationContext());
			biz.clearCacheAuthorInfo();
			refreshView(false);
			contactsBiz.notifyMainTab(false);
			ContactApi.updateFlag2False(FriendsActivity.this,null,null);
			updateSubject();
			Toast.makeText(FriendsActivity.this, R.string.update_contacts_success_tip, Toast.LENGTH_LONG).show();
			GroupTreeDao.getInstance().initLoadData(getApplicationContext());//强制初始化一次
			new LoadDataTask(true, null).execute();
		}
	};

	/**
	 * On failure only the progress dialog is closed and an error dialog shown; the badge and the
	 * update flag stay as they were.
	 */
	private Response.ErrorListener updateErrorListener= new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			DialogUtil.getInstance().dismissProgressDialog();
			String tips = getString(R.string.update_contacts_failure_tip);
			DialogUtil.showDialog(FriendsActivity.this, tips);
		}
	};
	
	private void updateContacts() {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String preTime = df.format(new Date());
		LogUtil.i("开始更新通讯录，开始时间:" + preTime);
		// This dialog is dismissed by whichever of updateListener or updateErrorListener
		// ContactApi calls back.
		DialogUtil.getInstance().showProgressDialog(this, "正在加载通讯录,请稍后...");
		ContactApi.updateContacts(this, updateListener, updateErrorListener);
	}

	private void initToast() {
		// A reusable Toast holding one large centred letter, shown by showIndicator while the user
		// drags along the side bar.
		mIndicator = new Toast(this);
		mIndicator.setGravity(Gravity.CENTER, 0, 0);
		mTVIndicator = new TextView(this);
		mTVIndicator.setTextSize(58);
		mTVIndicator.setTextColor(Color.BLACK);
		mIndicator.setView(mTVIndicator);
	}

	@Override
	public void onClick(View v) {
	}

	private void linkClick(View view) {
		// Each of the four header buttons opens a different group screen. If one lookup throws,
		// the catch also leaves the buttons after it unwired.
		try {
			view.findViewById(R.id.buttonjiazhangzu).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							startActivity(new Intent(FriendsActivity.this,
									FriendsJiaZhangZuActivity.class));
						}
					});
			view.findViewById(R.id.buttontongxunlu).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							startActivity(new Intent(FriendsActivity.this,
									FriendsTongXunLuZuActivity.class));
						}
					});

			view.findViewById(R.id.buttonjiaoshizu).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							startActivity(new Intent(FriendsActivity.this,
									FriendsJiaoShiZuActivity.class));
						}
					});
			view.findViewById(R.id.buttonwodequnzu).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							startActivity(new Intent(FriendsActivity.this,
									FriendsWoDeQunZuActivity.class));
						}
					});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Position 0 is the header. The list's own adapter counts the header among its positions,
		// so getItem maps the clicked position to the right Node.
		if (position != 0) {
			Node node = (Node) getListView().getAdapter().getItem(position);
			FriendsZhuLiuItem item = node.getFriendsZhuLiuItem();
			ClassClickEvent(item);
		}
	}

	private void ClassClickEvent(FriendsZhuLiuItem item) {
		if (item != null) {
			// type 1: class group, type 0: single contact
			if (item.getType() == 1) {
				// The index map is rebuilt only by loadingLeaf on expand; after a collapse it
				// stays empty, so side bar lookups find nothing until the next expand.
				mainAdapter.indexArrayMap.clear();
				// The previous expanded size and first visible row are captured before the list
				// changes, because dingWei needs the old layout to compute the new scroll
				// position.
				int tempLastexpandLeafSize = lastexpandLeafSize;
				int tempLastFirstVisPos = listView.getFirstVisiblePosition();
				if (item.getNode().isHidden()) {// 需展开
					listView.setUseZhuLiu(true);
					item.getNode().setHidden(false);
					// Expanding is done synchronously on the UI thread: loadingLeaf returns all
					// groups plus this group's members and refills the side bar index.
					List<Node> list = loadingLeaf(item.getNode());
					mainAdapter.setPublist(list);
					mainAdapter.notifyDataSetChanged();
					showIndexBar(sideBar, true);
					dingWei(listView, lastClickNode, item.getNode(),
							tempLastexpandLeafSize, tempLastFirstVisPos);
				} else {
					listView.setUseZhuLiu(false);
					showIndexBar(sideBar, false);
					item.getNode().setHidden(true);
					lastexpandLeafSize = 0;
					// Collapsing reloads asynchronously with isInit false, so other groups keep
					// their state. By the time onPostExecute runs, lastClickNode has already been
					// set below to this same node.
					new LoadDataTask(false, item.getNode(),
							tempLastexpandLeafSize, tempLastFirstVisPos)
							.execute();
				}
				lastClickNode = item.getNode();
			} else if (item.getType() == 0) {
				Intent intent = new Intent(this, FriendProfileActivity.class);
				// The member's node value is passed as the profile id.
				intent.putExtra("person_id", item.getNode().getValue());
				startActivity(intent);
			}
		}
	}

	private class SearchFriendTask extends FixedAsyncTask<Void, Void, List<Node>> {
		@Override
		protected void onPreExecute() {
			DialogUtil
					.getInstance()
					.showProgressDialog(
							FriendsActivity.this,
							FriendsActivity.this.getResources().getString(
									R.string.loadingtip));
		}

		@Override
		protected List<Node> doInBackground(Void... params) {
			// Any exception while reading the tree leaves the list null, which onPostExecute
			// reports with an error toast.
			List<Node> list = null;
			try {
				Node groupNode = GroupTreeDao.getInstance().getGroupData(
						FriendsActivity.this, 8196);
				list = groupNode.getChildren();
			} catch (Exception e) {

			}
			return list;
		}

		@Override
		protected void onPostExecute(List<Node> list) {
			try {
				DialogUtil.getInstance().dismissProgressDialog();
				if (list != null) {
					friendsSearchAdapter.setPublist(list);
					friendsSearchAdapter.notifyDataSetChanged();
				} else {
					Toast.makeText(FriendsActivity.this,
							getResources().getString(R.string.loadingerrortip),
							Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Builds a flat list of every top-level group, with the clicked group's children placed right
	 * after it. For example, if the match is at i = 2 and it has 3 children, "first" is 2, key
	 * children map to 3..5 and "end" is 5.
	 */
	private List<Node> loadingLeaf(Node clickNode) {
		List<Node> relist = new ArrayList<Node>();
		Node groupNode = GroupTreeDao.getInstance().getGroupData(
				FriendsActivity.this, 8196);
		List<Node> list = groupNode.getChildren();
		for (int i = 0; i < list.size(); i++) {
			Node node = list.get(i);
			// clickPos and sectionPosition hold the index among groups, not the row index in the
			// flattened list.
			node.setClickPos(i);
			node.setSectionPosition(i);
			relist.add(node);
			if (node.getValue().equals(clickNode.getValue())
					&& node.getType().equals(clickNode.getType())) {// 展开的为自身，加载自身下面的人员。
				// Takes the clicked node's hidden state, which ClassClickEvent set to false just
				// before calling here.
				node.setHidden(clickNode.isHidden());
				// The match's index i is also its row index in the flat list because every group
				// before it is collapsed and adds one row each.
				mainAdapter.indexArrayMap.put("first", i);
				Node groupLeaf = GroupTreeDao.getInstance().getData(
						FriendsActivity.this, clickNode.getValue(),
						clickNode.getType());
				List<Node> childrenList = groupLeaf.getChildren();
				lastexpandLeafSize = childrenList.size();
				for (int ci = 0; ci < childrenList.size(); ci++) {
					Node cnode = childrenList.get(ci);
					cnode.setHidden(false);
					relist.add(cnode);
					if (cnode.isIskeyindex()) {
						// Only children flagged as key-index get a side bar entry, keyed by their
						// text; a later child with the same text overwrites the earlier one.
						mainAdapter.indexArrayMap.put(cnode.getText(), i + ci + 1);
					}
				}
				mainAdapter.indexArrayMap.put("end", i + childrenList.size());
			} else {
				node.setHidden(true);
			}
		}
		return relist;
	}

	private class LoadDataTask extends FixedAsyncTask<Void, Void, List<Node>> {
		/**
		 * When true, every group is reset to collapsed, zero chosen count and unchecked before
		 * display.
		 */
		boolean isInit = false;
		Node curClickNode;
		/**
		 * Shadows the activity field of the same name; onPostExecute refers to the activity's copy
		 * through FriendsActivity.this.
		 */
		int lastexpandLeafSize;
		int lastFirstVisPos;

		public LoadDataTask(boolean risInit, Node rcurClickNode) {
			this.isInit = risInit;
			this.curClickNode = rcurClickNode;
		}
		
		public LoadDataTask(boolean risInit, Node rcurClickNode, int tempLastexpandLeafSize, int tempLastFirstVisPos) {
			this.isInit = risInit;
			this.curClickNode = rcurClickNode;
			lastexpandLeafSize = tempLastexpandLeafSize;
			lastFirstVisPos = tempLastFirstVisPos;
		}

		@Override
		protected void onPreExecute() {
			// The progress dialog is shown only when the tree is not cached yet. onPostExecute
			// dismisses it unconditionally, which is harmless when none is showing.
			if (GroupTreeDao.getInstance().getGrouptreeDataFromCache(
					FriendsActivity.this) == null) {
				DialogUtil
						.getInstance()
						.showProgressDialog(
								FriendsActivity.this,
								FriendsActivity.this.getResources().getString(
										R.string.loadingtip));
			}

		}

		@Override
		protected List<Node> doInBackground(Void... params) {
			List<Node> list;
			try {
				list = new ArrayList<Node>();
				Node groupNode = GroupTreeDao.getInstance().getGroupData(
						FriendsActivity.this,
						StringUtil.parseInt(Integer.valueOf(8196)));
				List<Node> list1 = groupNode.getChildren();
				for (int i = 0; i < list1.size(); i++) {
					Node node = list1.get(i);
					if (isInit) {
						node.setChoseRenShu(0);
						node.setHidden(true);
						node.setCheck_state(Node.CheckState.OFF);
					}
					node.setSectionPosition(i);
					list.add(node);
				}
			} catch (Exception e) {
				// Any failure yields null so onPostExecute shows the load-error toast instead of
				// touching the adapter.
				list = null;
			}
			return list;
		}

		@Override
		protected void onPostExecute(List<Node> list) {
			try {
				DialogUtil.getInstance().dismissProgressDialog();
				if (list != null) {
					if (isInit) {
						listView.setUseZhuLiu(false);
						showIndexBar(sideBar, false);
						mainAdapter.indexArrayMap.clear();
						FriendsActivity.this.lastexpandLeafSize = 0;
						lastClickNode = null;
						// With exactly one group, it is expanded at once. It was just reset to
						// hidden, so ClassClickEvent takes its expand branch.
						if (list.size() == 1) {
							ClassClickEvent(list.get(0).getFriendsZhuLiuItem());
						} else {
							mainAdapter.setPublist(list);
							mainAdapter.notifyDataSetChanged();
						}
					} else {
						mainAdapter.setPublist(list);
						mainAdapter.notifyDataSetChanged();
						// After a collapse, dingWei uses the pre-collapse expanded size and first
						// visible row captured in ClassClickEvent.
						dingWei(listView, lastClickNode, curClickNode,
								lastexpandLeafSize, lastFirstVisPos);
					}

				} else {
					Toast.makeText(FriendsActivity.this,
							getResources().getString(R.string.loadingerrortip),
							Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	@SuppressLint("NewApi")
	private void initializeMainAdapter() {
		mainAdapter = new FriendsLianXirenAdapter(this);
		// PauseOnScrollListener with both flags false keeps image loading running during scrolls
		// and flings.
		FriendsActivity.this.getListView().setOnScrollListener(
				new PauseOnScrollListener(ImageLoader.getInstance(), false,
						false, null));
		setListAdapter(mainAdapter);
	}

	@Override
	public void onTouchingLetterChanged(String key, int pos) {
		try {
			int position;
			showIndicator(key);
			// "↑" jumps to the expanded group row and "#" to its last member; other letters use
			// the key-index entries from loadingLeaf. A missing key unboxes null, throws and is
			// caught, so the indicator still shows but the list does not move.
			if (key.equals("↑")) {
				position = mainAdapter.indexArrayMap.get("first");
			} else if (key.equals("#")) {
				position = mainAdapter.indexArrayMap.get("end");
			} else {
				position = mainAdapter.indexArrayMap.get(key);
			}
			if (position >= 0) {
				listView.setSelection(position);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void showIndicator(String label) {
		try {
			mTVIndicator.setText(label);
			// Duration 0 equals Toast.LENGTH_SHORT. Reusing one Toast lets quick letter changes
			// replace the shown text instead of queuing new toasts.
			mIndicator.setDuration(0);
			mIndicator.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
