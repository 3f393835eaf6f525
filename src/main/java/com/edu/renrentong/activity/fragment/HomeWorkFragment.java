package com.edu.renrentong.activity.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
 * The Context constructor sets ctx and user, and onAttach sets them when they are still null. Every
 * request builds its URL from user, and the footer is inflated with ctx.
 */
@SuppressLint("ValidFragment")
public class HomeWorkFragment extends BaseFragment {

    private Context ctx;
    private User user;
    public TextView mTvLocalFav;
    public TextView mTvOnlineFav;
    public RelativeLayout mRlFavoritesOptions;
    public PullToRefreshListView mPlvContent;
    public RelativeLayout mNoData;
    /**
     * True means the online tab is selected and requests send isSend "1"; false means the local
     * tab, which sends "0".
     */
    private boolean isright = true;
    private HomeAdapter adapter;
    /**
     * The same list instance is handed to HomeAdapter, so changes here show after initadapter
     * calls notifyDataSetChanged.
     */
    private ArrayList<HTGZinfos.DataBean.InfoListBean> infos=new ArrayList<>();
    private ListView listView;
    private View footview;


    public HomeWorkFragment(){}

    public HomeWorkFragment(Context ctx){
        this.ctx=ctx;
        user= ProcessUtil.getUser(ctx);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (ctx == null) {
            ctx = activity;
            user = ProcessUtil.getUser(ctx);
        }
    }

    @Override
    protected void loadData() {
       initdata(0);
        initadapter();
    }

    @Override
    protected void intiview(View view) {
        mTvLocalFav = (TextView)view.findViewById(R.id.tv_local_fav);
        mTvOnlineFav = (TextView)view.findViewById(R.id.tv_online_fav);
        mRlFavoritesOptions = (RelativeLayout)view.findViewById(R.id.rl_favorites_options);
        mPlvContent = (PullToRefreshListView)view.findViewById(R.id.plv_content);
        mNoData = (RelativeLayout)view.findViewById(R.id.no_data);
        mTvLocalFav.setSelected(false);
        mTvOnlineFav.setSelected(true);
    }

