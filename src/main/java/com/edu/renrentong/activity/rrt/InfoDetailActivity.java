/*
 * Shows a paged, pull-to-refresh list of info items fetched from the CMS endpoint, for the type
 * and title given in the launch extras. onCreate reads the extras and builds the views, then
 * initdata fetches one page of 12 on a background thread. deleteMoreData merges that page into the
 * shared infos list, and onCompleted refreshes the adapter on the main thread. Two tabs toggle
 * isright, which changes the isSend flag and the adapter's mode; each switch clears the list and
 * reloads page 0. deleteitem confirms with a dialog and then removes an item on the server and
 * locally.
 */
package com.edu.renrentong.activity.rrt;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.edu.renrentong.R;
import com.edu.renrentong.activity.base.BaseActivity;
import com.edu.renrentong.adapter.InfoAdapter;
import com.edu.renrentong.entity.HTGZinfos;
import com.edu.renrentong.entity.User;
import com.edu.renrentong.util.HttpUtils;
import com.edu.renrentong.util.ProcessUtil;
import com.edu.renrentong.util.ToastUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class InfoDetailActivity extends BaseActivity implements View.OnClickListener, PullToRefreshBase.OnRefreshListener2 {
    private Context mContext;
    private ImageButton image_btn_left;
    /**
     * Type code from the extras; 4224 and 4225 choose the right button's text and target, and 4224
     * alone sends infoType "0".
     */
    private int mType;
    private User user;
    /**
     * The adapter holds this same list instance, so changes here appear after
     * notifyDataSetChanged.
     */
    private ArrayList<HTGZinfos.DataBean.InfoListBean> infos = new ArrayList<>();
    private TextView tittle;
    private InfoAdapter adapter;
    private ListView listView;
    private Button image_btn_right;
    private String title;
    private PullToRefreshListView plv_content;
    private RelativeLayout no_data;
    private LinearLayout llcenter;
    private TextView tv_local_fav;
    private TextView tv_online_fav;
    /**
     * True while the online tab is selected; it is sent as isSend "1", and "0" otherwise.
     */
    private boolean isright = true;
    /**
     * Appended below the list once a later page comes back with fewer than 12 items.
     */
    private View footview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_info_detail);
        mContext = this;
        user = ProcessUtil.getUser(mContext);
        loadData();
        initView();
        // initView must run first because the fetch callbacks touch plv_content and no_data. The
        // fetch is async, so initadapter below builds the adapter on an empty list before any data
        // arrives, and the tab handlers can then call adapter.setdata.
        initdata(0);
        initadapter();
    }

    private void loadData() {
        Bundle bundle = getIntent().getExtras();
        // A missing "type" extra gives 0, which falls through to the tab layout below.
        mType = bundle.getInt("type");
        title = bundle.getString("title");
    }


    private void initView() {
        footview = View.inflate(mContext, R.layout.item_footer, null);
        image_btn_right = (Button) findViewById(R.id.tv_right_action);
        image_btn_right.setVisibility(View.VISIBLE);
        image_btn_left = (ImageButton) findViewById(R.id.image_btn_left);
        image_btn_left.setVisibility(View.VISIBLE);
        image_btn_left.setOnClickListener(this);
        tittle = (TextView) findViewById(R.id.title);
        llcenter = (LinearLayout) findViewById(R.id.ll_favorites_options);
        tv_local_fav = (TextView) findViewById(R.id.tv_local_fav);
        tv_online_fav = (TextView) findViewById(R.id.tv_online_fav);
        tv_local_fav.setOnClickListener(this);
        tv_online_fav.setOnClickListener(this);
        plv_content = (PullToRefreshListView) findViewById(R.id.plv_content);
        plv_content.setMode(PullToRefreshBase.Mode.BOTH);
        plv_content.setOnRefreshListener(this);
        no_data = (RelativeLayout) findViewById(R.id.no_data);
        listView = plv_content.getRefreshableView();
        listView.setBackgroundColor(Color.WHITE);
        if (mType == 4225) {
            image_btn_right.setText(R.string.notice_send);
        } else if (mType == 4224) {
            image_btn_right.setText(R.string.homework_sending_title);
        }
        image_btn_right.setOnClickListener(this);
        // Teacher with 4224, or 4226/4227, shows the title, and 4226/4227 also hide the send
        // button. Every other case, including 4225, hides the title and shows the two tabs with
        // online selected, matching isright's initial true.
        if (user.isTeacher() && mType == 4224) {
            tittle.setText(title);
        } else if (mType == 4226 || mType == 4227) {
            image_btn_right.setVisibility(View.GONE);
            tittle.setText(title);
        } else {
            llcenter.setVisibility(View.VISIBLE);
            tittle.setVisibility(View.GONE);
            tv_online_fav.setSelected(true);
        }
    }

    /**
     * page is the zero-based pageIndex sent to the server; the request runs on a new thread and
     * all Observer callbacks run on the main thread.
     */
    private void initdata(int page) {
        Observable.create(new Observable.OnSubscribe<HTGZinfos>() {

            @Override
            public void call(Subscriber<? super HTGZinfos> subscriber) {
                try {
                    String url = user.getDomain().getCms_url() + "/ucenterv1/mobile/getMyInfoList.action";
                    JSONObject obj = new JSONObject();
                    obj.put("pageIndex", page);
                    obj.put("userId", user.getUserId());
                    obj.put("typeCode", user.getType());
                    if (mType == 4224) {
                        obj.put("infoType", "0");
                    } else {
                        obj.put("infoType", "1");
                    }
                    if (isright) {
                        obj.put("isSend", "1");
                    } else {
                        obj.put("isSend", "0");
                    }
                    HTGZinfos infos = HttpUtils.getInfos(mContext, url, obj.toString());
                    // A null response skips onNext but still completes, so the list stays as it
                    // was.
                    if (infos != null) {
                        subscriber.onNext(infos);
                    }
                    subscriber.onCompleted();
                } catch (Exception e) {
                    e.printStackTrace();
                    subscriber.onError(e);
                }
            }
        }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers
                .mainThread()).subscribe(new Observer<HTGZinfos>() {
            @Override
            public void onCompleted() {
                // Checks the whole accumulated list, not just this page, to decide whether the
                // empty view shows.
                if (infos.size() == 0) {
                    no_data.setVisibility(View.VISIBLE);
                    dismissPD();
                    plv_content.onRefreshComplete();
                } else {
                    no_data.setVisibility(View.GONE);
                    initadapter();
                    dismissPD();
                    plv_content.onRefreshComplete();
                }
            }

            @Override
            public void onError(Throwable throwable) {
                dismissPD();
                ToastUtils.show(mContext, "连接异常，请重试");
                plv_content.onRefreshComplete();
            }

            @Override
            public void onNext(HTGZinfos s) {
                deleteMoreData(page, s.data.infoList);
            }
        });
    }

    /**
     * When the list is empty (first load or after a tab switch), the page is taken as is; a page
     * under 12 items turns off pull-up. Otherwise, items whose infoId already exists replace the
     * old entry in place and are dropped from newlist. Walking i downward keeps newlist.remove(i)
     * aligned with list: for [A,B,C] with B and C known, C is removed at index 2, then B at index
     * 1, leaving [A].
     */
    private void deleteMoreData(int page, List<HTGZinfos.DataBean.InfoListBean> list) {
        if (infos.size() == 0) {
            infos.addAll(list);
            if (list.size() < 12) {
                plv_content.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            } else {
                plv_content.setMode(PullToRefreshBase.Mode.BOTH);
            }
        } else {
            List<HTGZinfos.DataBean.InfoListBean> newlist = new ArrayList<>();
            newlist.addAll(list);
            for (int i = list.size() - 1; i >= 0; i--) {
                for (int j = 0; j < infos.size(); j++) {
                    if (infos.get(j).infoId.equals(list.get(i).infoId)) {
                        infos.set(j, list.get(i));
                        newlist.remove(i);
                        break;
                    }
                }
            }
            // Page 0 puts unseen items at the top; later pages append them at the bottom.
            if (page == 0) {
                infos.addAll(0, newlist);
            } else {
                // A short later page means there are no more pages: after one second the footer is
                // added, pull-up is disabled and a toast is shown.
                if (list.size() < 12) {
                    plv_content.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            listView.addFooterView(footview);
                            plv_content.onRefreshComplete();
                            plv_content.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                            ToastUtils.show(mContext, "数据加载完毕");
                        }
                    }, 1000);
                }
                infos.addAll(newlist);
            }
        }
    }

    /**
     * The adapter is built once, and setdata is called only at creation; after that the tab
     * handlers call setdata themselves.
     */
    private void initadapter() {
        if (adapter == null) {
            adapter = new InfoAdapter(mContext, infos);
            listView.setAdapter(adapter);
            adapter.setdata(isright, mType);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_btn_left:
                finish();
                break;
            case R.id.tv_right_action:
                // The send screens return with request code 0, and onActivityResult then reloads
                // page 0.
                if (mType == 4225) {
                    startActivityForResult(new Intent(mContext, MessageSendActivity.class).putExtra("message_type", 6)
                            .putExtra("title", "发通知"), 0);
                } else if (mType == 4224) {
                    startActivityForResult(new Intent(mContext, MessageSendActivity.class).putExtra("message_type", 7)
                            .putExtra("title", "发作业"), 0);
                }
                break;
            case R.id.tv_local_fav:
                // Clearing infos before initdata(0) makes deleteMoreData treat the reply as a
                // fresh list rather than merging it.
                showPD("加载中...");
                clearfoot();
                infos.clear();
                tv_local_fav.setSelected(true);
                tv_online_fav.setSelected(false);
                isright = false;
                adapter.setdata(isright, mType);
                initdata(0);
                break;
            case R.id.tv_online_fav:
                showPD("加载中...");
                clearfoot();
                infos.clear();
                tv_local_fav.setSelected(false);
                tv_online_fav.setSelected(true);
                isright = true;
                adapter.setdata(isright, mType);
                initdata(0);
                break;
        }
    }

    private void clearfoot() {
        // removeFooterView returns true only when a footer was present; pull-up is then turned
        // back on for the new list.
        if (listView.removeFooterView(footview)) {
            listView.removeFooterView(footview);
            plv_content.setMode(PullToRefreshBase.Mode.BOTH);
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // The delayed onRefreshComplete ends the spinner after one second even if the fetch is
        // still running.
        initdata(0);
        plv_content.postDelayed(new Runnable() {
            @Override
            public void run() {
                plv_content.onRefreshComplete();
            }
        }, 1000);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // Derives the next page from the item count: 24 items give page 2. An uneven count such as
        // 25 also gives 2, refetching that page, and the infoId merge absorbs the overlap.
        int page = infos.size() / 12;
        initdata(page);
    }

    /**
     * num is an index into infos; confirming calls deletedata(num), and the negative button only
     * dismisses the dialog.
     */
    public void deleteitem(final int num) {
        showAlertDialog("提示", "确认是否要删除", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                deletedata(num);
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dismissAlert();
            }
        }, null);
    }

    private void deletedata(final int num) {
        // The bean is read on the main thread before the request starts, so its infoId is fixed
        // before the background work.
        final HTGZinfos.DataBean.InfoListBean bean = infos.get(num);
        Observable.create(new Observable.OnSubscribe<String>() {

            @Override
            public void call(Subscriber<? super String> subscriber) {
                try {
                    String url = user.getDomain().getCms_url() + "/ucenterv1/mobile/deleteNotice.action";
                    JSONObject obj = new JSONObject();
                    obj.put("userId", user.getUserId());
                    obj.put("infoId", bean.infoId);
                    String s = HttpUtils.deleAblum(mContext, url, obj.toString());
                    // Only the reply "1" counts as success and emits onNext; any other reply
                    // completes, which shows the failure toast. The success path never calls
                    // onCompleted, so that toast does not follow a success.
                    if ("1".equals(s)) {
                        subscriber.onNext(s);
                    } else {
                        subscriber.onCompleted();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    subscriber.onError(e);
                }
            }
        }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers
                .mainThread()).subscribe(new Observer<String>() {
            @Override
            public void onCompleted() {
                ToastUtils.show(mContext, "删除失败，请重试");
            }

            @Override
            public void onError(Throwable throwable) {
                ToastUtils.show(mContext, "连接异常，请重试");
            }

            @Override
            public void onNext(String s) {
                ToastUtils.show(mContext, "已删除");
                // Removes by the position captured when the delete started.
                infos.remove(num);
                initadapter();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads page 0 for any returning activity, whatever its result code.
        showPD("加载中...");
        initdata(0);
    }
}
