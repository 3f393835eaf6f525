/*
 * Lets the user search contacts as they type. A non-empty query goes to GroupTreeDao.searchFriend
 * together with the optional type from the starting intent, and the hits replace the list's
 * adapter. An empty query or the clear button puts a fresh FriendsLianXirenAdapter back instead.
 * The tip view switches between hidden and a no-result message depending on the hit count.
 */
package com.edu.renrentong.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.edu.renrentong.R;
import com.edu.renrentong.adapter.FriendsLianXirenAdapter;
import com.edu.renrentong.adapter.FriendsSearchInFriendsAdapter;
import com.edu.renrentong.database.GroupTreeDao;
import com.edu.renrentong.entity.Node;
import com.edu.renrentong.util.PinnedSectionListView;

import java.util.List;

public class FriendsSearchActivity extends FriendsAbstractActivity implements View.OnClickListener {
    private TextView tipTextView;
    protected FriendsLianXirenAdapter mainAdapter;
    protected PinnedSectionListView listView;//展示列表
    protected FriendsSearchInFriendsAdapter friendsSearchAdapter;//列表数据适配器
    /**
     * Stays null unless the launching intent carries a "type" extra, and is passed to every search
     * as it is.
     */
    private String searchType;//查找类型


    @Override
    protected void onCreate(Bundle savedInstanceState) {//初始化列表
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_friends_search);
        super.showFanhui(this);

        initSearchbar();

        // Held so the search branch can make the list visible again when there are hits.
        listView = (PinnedSectionListView) getListView();

        tipTextView = (TextView) findViewById(R.id.tip);
        TextView titletv = (TextView) findViewById(R.id.title);
        titletv.setText(getResources().getString(R.string.friendsearchtip));

        // Both checks avoid a NullPointerException when the activity starts without extras; with
        // no "type" extra searchType keeps its null default.
        if (getIntent().getExtras() != null && getIntent().getExtras().getString("type") != null)
            searchType = getIntent().getExtras().getString("type");
        initializeMainAdapter();//查询通讯录
    }

    private void initSearchbar() {
        final EditText mEditSearch = (EditText) findViewById(R.id.editTextSearch);
        mEditSearch.setFocusable(true);
        // Captured once so the original hint can be restored whenever the field is emptied.
        final String searchHint = mEditSearch.getHint().toString();

        mEditSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                if (TextUtils.isEmpty(charSequence)) {
                    mEditSearch.setHint(searchHint);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {//搜索框改变时开始搜索
                // Each edit that leaves text builds a fresh adapter and runs a full search on the
                // whole field, so typing "ab" searches "a" and then "ab".
                if (editable.toString().length() > 0) {
                    friendsSearchAdapter = new FriendsSearchInFriendsAdapter(FriendsSearchActivity.this);
                    // Only the returned root's children are listed, so hits are taken one level
                    // below the node the DAO returns.
                    List<Node> list = GroupTreeDao.getInstance().searchFriend(FriendsSearchActivity.this, mEditSearch.getText().toString(), searchType).getChildren();
                    if (list.size() > 0) {
                        tipTextView.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                        friendsSearchAdapter.setPublist(list);
                        setListAdapter(friendsSearchAdapter);
                    } else {
                        // With no hits the new, still empty search adapter is installed so earlier
                        // results disappear, and the tip shows the no-result message.
                        setListAdapter(friendsSearchAdapter);
                        tipTextView.setVisibility(View.VISIBLE);
                        tipTextView.setText(R.string.friendsearchnoresulttip);
                    }
                } else {
                    // Clearing the field drops search results by swapping the contacts adapter
                    // back in.
                    tipTextView.setVisibility(View.GONE);
                    initializeMainAdapter();
                }
            }
        });
        Button mBtnClrSearch = (Button) findViewById(R.id.btnClrSearch);
        mBtnClrSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                tipTextView.setVisibility(View.GONE);
                // Setting empty text fires afterTextChanged, whose empty branch also hides the tip
                // and reinstalls the contacts adapter.
                mEditSearch.setText("");
                initializeMainAdapter();
            }
        });

    }

    @SuppressLint("NewApi")
    protected void initializeMainAdapter() {//封装通讯录数据
        // Each call builds a new adapter and replaces whatever adapter the list held.
        mainAdapter = new FriendsLianXirenAdapter(this);
        setListAdapter(mainAdapter);
    }

    @Override
    public void onClick(View v) {

    }


}