    @Override
    protected void intiview() {
        mPlvContent.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                initdata(0);
                // The pull-down indicator is dismissed after 1000 ms, whether or not the request
                // has returned.
                mPlvContent.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mPlvContent.onRefreshComplete();
                    }
                },1000);
            }



            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pages hold 12 items and are zero-based. With 24 items loaded this asks for page
                // 2. With 30 it also asks for page 2, and the repeated items are merged by infoId
                // in deleteMoreData.
                int page=infos.size()/12;
                initdata(page);
            }
        });
        // The footer is inflated once. It is attached when the last page is reached and detached
        // by clearfoot.
        footview=View.inflate(ctx, R.layout.item_footer,null);
        listView=mPlvContent.getRefreshableView();
        // -1 is 0xFFFFFFFF, opaque white.
        listView.setBackgroundColor(-1);
        mRlFavoritesOptions.setVisibility(View.VISIBLE);
        mTvLocalFav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isright=false;
                // Clear the footer and the list before reloading page 0, so deleteMoreData takes
                // the empty-list branch and resets the pull mode.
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
                isright=true;
                clearfoot();
                infos.clear();
                initadapter();
                mTvLocalFav.setSelected(false);
                mTvOnlineFav.setSelected(true);
                initdata(0);
            }
        });

    }


    /**
     * Fetches one page on a new thread and delivers it on the main thread. isright is read when
     * initdata is called, and a page for a tab that is no longer selected is not merged.
     */
    private void initdata(final int page) {
        final boolean right = isright;
        Observable.create(new Observable.OnSubscribe<HTGZinfos>() {
            @Override
            public void call(Subscriber<? super HTGZinfos> subscriber) {
                try {
                    String url = user.getDomain().getCms_url() + "/ucenterv1/mobile/getMyInfoList.action";
                    JSONObject obj = new JSONObject();
                    obj.put("pageIndex", page);
                    obj.put("userId",user.getUserId());
                    obj.put("typeCode",user.getType());
                    obj.put("infoType","0");
                    if(right){
                        obj.put("isSend","1");
                    }else {
                        obj.put("isSend","0");
                    }
                    HTGZinfos infos = HttpUtils.getInfos(ctx, url, obj.toString());
                    // A null response skips onNext, so the list stays as it was and only
                    // onCompleted runs.
                    if (infos != null) {

                        subscriber.onNext(infos);
                    }
                    subscriber.onCompleted();
                }catch (Exception e) {
                    e.printStackTrace();
                    subscriber.onError(e);

                }
            }
        }).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<HTGZinfos>() {
                    @Override
                    public void onCompleted() {
                        // With nothing loaded, only the no-data view is shown and the adapter is
                        // left alone.
                        if (infos.size() == 0) {
                            mNoData.setVisibility(View.VISIBLE);
                        }else {
                            mNoData.setVisibility(View.GONE);
                            initadapter();
                            mPlvContent.onRefreshComplete();
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        ToastUtils.show(ctx,"连接异常，请重试");
                        mPlvContent.onRefreshComplete();
                    }



                    @Override
                    public void onNext(HTGZinfos s) {
                        if (right != isright) {
                            return;
                        }
                        deleteMoreData(page,s.data.infoList);
                    }

                });

    }

    /**
     * Merges a fetched page into infos. On the first load, fewer than 12 items means there is no
     * next page, so pull-up is turned off. Otherwise, entries already present are replaced in
     * place by infoId, and only unseen ones are added: at the top for page 0, at the end for later
     * pages.
     */
    private void deleteMoreData(int page, List<HTGZinfos.DataBean.InfoListBean> list) {
        if (infos.size() == 0) {
            infos.addAll(list);
            if (list.size() < 12) {
                mPlvContent.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            }else {
                mPlvContent.setMode(PullToRefreshBase.Mode.BOTH);
            }
        }else  {
            List<HTGZinfos.DataBean.InfoListBean> newlist=new ArrayList<>();
            newlist.addAll(list);
            // Walk backwards so that removing index i from newlist, a copy of list, leaves the
            // lower indices still matching list.
            for (int i = list.size()-1; i>=0; i--) {
                for (int j = 0; j < this.infos.size(); j++) {
                    if(this.infos.get(j).infoId.equals(list.get(i).infoId)){
                        this.infos.set(j,list.get(i));
                        // This is remove(int), so it removes by position, not by object.
                        newlist.remove(i);
                        break;
                    }
                }
            }
            if (page == 0) {
                infos.addAll(0,newlist);
            }else {
                // This counts only unseen items. A full page of 12 that repeats already shown
                // entries also ends paging.
                if (newlist.size() < 12) {
                    // After 1 s the footer is shown, the refresh is closed and only pull-down
                    // stays enabled.
                    mPlvContent.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            listView.addFooterView(footview);
                            mPlvContent.onRefreshComplete();
                            mPlvContent.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                            ToastUtils.show(ctx,"数据加载完毕");
                        }
                    },1000);

                }
                infos.addAll(newlist);
            }
        }
    }
    /**
     * removeFooterView returns true only if the footer was attached. Pull-up is re-enabled only in
     * that case.
     */
    private void clearfoot(){
        if(listView.removeFooterView(footview)){
            listView.removeFooterView(footview);
            mPlvContent.setMode(PullToRefreshBase.Mode.BOTH);
        }
    }

    /**
     * Creates the adapter on first use and afterwards only refreshes it. The current isright is
     * passed each time.
     */
    private void initadapter() {
        if (adapter == null) {
            adapter=new HomeAdapter(ctx,infos,this);
            listView.setAdapter(adapter);
            adapter.setdata(isright,4224);
        }else  {
            adapter.setdata(isright,4224);
            adapter.notifyDataSetChanged();

        }
    }
    /**
     * Deletes the entry at position num on the server. The bean is captured now, so its infoId is
     * sent even if the list changes meanwhile.
     */
    public void deletedata(final int num){
        final HTGZinfos.DataBean.InfoListBean bean=infos.get(num);
        Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                try {
                    String url=user.getDomain().getCms_url()+"/ucenterv1/mobile/deleteNotice.action";
                    JSONObject obj=new JSONObject();
                    obj.put("userId",user.getUserId());
                    obj.put("infoId",bean.infoId);
                    String s=HttpUtils.deleAblum(ctx,url,obj.toString());

                    // Only a reply of "1" counts as success. Any other reply ends the stream,
                    // which shows the failure toast.
                    if ("1".equals(s)) {
                        subscriber.onNext(s);
                    }else {
                        subscriber.onCompleted();
                    }
                }catch (Exception e) {
                    e.printStackTrace();
                    subscriber.onError(e);
                }
            }
        }).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    // This is reached only when the reply was not "1". A successful delete emits
                    // onNext and never completes.
                    @Override
                    public void onCompleted() {
                        ToastUtils.show(ctx,"删除失败，请重试");
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        ToastUtils.show(ctx,"连接异常，请重试");
                    }

                    @Override
                    public void onNext(String s) {
                        ToastUtils.show(ctx,"已删除");
                        // Removes the entry with the deleted infoId, then redraws through initadapter.
                        for (int j = 0; j < infos.size(); j++) {
                            if (infos.get(j).infoId.equals(bean.infoId)) {
                                infos.remove(j);
                                break;
                            }
                        }
                        initadapter();
                    }
                });
    }

    /**
     * Asks for confirmation before deletedata. The negative button has no listener and just closes
     * the dialog.
     */
    public void showdialog(final int num){
        AlertDialog.Builder dialog=new AlertDialog.Builder(getActivity(),AlertDialog.THEME_HOLO_LIGHT)
                .setTitle("提示")
                .setMessage("是否删除")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        deletedata(num);
                    }
                }).setNegativeButton("取消",null);
        dialog.create().show();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any returning result reloads page 0, whatever the request or result code.
        initdata(0);
    }
}
