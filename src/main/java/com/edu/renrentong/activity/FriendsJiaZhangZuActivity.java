/*
 * Shows a list of groups that can be expanded and collapsed, with a letter side bar for jumping
 * through the members of the open group. onCreate starts a LoadDataTask that fetches the top-level
 * groups of group data 8197. Tapping a group row goes to ClassClickEvent. Expanding rebuilds the
 * list on the UI thread through loadingLeaf, which also fills mainAdapter.indexArrayMap with row
 * positions for onTouchingLetterChanged. Collapsing reloads the plain group list through another
 * LoadDataTask. Both paths pass the layout from before the click to dingWei so the list keeps its
 * place.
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
import com.edu.renrentong.adapter.FriendsLianXirenAdapter;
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
 * 家长组
 */
public class FriendsJiaZhangZuActivity extends FriendsAbstractActivity implements OnClickListener,
		OnTouchingLetterChangedListener {

	protected FriendsSearchInFriendsAdapter friendsSearchAdapter;
	protected FriendsLianXirenAdapter mainAdapter;
	/**
	 * Group node of the latest expand or collapse. It is passed to dingWei as the previous node
	 * and is read again by LoadDataTask.onPostExecute when that runs.
	 */
	protected Node lastClickNode;
	protected PinnedSectionListView listView;
	protected SideBar sideBar;

	private Toast mIndicator;
	private TextView mTVIndicator;

	/**
	 * Child count of the currently open group, or 0 when none is open. Its value from before a
	 * click tells dingWei how many rows just appeared or disappeared.
	 */
	private int lastexpandLeafSize = 0;

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_friendsjiazhang);
		super.showFanhui(this);
		super.searchInit(findViewById(R.id.search_bar), Init.getInstance().getRoleParent());
		listView = (PinnedSectionListView) getListView();
		sideBar = (SideBar) findViewById(R.id.lettersIndexSelectionBar);
		sideBar.setOnTouchingLetterChangedListener(this);
		// Hidden until a group is expanded, because indexArrayMap has no entries before then.
		showIndexBar(sideBar, false);

		TextView titletv = (TextView) findViewById(R.id.title);
		titletv.setText(getResources().getString(R.string.jiazhangzutip));
		initToast();
		initializeMainAdapter();
		// The initial load collapses and unchecks every group. If exactly one group comes back, it
		// is opened at once.
		new LoadDataTask(true, null).execute();
	}

	/**
	 * One reusable centred toast with a large black TextView. showIndicator only changes its text
	 * for each side-bar touch.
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
		// Rows for groups and for members are both Nodes. ClassClickEvent ignores items that are
		// null or not type 1.
		final FriendsZhuLiuItem item = node.getFriendsZhuLiuItem();
		ClassClickEvent(item);
	}

	// Expands or collapses the clicked group row
	protected void ClassClickEvent(final FriendsZhuLiuItem item) {
		if (item != null && item.getType() == 1) {
			// Collapsing leaves the map empty, and expanding refills it in loadingLeaf.
			mainAdapter.indexArrayMap.clear();

			// Captured before the list changes, because dingWei needs the row count and scroll
			// position from before this click.
			int tempLastexpandLeafSize = lastexpandLeafSize;
			int tempLastFirstVisPos = listView.getFirstVisiblePosition();
			if (item.getNode().isHidden()) {
				listView.setUseZhuLiu(true);
				item.getNode().setHidden(false);
				// The node must already be marked visible here, since loadingLeaf copies its
				// hidden flag onto the matching group.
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

				// The background reload calls dingWei itself once the new list is set.
				new LoadDataTask(false, item.getNode(), tempLastexpandLeafSize, tempLastFirstVisPos).execute();
			}

			lastClickNode = item.getNode();
		}
	}

	/**
	 * Lists every top-level group and inserts the clicked group's children right after it. Every
	 * other group is marked hidden, so only one group is open. Example: if the clicked group is at
	 * i = 2 and has 3 children, 'first' maps to 2, the children sit at rows 3, 4 and 5 (i + ci +
	 * 1), and 'end' maps to 3 + 2 = 5, the last child's row.
	 */
	private List<Node> loadingLeaf(final Node clickNode) {
		final List<Node> relist = new ArrayList<Node>();
		final List<Node> list = GroupTreeDao.getInstance().getGroupData(this, 8197).getChildren();
		for (int i = 0; i < list.size(); i++) {
			final Node node = list.get(i);
			node.setClickPos(i);
			node.setSectionPosition(i);
			relist.add(node);
			if (node.getValue().equals(clickNode.getValue()) && node.getType().equals(clickNode.getType())) {
				node.setHidden(clickNode.isHidden());
				mainAdapter.indexArrayMap.put("first", i);
				final List<Node> childrenList = GroupTreeDao.getInstance().getData(this, clickNode.getValue(), clickNode.getType()).getChildren();
				lastexpandLeafSize = childrenList.size();
				for (int ci = 0; ci < childrenList.size(); ci++) {
					final Node cnode = childrenList.get(ci);

					cnode.setHidden(false);
					relist.add(cnode);
					// Only children flagged as key index get a side-bar entry, keyed by their
					// text.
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
		mainAdapter = new FriendsLianXirenAdapter(this);
		setListAdapter(mainAdapter);
	}

	@Override
	public void onClick(final View v) {
	}

	// 异步获取数据
	private class LoadDataTask extends FixedAsyncTask<Void, Void, List<Node>> {
		/**
		 * True only for the load started by onCreate.
		 */
		boolean isInit = false;
		Node curClickNode;
		/**
		 * Shadows the activity field of the same name. This copy carries the pre-click size to
		 * dingWei.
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
			// The dialog is shown only when the group tree cache returns null.
			if (GroupTreeDao.getInstance().getGrouptreeDataFromCache(FriendsJiaZhangZuActivity.this) == null) {
				DialogUtil.getInstance().showProgressDialog(FriendsJiaZhangZuActivity.this, getResources().getString(R.string.loadingtip));
			}
		}

		@Override
		protected List<Node> doInBackground(final Void... params) {
			List<Node> list = null;
			try {
				list = new ArrayList<Node>();
				final List<Node> list2 = GroupTreeDao.getInstance()
						.getGroupData(FriendsJiaZhangZuActivity.this, StringUtil.parseInt(Integer.valueOf(8197))).getChildren();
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
				// Any failure yields null, which onPostExecute turns into the loading-error toast.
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
						// The single group was just marked hidden, so ClassClickEvent takes the
						// expand path.
						if (list.size() == 1) {
							ClassClickEvent(list.get(0).getFriendsZhuLiuItem());
						} else {
							mainAdapter.setPublist(list);
							mainAdapter.notifyDataSetChanged();
						}
					} else {
						mainAdapter.setPublist(list);
						mainAdapter.notifyDataSetChanged();
						// lastClickNode is read when this runs, after ClassClickEvent has already
						// set it to the collapsed node.
						dingWei(listView, lastClickNode, curClickNode, lastexpandLeafSize, lastFirstVisPos);
					}

				} else {
					Toast.makeText(FriendsJiaZhangZuActivity.this, getResources().getString(R.string.loadingerrortip), Toast.LENGTH_SHORT).show();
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
			DialogUtil.getInstance().showProgressDialog(FriendsJiaZhangZuActivity.this, getResources().getString(R.string.loadingtip));
		}

		@Override
		protected List<Node> doInBackground(final Void... params) {
			List<Node> list = null;
			try {
				// Any exception leaves list null, which shows the loading-error toast.
				list = GroupTreeDao.getInstance().getGroupData(FriendsJiaZhangZuActivity.this, 8196).getChildren();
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
					Toast.makeText(FriendsJiaZhangZuActivity.this, getResources().getString(R.string.loadingerrortip), Toast.LENGTH_SHORT).show();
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
			// The arrow jumps to the open group's row and '#' jumps to its last child. Other keys
			// use the positions stored by loadingLeaf.
			if (key.equals("↑")) {
				position = mainAdapter.indexArrayMap.get("first");
			} else if (key.equals("#")) {
				position = mainAdapter.indexArrayMap.get("end");
			} else {
				// A key with no entry makes get return null. Unboxing that value throws, and the
				// catch prints the exception, so the list does not move.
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
