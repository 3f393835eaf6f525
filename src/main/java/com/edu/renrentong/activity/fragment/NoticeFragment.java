/*
 * Shows a paged, pull-to-refresh list of the user's notices under two tab buttons, fetching pages
 * from the CMS endpoint on a new thread and merging the results on the main thread. intiview(View)
 * binds the views and fills ctx and user, intiview() wires the refresh and tab listeners, and
 * loadData starts the first fetch. initdata builds the request from the isright tab flag,
 * deleteMoreData merges each response into infos by infoId, and initadapter pushes infos to the
 * adapter. A deletion goes through showdialog, then deletedata and a server call, and the row is
 * removed from infos only on success.
 */
package com.edu.renrentong.activity.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.edu.renrentong.R;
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

/**
 * The system recreates fragments through the no-argument constructor, which leaves ctx and user
 * unset until the views are initialised, where they are taken from the activity.
 */
@SuppressLint("ValidFragment")
public class NoticeFragment extends BaseFragment {

    public TextView mTvLocalFav;
    public TextView mTvOnlineFav;
    public RelativeLayout mRlFavoritesOptions;
    public PullToRefreshListView mPlvContent;
    public RelativeLayout mNoData;
    /**
     * Selects which tab is loaded: true (the initial state, with mTvOnlineFav selected) sends
     * isSend "1", false sends "0". Tab clicks change it, and a response is dropped if it changed
     * while that request was in flight.
     */
    private boolean isright = true;

    /**
     * Items on screen, in display order; this list is handed to NoticeAdapter, so every change
     * here is followed by initadapter to notify it. Its size also gives the next page index.
     */
    private ArrayList<HTGZinfos.DataBean.InfoListBean> infos = new ArrayList<>();
    private NoticeAdapter adapter;
    private Context ctx;
    private User user;
    private ListView listView;
    /**
     * Footer added once paging reaches the end; its presence marks the no-more-pages state that
     * clearfoot undoes.
     */
    private View footview;

    public NoticeFragment() {

    }

    /**
     * Fills ctx and user at once, so intiview(View) skips its activity fallback.
     */
    public NoticeFragment(Context ctx) {
        this.ctx = ctx;
        user = ProcessUtil.getUser(ctx);
    }

