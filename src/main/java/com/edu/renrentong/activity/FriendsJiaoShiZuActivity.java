/*
 * Shows the top-level groups of group data 8199 in a list that can be expanded and collapsed, with
 * the search bar set up for the teacher role. A LoadDataTask fills the list on creation, and
 * ClassClickEvent toggles a group on each tap. Opening a group runs loadingLeaf on the UI thread,
 * which inserts the group's children and records their row positions in mainAdapter.indexArrayMap
 * for the side bar. Closing a group reloads the group list in the background. Either path ends in
 * dingWei with the child count and first visible row from before the click. At most one group is
 * open at a time.
 */
package com.edu.renrentong.activity;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.edu.renrentong.R;
import com.edu.renrentong.adapter.FriendsJiaoShiZuAdapter;
import com.edu.renrentong.adapter.FriendsSearchInFriendsAdapter;
import com.edu.renrentong.database.GroupTreeDao;
import com.edu.renrentong.entity.FriendsZhuLiuItem;
import com.edu.renrentong.entity.Node;
import com.edu.renrentong.entity.Node.CheckState;
import com.edu.renrentong.util.DialogUtil;
import com.edu.renrentong.util.Init;
import com.edu.renrentong.util.PinnedSectionListView;
import com.edu.renrentong.widget.SideBar;
import com.edu.renrentong.widget.SideBar.OnTouchingLetterChangedListener;
import com.valrivel.common.async.FixedAsyncTask;
import com.edu.renrentong.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 教师组
 */
public class FriendsJiaoShiZuActivity extends FriendsAbstractActivity implements OnClickListener, OnTouchingLetterChangedListener {

	protected FriendsSearchInFriendsAdapter friendsSearchAdapter;
	protected FriendsJiaoShiZuAdapter mainAdapter;
	/**
	 * Last group node toggled. dingWei compares it with the node being toggled now.
	 */
	protected Node lastClickNode;
	protected PinnedSectionListView listView;
	protected SideBar sideBar;
	/**
	 * Number of rows under the open group. It is zeroed when the group closes.
	 */
	private int lastexpandLeafSize = 0;

