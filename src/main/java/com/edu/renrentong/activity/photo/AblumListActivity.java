/*
 * Shows the current user's online albums below a "new album" header row, and returns the tapped
 * album to the caller. onCreate loads page 0 through getdata with what 0. A pull-down refresh, or
 * a return from AblumCreatActivity with code 200, loads again with what 1. handler replaces
 * albumList for what 0 and merges through replaceList for what 1. It then removes the album given
 * by the "id" extra and refreshes the adapter. Tapping a row finishes with result code 300 and the
 * AlbumBean.
 */
package com.edu.renrentong.activity.photo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.edu.renrentong.R;
import com.edu.renrentong.activity.base.BaseActivity;
import com.edu.renrentong.entity.AlbumInfo;
import com.edu.renrentong.entity.User;
import com.edu.renrentong.util.HttpUtils;
import com.edu.renrentong.util.ProcessUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 加载相册列表
 */
public class AblumListActivity extends BaseActivity implements View.OnClickListener, PullToRefreshBase.OnRefreshListener2 {

    private TextView mTvBtnLeft;
    private Context ctx;
    private TextView mTitle;
    private User user;
    private LinearLayout mLlNewCreat;
    private PullToRefreshListView mLvAlbum;
    private ListView listView;
    /**
     * Album id to hide from the list, taken from the "id" extra; 0 hides nothing.
     */
    private int id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ablum_list);
        ctx = this;
        user = ProcessUtil.getUser(this);
        initView();
        initdata();
        // First load: page 0 with what 0, so handler replaces albumList outright.
        getdata(0, 0);
        initlisten();
    }

    private void initView() {
        mTvBtnLeft = (TextView) findViewById(R.id.tv_btn_left);
        mTvBtnLeft.setVisibility(View.VISIBLE);
        mTvBtnLeft.setText("取消");
        mTvBtnLeft.setOnClickListener(this);

        mTitle = (TextView) findViewById(R.id.title);
        mTitle.setText("我的相册");
        View header = View.inflate(ctx, R.layout.item_creat_header, null);
        mLlNewCreat = (LinearLayout) header.findViewById(R.id.ll_new_creat);
        mLlNewCreat.setOnClickListener(this);

        listView = (ListView) findViewById(R.id.lv_album);
        listView.addHeaderView(header);
    }

    private void initdata() {
        Intent intent = getIntent();
        if (intent != null) {
            id = intent.getIntExtra("id", 0);
        }
    }

    private void initlisten() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // 列表有一个头部，位置需减一
                AlbumInfo.AlbumBean bean = albumList.get(i - 1);
                // Returns the chosen album under the "bean" extra with result code 300.
                setResult(300, new Intent().putExtra("bean", bean));
                finish();

            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_btn_left:
                finish();
                break;
            case R.id.ll_new_creat:
                Intent intent = new Intent(ctx, AblumCreatActivity.class);
                // When this screen returns code 200, onActivityResult reloads the list.
                startActivityForResult(intent, 0);
                break;

            default:
                break;
        }
    }

    /**
     * While true, replaceList puts albums it has not seen before at the front of the list;
     * otherwise it appends them.
     */
    private boolean isup = true;

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // Reloads page 0 with what 1, so the new data is merged into the current list instead of
        // replacing it.
        getdata(0, 1);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
    }

    /**
     * page becomes the request's pageIndex. num becomes the message's what, which picks replace
     * (0) or merge (1) in handler.
     */
    public void getdata(final int page, final int num) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                String url = ProcessUtil.getUser(ctx).getDomain().getBss_url() + "/rrtzone/interface/getAlbum.action";
                JSONObject obj = new JSONObject();
                try {
                    // userId comes from the user loaded once in onCreate, while the URL is read
                    // from a fresh getUser call.
                    obj.put("userId", user.getUserId());
                    obj.put("scopeType", "person");
                    obj.put("pageIndex", page);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                AlbumInfo info = HttpUtils.getPhotoList(ctx, url, obj.toString());
                Message mg = new Message();
                mg.what = num;
                mg.obj = info;
                handler.sendMessage(mg);
            }
        }.start();
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            AlbumInfo curInfo = (AlbumInfo) msg.obj;
            // A null result means the request failed: a toast is shown and the list is left as it
            // is.
            if (curInfo == null) {
                showToast("网络异常，请检查");
            } else {
                if (msg.what == 0) {
                    albumList = curInfo.albumList;
                }
                if (msg.what == 1) {
                    replaceList(curInfo.albumList);
                }
                dealdata();
                initadapter();
            }
        }
    };

    /**
     * Runs after every load, so the excluded album stays hidden after merges as well as after full
     * replaces.
     */
    private void dealdata() {
        if (id != 0) {
            for (int i = 0; i < albumList.size(); i++) {
                int albumId = albumList.get(i).albumId;
                if (id == albumId) {
                    albumList.remove(i);
                }
            }
        }
    }

    // 老数据和新数据合并
    private void replaceList(ArrayList<AlbumInfo.AlbumBean> list) {
        // For example, old [A,B] and fetched [B',C]: C has no match; B' overwrites B at index 1
        // and is removed from newlist, leaving [C]; with isup the result is [C,A,B']. The loop
        // walks list from the end so that each index i still points to the same element in
        // newlist, because removals only happen at index i or above.
        if (albumList == null) {
            albumList = new ArrayList<>();
        }
        ArrayList<AlbumInfo.AlbumBean> newlist = new ArrayList<>();
        newlist.addAll(list);
        for (int i = list.size() - 1; i >= 0; i--) {
            for (int j = 0; j < albumList.size(); j++) {
                if (albumList.get(j).albumId == list.get(i).albumId) {
                    albumList.set(j, list.get(i));
                    newlist.remove(i);
                }
            }
        }
        if (isup) {
            albumList.addAll(0, newlist);
        } else {
            albumList.addAll(newlist);
        }
    }

    private ArrayList<AlbumInfo.AlbumBean> albumList;
    private AblumListAdapter adapter;

    /**
     * The adapter is created on the first load and holds the list object passed in. replaceList
     * changes that same object in place, so later merges only need notifyDataSetChanged.
     */
    private void initadapter() {
        if (adapter == null) {
            adapter = new AblumListAdapter(ctx, albumList);
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    //    新增或者修改后刷新
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 200 triggers a reload, with what 1 so the data is merged.
        if (resultCode == 200) {
            getdata(0, 1);
        }
    }

    private class AblumListAdapter extends BaseAdapter {
        private Context ctx;
        private ArrayList<AlbumInfo.AlbumBean> list;

        public AblumListAdapter(Context ctx, ArrayList<AlbumInfo.AlbumBean> albumList) {
            this.ctx = ctx;
            list = albumList;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int i) {
            return list.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The row position is used as the item id.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            AlbumInfo.AlbumBean bean = list.get(i);
            ViewHolder holder;
            // Recycled rows reuse the ViewHolder stored in the view tag, which skips the view
            // lookups.
            if (view == null) {
                view = View.inflate(ctx, R.layout.item_ablum_list, null);
                holder = new ViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            holder.setdata(bean);
            return view;
        }

        public class ViewHolder {
            public ImageView mTvImg;
            public TextView mTvDesc;
            public TextView mTvNum;
            public View rootView;

            public ViewHolder(View rootView) {
                this.rootView = rootView;
                this.mTvImg = (ImageView) rootView.findViewById(R.id.tv_img);
                this.mTvDesc = (TextView) rootView.findViewById(R.id.tv_desc);
                this.mTvNum = (TextView) rootView.findViewById(R.id.tv_num);
            }

            /**
             * Shows the album name and picture count, and loads albumCover through Glide with
             * moren as the error image.
             */
            public void setdata(AlbumInfo.AlbumBean data) {
                mTvDesc.setText(data.albumName);
                mTvNum.setText(String.valueOf(data.pictureNumber));
                Glide.with(ctx).load(data.albumCover).error(R.drawable.moren).into(mTvImg);
            }
        }
    }
}