    /**
     * 初始化上拉下拉刷新控件
     */
    @Override
    protected void intiview() {
        mPlvContent.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down reloads page 0, and deleteMoreData prepends only items not already
                // listed while updating the rest in place. The indicator is closed after one
                // second whether or not the response has arrived.
                initdata(0);
                mPlvContent.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mPlvContent.onRefreshComplete();
                    }
                }, 1000);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Next page index comes from the item count by integer division: 24 items give
                // page 2, and 30 items also give page 2, so a partly filled list asks for its last
                // page again and the repeats are merged by infoId.
                int page = infos.size() / 12;
                initdata(page);
            }
        });

        // Needs intiview(View) to have run first, since ctx, mPlvContent and the tab views are
        // bound there.
        footview = View.inflate(ctx, R.layout.item_footer, null);
        listView = mPlvContent.getRefreshableView();
        listView.setBackgroundColor(Color.WHITE);
        mRlFavoritesOptions.setVisibility(View.VISIBLE);
        mTvLocalFav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Switching tab resets the list: the end footer is removed, infos is emptied and
                // the adapter notified so the old tab's rows vanish before page 0 of the new tab
                // is requested.
                isright = false;
                clearfoot();
                infos.clear();
                initadapter();
                mTvLocalFav.setSelected(true);
                mTvOnlineFav.setSelected(false);
                initdata(0);
            }
        });
        mTvOnlineFav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isright = true;
                clearfoot();
                infos.clear();
                initadapter();
                mTvLocalFav.setSelected(false);
                mTvOnlineFav.setSelected(true);
                initdata(0);
            }
        });
    }

    @Override
    protected void loadData() {
        // initdata only starts an asynchronous request, so the adapter is attached here before any
        // response arrives.
        initdata(0);
        initadapter();
    }

    /**
     * 初始化控件
     */
    @Override
    protected void intiview(View view) {
        // Fallback for the no-argument constructor: ctx and user come from the hosting activity.
        if (ctx == null) {
            ctx = getActivity();
            user = ProcessUtil.getUser(ctx);
        }
        mTvLocalFav = (TextView) view.findViewById(R.id.tv_local_fav);
        mTvOnlineFav = (TextView) view.findViewById(R.id.tv_online_fav);
        mRlFavoritesOptions = (RelativeLayout) view.findViewById(R.id.rl_favorites_options);
        mPlvContent = (PullToRefreshListView) view.findViewById(R.id.plv_content);
        mNoData = (RelativeLayout) view.findViewById(R.id.no_data);
        mTvLocalFav.setSelected(false);
        mTvOnlineFav.setSelected(true);
    }

    /**
     * 初始化数据
     */
    private void initdata(final int page) {
        // Snapshot of the tab at call time; besides choosing isSend, onNext compares it with
        // isright to discard a response for a tab the user has left.
        final boolean right = isright;
        //加入异步操作
        Observable.create(new Observable.OnSubscribe<HTGZinfos>() {
            @Override
            public void call(Subscriber<? super HTGZinfos> subscriber) {
                try {
                    String url = user.getDomain().getCms_url() + "/ucenterv1/mobile/getMyInfoList.action";
                    JSONObject obj = new JSONObject();
                    obj.put("pageIndex", page);
                    obj.put("userId", user.getUserId());
                    obj.put("typeCode", user.getType());
                    obj.put("infoType", "1");
                    // The tab is taken from isright when the load was started.
                    if (right)
                        obj.put("isSend", "1");
                    else
                        obj.put("isSend", "0");
                    // A null result emits nothing but still completes, so onCompleted runs against
                    // the unchanged list.
                    HTGZinfos infos = HttpUtils.getInfos(ctx, url, obj.toString());
                    if (infos != null) {
                        subscriber.onNext(infos);
                    }
                    subscriber.onCompleted();
                } catch (Exception e) {
                    e.printStackTrace();
                    subscriber.onError(e);
                }
            }
        }).subscribeOn(Schedulers.newThread()) //在新线程中请求网络
                .observeOn(AndroidSchedulers.mainThread())  //UI线程处理返回结果
                .subscribe(new Observer<HTGZinfos>() {
                    @Override
                    public void onCompleted() {
                        // On success this runs after onNext has merged the page; an empty list
                        // then shows the no-data view, otherwise the adapter is refreshed and the
                        // pull indicator closed.
                        if (infos.size() == 0)//当数据为0时，显示没有数据
                            mNoData.setVisibility(View.VISIBLE);
                        else {
                            mNoData.setVisibility(View.GONE);
                            //加载信息到适配器中
                            initadapter();
                            mPlvContent.onRefreshComplete();
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        ToastUtils.show(ctx, "连接异常，请重试");
                        mPlvContent.onRefreshComplete();
                    }

                    @Override
                    public void onNext(HTGZinfos s) {
                        // A response for a tab that is no longer selected is dropped so it cannot
                        // mix into the new tab's list.
                        if (right != isright)
                            return;
                        deleteMoreData(page, s.data.infoList);
                    }
                });
    }

    /**
     * 删除和添加数据
     */
    private void deleteMoreData(int page, List<HTGZinfos.DataBean.InfoListBean> list) {
        // First page into an empty list: fewer than 12 items means nothing more to fetch, so only
        // pull-down is allowed; 12 or more enables pull-up for the next page.
        if (infos.size() == 0) {
            infos.addAll(list);
            if (list.size() < 12) {
                mPlvContent.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            } else {
                mPlvContent.setMode(PullToRefreshBase.Mode.BOTH);
            }
        } else {
            // newlist starts as a copy of list, so a duplicate's index i in list is also its index
            // in newlist.
            List<HTGZinfos.DataBean.InfoListBean> newlist = new ArrayList<>();
            newlist.addAll(list);
            // Walks list from the end so that removing index i from newlist does not shift the
            // indices still to be visited. A match replaces the existing entry in place, keeping
            // its position while taking the newer data.
            for (int i = list.size() - 1; i >= 0; i--) {
                for (int j = 0; j < infos.size(); j++) {
                    if (infos.get(j).infoId.equals(list.get(i).infoId)) {
                        infos.set(j, list.get(i));
                        newlist.remove(i);
                        break;
                    }
                }
            }
            // Page 0 (pull-down or a reload) puts unseen items at the top; later pages append them
            // at the bottom.
            if (page == 0)
                infos.addAll(0, newlist);
            else {
                // The end test counts only unseen items: 12 returned with 3 already listed leaves
                // 9 and ends paging. The footer, indicator and mode changes wait one second, while
                // the items are appended at once.
                if (newlist.size() < 12) {
                    mPlvContent.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            listView.addFooterView(footview);
                            mPlvContent.onRefreshComplete();
                            mPlvContent.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                            ToastUtils.show(ctx, "数据加载完毕");
                        }
                    }, 1000);
                }
                infos.addAll(newlist);
            }
        }
    }

    /**
     * 清楚脚部布局
     */
    private void clearfoot() {
        // removeFooterView returns true only when the footer was attached, meaning the end had
        // been reached; only then is pull-up re-enabled with mode BOTH.
        if (listView.removeFooterView(footview)) {
            listView.removeFooterView(footview);
            mPlvContent.setMode(PullToRefreshBase.Mode.BOTH);
        }
    }

    /**
     * 加载适配器
     */
    private void initadapter() {
        // Created once with the infos list and this fragment; later calls only pass the current
        // tab flag and notify the adapter of changes.
        if (adapter == null) {
            adapter = new NoticeAdapter(ctx, infos, this);
            listView.setAdapter(adapter);
            adapter.setdata(isright, 4225);
        } else {
            adapter.setdata(isright, 4225);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 删除数据
     *
     * @param num 要删除的条目位置
     */
    public void deletedata(final int num) {
        // The item is captured when deletion starts. The success path removes the entry with the
        // same infoId, wherever it is when the response arrives.
        final HTGZinfos.DataBean.InfoListBean bean = infos.get(num);
        Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                try {
                    // Runs on a new thread; only a response equal to "1" emits onNext, and
                    // anything else completes without a value.
                    String url = user.getDomain().getCms_url() + "/ucenterv1/mobile/deleteNotice.action";
                    JSONObject obj = new JSONObject();
                    obj.put("userId", user.getUserId());
                    obj.put("infoId", bean.infoId);
                    String s = HttpUtils.deleAblum(ctx, url, obj.toString());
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
        }).subscribeOn(Schedulers.newThread()) //在新线程中请求网络
                .observeOn(AndroidSchedulers.mainThread())  //UI线程处理返回结果
                .subscribe(new Observer<String>() {
                    @Override
                    public void onCompleted() {
                        // Reached only when the server answer was not "1": the success path emits
                        // onNext and never completes, so this toast never follows a successful
                        // delete.
                        ToastUtils.show(ctx, "删除失败，请重试");
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        ToastUtils.show(ctx, "连接异常，请重试");
                    }

                    @Override
                    public void onNext(String s) {
                        ToastUtils.show(ctx, "已删除");
                        for (int i = 0; i < infos.size(); i++) {
                            if (infos.get(i).infoId.equals(bean.infoId)) {
                                infos.remove(i);
                                break;
                            }
                        }
                        initadapter();
                    }
                });
    }

    /**
     * 显示删除的对话框
     */
    public void showdialog(final int num) {
        // Confirmation before deleting the row at position num; the negative button only dismisses
        // the dialog.
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity(), 3).setTitle("提示").
                setMessage("是否删除").setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                deletedata(num);
            }
        }).setNegativeButton("取消", null);
        dialog.create().show();
    }

    /**
     * 返回结果后重新加载数据
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result from a started activity reloads page 0, merged into the current list by
        // infoId.
        initdata(0);
    }
}
