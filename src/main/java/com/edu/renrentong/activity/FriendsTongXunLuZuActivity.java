/*
 * Shows the contact book as a sectioned list with a letter side bar. A background task takes the
 * friend tree from the GroupTreeDao cache, or from the database when nothing is cached.
 * loadingLeaf then flattens the first group's children into rows, inserting a header row whenever
 * the sort key changes and recording in the adapter's indexArrayMap which row each letter jumps
 * to. Touching a letter looks up that map, flashes the letter in a reused toast and scrolls the
 * list. The main adapter must exist before the task starts, because both loadingLeaf and
 * onPostExecute write to it.
 */
package com.edu.renrentong.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.edu.renrentong.R;
import com.edu.renrentong.adapter.FriendsSearchInFriendsAdapter;
import com.edu.renrentong.adapter.FriendsTongXunLuAdapter;
import com.edu.renrentong.database.GroupTreeDao;
import com.edu.renrentong.entity.FriendsZhuLiuItem;
import com.edu.renrentong.entity.Node;
import com.edu.renrentong.util.DialogUtil;
import com.edu.renrentong.util.PinnedSectionListView;
import com.edu.renrentong.widget.SideBar;
import com.valrivel.common.async.FixedAsyncTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FriendsTongXunLuZuActivity extends FriendsAbstractActivity implements
        View.OnClickListener, SideBar.OnTouchingLetterChangedListener {
    private FriendsTongXunLuAdapter mainAdapter;
    private PinnedSectionListView listView;//展示列表
    private FriendsSearchInFriendsAdapter friendsSearchAdapter;//列表数据适配器
    private SideBar sideBar;
    private TextView mTVIndicator;
    /**
     * One Toast is reused for every letter, so repeated touches update the same large centered
     * label.
     */
    private Toast mIndicator;//索引字母提示

    @Override
    protected void onCreate(Bundle savedInstanceState) {//初始化列表
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_friendstongxunlu);
        searchInit(findViewById(R.id.search_bar), "");

        super.showFanhui(this);
        listView = (PinnedSectionListView) getListView();
        setListAdapter(friendsSearchAdapter);

        sideBar = (SideBar) findViewById(R.id.lettersIndexSelectionBar);
        sideBar.setOnTouchingLetterChangedListener(this);
        TextView titletv = (TextView) findViewById(R.id.title);
        titletv.setText(getResources().getString(R.string.tongxunlutip));
        initToast();
        // Must run before the task below starts, since loadingLeaf fills mainAdapter.indexArrayMap
        // from the background thread and onPostExecute hands the rows to this adapter.
        initializeMainAdapter();//查询通讯录
        new LoadDataTask().execute();
    }

    private void initToast() {
        mIndicator = new Toast(this);
        mIndicator.setGravity(Gravity.CENTER, 0, 0);
        mTVIndicator = new TextView(this);
        mTVIndicator.setTextSize(58);
        mTVIndicator.setTextColor(0xff000000);
        mIndicator.setView(mTVIndicator);
    }

    /**
     * The input must be sorted by sort key, because a header is emitted only when a key differs
     * from the previous child's; unsorted keys produce repeated headers and the map keeps the last
     * one. Example with keys A, A, B: the rows become header A, A1, A2, header B, B1, and the map
     * gets first=0, A=1, B=4, end=4. Each letter therefore points at its first contact, one row
     * below its header.
     */
    private List<Node> loadingLeaf(List<Node> list) {//组装数据
        List<Node> relist = new ArrayList<Node>();
        int postion = 0;

        try {
            mainAdapter.indexArrayMap.put("first", 0);
            String lastIndexKey = "";

            // An empty list makes get(0) throw; the catch then returns an empty list and leaves
            // only "first" in the map.
            List<Node> childrenLlist = list.get(0).getChildren();
            for (int ci = 0; ci < childrenLlist.size(); ci++) {
                Node cnode = childrenLlist.get(ci);
                // A null sort key adds no header but becomes lastIndexKey, so the next non-null
                // key always starts a new section.
                if (cnode.getSortKey() != null && !cnode.getSortKey().equals(lastIndexKey)) {
                    FriendsZhuLiuItem item = new FriendsZhuLiuItem();
                    item.setType(2);//index
                    item.setText(cnode.getSortKey());
                    Node n3 = new Node(cnode.getSortKey(), cnode.getSortKey());
                    n3.setIskeyindex(true);
                    n3.setHidden(false);
                    item.setNode(n3);
                    // The section position is the child's index in the source list, not its row
                    // index in relist.
                    item.setSectionPosition(ci);

                    n3.setFriendsZhuLiuItem(item);
                    relist.add(n3);
                    postion += 1;

                    mainAdapter.indexArrayMap.put(cnode.getSortKey(), postion);
                }

                cnode.setHidden(false);
                // Each child needs a FriendsZhuLiuItem already attached; a missing one throws, and
                // the catch ends the loop and returns the rows built so far.
                cnode.getFriendsZhuLiuItem().setNode(cnode);
                relist.add(cnode);

                lastIndexKey = cnode.getSortKey();
                postion += 1;
            }
            // With no children this stores -1, which the position check in onTouchingLetterChanged
            // filters out.
            mainAdapter.indexArrayMap.put("end", postion - 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return relist;
    }

    private void showIndexBar(Node clickNode) {
        // Hides the side bar when the given node is hidden and shows it otherwise.
        try {
            //判断是显示索引条还是搜索视图
            if (clickNode.isHidden()) {
                sideBar.setVisibility(View.GONE);
            } else {
                sideBar.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("NewApi")
    private void initializeMainAdapter() {//封装通讯录数据
        mainAdapter = new FriendsTongXunLuAdapter(this);
        setListAdapter(mainAdapter);
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onTouchingLetterChanged(String s, int position) {
        try {
            this.showIndicator(s);
            // The incoming position is overwritten: the arrow jumps to row 0, "#" to the last row
            // and any other letter to its first contact. A letter with no contacts gives a null
            // map value whose unboxing throws, so the catch skips the scroll after the indicator
            // has already shown.
            if (s.equals("\u2191")) {//上箭头
                position = mainAdapter.indexArrayMap.get("first");
            } else if (s.equals("#")) {//末尾
                position = mainAdapter.indexArrayMap.get("end");
            } else {
                position = mainAdapter.indexArrayMap.get(s);
            }

            if (position >= 0)
                listView.setSelection(position);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void showIndicator(String letter) {
        try {
            mTVIndicator.setText(letter);
            // A duration of 0 is the value of Toast.LENGTH_SHORT.
            mIndicator.setDuration(0);
            mIndicator.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //加载数据任务
    private class LoadDataTask extends FixedAsyncTask<Void, Void, List<Node>> {
        @Override
        protected void onPreExecute() {
            // The progress dialog appears only when there is no cached tree, that is when
            // doInBackground will read the database.
            if (GroupTreeDao.getInstance().getGrouptreeDataFromCache(FriendsTongXunLuZuActivity.this) == null) {
                DialogUtil.getInstance().showProgressDialog(FriendsTongXunLuZuActivity.this, FriendsTongXunLuZuActivity.this.getResources().getString(R.string.loadingtip));
            }
        }

        @Override
        protected List<Node> doInBackground(Void... params) {
            List<Node> list = null;
            try {
                Node node = GroupTreeDao.getInstance().getGrouptreeDataFromCache(FriendsTongXunLuZuActivity.this);
                List<Node> reList;
                if (node == null) {
                    reList = GroupTreeDao.getInstance().getAllFriendsNodeFromDB(FriendsTongXunLuZuActivity.this).getChildren();
                } else {
                    // The cached path reads the cache again and sorts the first group's children
                    // in place by sort key, which the header logic in loadingLeaf relies on; the
                    // database path is used without sorting.
                    reList = GroupTreeDao.getInstance().getGrouptreeDataFromCache(FriendsTongXunLuZuActivity.this).getAllNode().getChildren();
                    final List<Node> chriendList = reList.get(0).getChildren();
                    Collections.sort(chriendList, new Comparator<Node>() {
                        @Override
                        public int compare(Node arg0, Node arg1) {
                            // A null sort key throws here; the empty catch below then leaves list
                            // null.
                            return arg0.getSortKey().compareTo(arg1.getSortKey());
                        }
                    });
                }
                list = loadingLeaf(reList);
            } catch (Exception e) {
            }
            // Null only when something in the try threw before loadingLeaf returned; onPostExecute
            // turns that into the error toast.
            return list;
        }

        @Override
        protected void onPostExecute(List<Node> list) {
            try {
                // Dismissed on every result, including runs where onPreExecute showed no dialog.
                DialogUtil.getInstance().dismissProgressDialog();
                if (list != null) {
                    mainAdapter.setPublist(list);
                    mainAdapter.notifyDataSetChanged();
                } else
                    Toast.makeText(FriendsTongXunLuZuActivity.this, FriendsTongXunLuZuActivity.this.getResources().getString(R.string.loadingerrortip), Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