	private Toast mIndicator;
	private TextView mTVIndicator;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_friendsjiaoshi);
		super.showFanhui(this);
		super.searchInit(findViewById(R.id.search_bar), Init.getInstance().getRoleTeacher());
		listView = (PinnedSectionListView) getListView();
		sideBar = (SideBar) findViewById(R.id.lettersIndexSelectionBar);
		sideBar.setOnTouchingLetterChangedListener(this);
		// The side bar appears only while a group is open, when indexArrayMap holds positions.
		showIndexBar(sideBar, false);

		TextView titletv = (TextView) findViewById(R.id.title);
		titletv.setText(getResources().getString(R.string.jiaoshizutip));
		initToast();
		initializeMainAdapter();
		// The first load resets every group to closed and unchecked.
		new LoadDataTask(true, null).execute();
	}

	/**
	 * Builds the letter indicator once. showIndicator reuses it on every touch.
	 */
	protected void initToast() {
		mIndicator = new Toast(this);
		mIndicator.setGravity(Gravity.CENTER, 0, 0);

		mTVIndicator = new TextView(this);
		mTVIndicator.setTextSize(58);
		mTVIndicator.setTextColor(Color.BLACK);

		mIndicator.setView(mTVIndicator);
	}

	@Override
	protected void onListItemClick(final ListView l, final View v, final int position, final long id) {
		final Node node = (Node) getListView().getAdapter().getItem(position);
		final FriendsZhuLiuItem item = node.getFriendsZhuLiuItem();
		ClassClickEvent(item);
	}

	// Expands or collapses the clicked group row
	protected void ClassClickEvent(final FriendsZhuLiuItem item) {
		// Only type 1 items, the group rows, are toggled. Other rows and null items are ignored.
		if (item != null && item.getType() == 1) {
			mainAdapter.indexArrayMap.clear();
			// Saved before any change, so dingWei sees the old layout.
			int tempLastexpandLeafSize = lastexpandLeafSize;
			int tempLastFirstVisPos = listView.getFirstVisiblePosition();
			// A hidden group is closed, so this click opens it.
			if (item.getNode().isHidden()) {
				listView.setUseZhuLiu(true);
				// Set before loadingLeaf, which copies this flag onto the matching group.
				item.getNode().setHidden(false);
				final List<Node> list = loadingLeaf(item.getNode());
				mainAdapter.setPublist(list);
				mainAdapter.notifyDataSetChanged();
				showIndexBar(sideBar, true);
				dingWei(listView, lastClickNode, item.getNode(), tempLastexpandLeafSize, tempLastFirstVisPos);
			} else {
				listView.setUseZhuLiu(false);
				showIndexBar(sideBar, false);
				item.getNode().setHidden(true);
				lastexpandLeafSize = 0;

				// The reload calls dingWei after the new list is in place.
				new LoadDataTask(false, item.getNode(), tempLastexpandLeafSize, tempLastFirstVisPos).execute();
			}
			lastClickNode = item.getNode();
		}
	}

	/**
	 * Builds the flat list of groups with the clicked group's children inserted right after it.
	 * Example: if the group at i = 0 has 4 children, 'first' is 0, the children fill rows 1 to 4,
	 * and 'end' is 4 + 0 = 4.
	 */
	private List<Node> loadingLeaf(final Node clickNode) {
		final List<Node> relist = new ArrayList<Node>();
		final List<Node> list = GroupTreeDao.getInstance().getGroupData(this, 8199).getChildren();
		for (int i = 0; i < list.size(); i++) {
			final Node node = list.get(i);
			node.setClickPos(i);
			node.setSectionPosition(i);
			relist.add(node);
			// A group matches only if both value and type equal those of the clicked node.
			if (node.getValue().equals(clickNode.getValue()) && node.getType().equals(clickNode.getType())) {
				node.setHidden(clickNode.isHidden());
				mainAdapter.indexArrayMap.put("first", i);
				final List<Node> childrenList = GroupTreeDao.getInstance().getData(this, clickNode.getValue(), clickNode.getType()).getChildren();
				lastexpandLeafSize = childrenList.size();
				for (int ci = 0; ci < childrenList.size(); ci++) {
					final Node cnode = childrenList.get(ci);

					cnode.setHidden(false);
					relist.add(cnode);
					// Only key-index children get a letter entry, keyed by their text.
					if (cnode.isIskeyindex()) {
						mainAdapter.indexArrayMap.put(cnode.getText(), i + ci + 1);
					}
				}
				mainAdapter.indexArrayMap.put("end", childrenList.size() + i);
			} else {
				node.setHidden(true);
			}
		}
		return relist;
	}

	@SuppressLint("NewApi")
	protected void initializeMainAdapter() {
		mainAdapter = new FriendsJiaoShiZuAdapter(this);
		setListAdapter(mainAdapter);
	}

	@Override
	public void onClick(final View v) {
	}

	// 异步获取数据
	private class LoadDataTask extends FixedAsyncTask<Void, Void, List<Node>> {
		/**
		 * Only the load from onCreate resets the groups' chosen count, hidden flag and check
		 * state.
		 */
		boolean isInit = false;
		Node curClickNode;
		/**
		 * Holds the child count from before the click for dingWei. This is separate from the
		 * activity field of the same name.
		 */
		int lastexpandLeafSize;
		int lastFirstVisPos;

		public LoadDataTask(final boolean initial, final Node clickNode) {
			isInit = initial;
			curClickNode = clickNode;
		}

		public LoadDataTask(final boolean initial, final Node clickNode, int tempLastexpandLeafSize, int tempLastFirstVisPos) {
			isInit = initial;
			curClickNode = clickNode;
			lastexpandLeafSize = tempLastexpandLeafSize;
			lastFirstVisPos = tempLastFirstVisPos;
		}

		@Override
		protected void onPreExecute() {
			// Skips the progress dialog when the group tree cache already returns data.
			if (GroupTreeDao.getInstance().getGrouptreeDataFromCache(FriendsJiaoShiZuActivity.this) == null) {
				DialogUtil.getInstance().showProgressDialog(FriendsJiaoShiZuActivity.this, getResources().getString(R.string.loadingtip));
			}
		}

		@Override
		protected List<Node> doInBackground(final Void... params) {
			List<Node> list = null;
			try {
				list = new ArrayList<Node>();
				final List<Node> list2 = GroupTreeDao.getInstance()
						.getGroupData(FriendsJiaoShiZuActivity.this, StringUtil.parseInt(Integer.valueOf(8199))).getChildren();
				for (int i = 0; i < list2.size(); i++) {
					final Node node = list2.get(i);
					if (isInit) {
						node.setChoseRenShu(0);
						node.setHidden(true);
						node.setCheck_state(CheckState.OFF);
						lastexpandLeafSize = 0;
					}
					node.setSectionPosition(i);
					list.add(node);
				}
			} catch (Exception e) {
				// A failure returns null, and onPostExecute then shows the loading-error toast.
				list = null;
			}
			return list;
		}

		@Override
		protected void onPostExecute(final List<Node> list) {
			try {
				DialogUtil.getInstance().dismissProgressDialog();
				if (list != null) {
					if (isInit) {
						// With one group, its members are shown at once. The group was just
						// hidden, so this call opens it.
						if (list.size() == 1) {
							ClassClickEvent(list.get(0).getFriendsZhuLiuItem());
						} else {
							mainAdapter.setPublist(list);
							mainAdapter.notifyDataSetChanged();
						}
					} else {
						mainAdapter.setPublist(list);
						mainAdapter.notifyDataSetChanged();
						// lastClickNode is read at this point, after ClassClickEvent has already
						// set it to the group being closed.
						dingWei(listView, lastClickNode, curClickNode, lastexpandLeafSize, lastFirstVisPos);
					}

				} else {
					Toast.makeText(FriendsJiaoShiZuActivity.this, getResources().getString(R.string.loadingerrortip), Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// 异步获取数据
	private class SearchFriendTask extends FixedAsyncTask<Void, Void, List<Node>> {
		@Override
		protected void onPreExecute() {
			DialogUtil.getInstance().showProgressDialog(FriendsJiaoShiZuActivity.this, getResources().getString(R.string.loadingtip));
		}

		@Override
		protected List<Node> doInBackground(final Void... params) {
			List<Node> list = null;
			try {
				// Leaves list null on any exception, which leads to the error toast.
				list = GroupTreeDao.getInstance().getGroupData(FriendsJiaoShiZuActivity.this, 8196).getChildren();
			} catch (Exception e) {

			}
			return list;
		}

		@Override
		protected void onPostExecute(final List<Node> list) {
			try {
				DialogUtil.getInstance().dismissProgressDialog();
				if (list != null) {
					friendsSearchAdapter.setPublist(list);
					friendsSearchAdapter.notifyDataSetChanged();
				} else {
					Toast.makeText(FriendsJiaoShiZuActivity.this, getResources().getString(R.string.loadingerrortip), Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onTouchingLetterChanged(final String key, final int pos) {
		try {
			showIndicator(key);
			int position = -1;
			// '↑' goes to the open group's row and '#' goes to its last child.
			if (key.equals("↑")) {
				position = mainAdapter.indexArrayMap.get("first");
			} else if (key.equals("#")) {
				position = mainAdapter.indexArrayMap.get("end");
			} else {
				// A letter with no entry makes get return null. Unboxing that value throws, and
				// the catch swallows it.
				position = mainAdapter.indexArrayMap.get(key);
			}

			if (position >= 0) {
				listView.setSelection(position);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void showIndicator(final String label) {
		try {
			mTVIndicator.setText(label);
			mIndicator.setDuration(Toast.LENGTH_SHORT);
			mIndicator.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
