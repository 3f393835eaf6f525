/*
 * Drives the topic screen. Each public load method subscribes to a BJQModel Observable on the io
 * scheduler, runs filtering and bookkeeping there, and passes results or errors to BJQView on the
 * main thread. The in-memory TopicInfo supplied by the caller is the baseline for filtering and
 * the target of status updates. setUserId must be called before the network loads, because mUserId
 * goes into every request; the class, self and blog setters only forward to the model.
 */
package com.edu.renrentong.business.bjq;

import android.support.annotation.Nullable;

import com.android.volley.VolleyError;
import com.edu.renrentong.business.base.BasePresenter;
import com.edu.renrentong.entity.TopicInfo;
import com.edu.renrentong.entity.TopicStatus;
import com.edu.renrentong.exception.BJQException;
import com.edu.renrentong.util.LogUtil;

import java.util.List;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 班级圈业务逻辑
 */
public class BJQPresenter extends BasePresenter{
    private BJQView BJQView;
    private BJQModel bjqModel;
    /**
     * Null until setUserId is called; passed unchanged to the model's network requests.
     */
    private String mUserId;

    public BJQPresenter(BJQModel bjqModel, BJQView bjqView) {
        super(bjqModel, bjqView);
        this.bjqModel = bjqModel;
        this.BJQView = bjqView;
    }

    public void setUserId(String userId) {
        mUserId = userId;
    }

    /**
     * 首次进入加载最新数据
     *
     * @param memoryInfo
     * @return
     */
    public Subscription loadNewData(final TopicInfo memoryInfo) {
        return  bjqModel.getNetNewData(memoryInfo, mUserId)
                .subscribeOn(Schedulers.io())
                .doOnNext(new Action1<TopicInfo>() {
                    @Override
                    public void call(TopicInfo newData) {//新获取的数据与当前数据进行过滤
                        // Removes already-held topics from newData in place, so
                        // saveNewestRequestTime and the view both see the reduced list.
                        bjqModel.filterTopicData(newData,memoryInfo);

                    }
                }).doOnNext(new Action1<TopicInfo>() {
                    @Override
                    public void call(TopicInfo newData) {
                        // Runs after filtering, because doOnNext steps execute in declaration
                        // order on the io thread.
                        bjqModel.saveNewestRequestTime(newData);
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<TopicInfo>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        // Dismisses the indicator even though this method never shows it;
                        // loadCacheData is the one that calls showLoading.
                        BJQView.dismissLoading();
                        BJQView.onError(convertError(e));
                    }

                    @Override
                    public void onNext(TopicInfo newInfo) {
                        // With has_more set, the view is told to clear its cache first, and the
                        // page was not filtered against memoryInfo. Without it, the page holds
                        // only topics missing from memoryInfo.
                        if(newInfo.has_more){//只要比传进来的新就清空缓存
                            BJQView.onClearCache();
                        }
                        BJQView.showNewData(newInfo);
                    }
                });
    }

    /**
     * 首次进入加载本地数据 有数据则显示
     * @param memoryInfo
     * @return
     */
    public Subscription loadCacheData(final TopicInfo memoryInfo) {
        // Shown before subscribing and dismissed in both onNext and onError.
        BJQView.showLoading();
        return bjqModel.getCacheData(memoryInfo)
                .subscribeOn(Schedulers.io())
                .doOnNext(new Action1<TopicInfo>() {
                    @Override
                    public void call(TopicInfo localOldData) {
                        // Statuses are refreshed only when a local list exists. BJQModelImple
                        // emits null here, so with that model this step is skipped and
                        // showCacheData receives null.
                        if (localOldData != null && localOldData.doingList != null) {
                            updateStatus(localOldData, memoryInfo);
                        }
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<TopicInfo>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        BJQView.dismissLoading();
                        BJQView.onError(convertError(e));
                    }

                    @Override
                    public void onNext(TopicInfo cacheData) {
                        BJQView.dismissLoading();
                        BJQView.showCacheData(cacheData);
                    }
                });

    }

    /**
     * 上拉加载老数据  先从本地取  没有则从网络获取
     *
     * @param memoryInfo
     * @return
     */
    public Subscription loadOldData(final TopicInfo memoryInfo) {
        return bjqModel.getCacheData(memoryInfo)
                .subscribeOn(Schedulers.io())
                .flatMap(new Func1<TopicInfo, Observable<TopicInfo>>() {
                    @Override
                    public Observable<TopicInfo> call(TopicInfo localOldData) {
                        return checkOldData(localOldData, memoryInfo);
                    }
                }).doOnNext(new Action1<TopicInfo>() {
                    @Override
                    public void call(TopicInfo oldTopicInfo) {
                        //过滤数据修改数据
                        bjqModel.filterTopicData(oldTopicInfo,memoryInfo);
                    }
                }).doOnNext(new Action1<TopicInfo>() {
                    @Override
                    public void call(TopicInfo topicInfo) {
                        // Saved after the filter step, so the stored paging time is based on the
                        // filtered list.
                        bjqModel.saveOldRequestTime(topicInfo);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<TopicInfo>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        // Network errors reach the view unchanged; any other throwable is wrapped
                        // in BJQException with isUp false. Since onError takes a VolleyError,
                        // BJQException must be a VolleyError subtype.
                        if(e instanceof VolleyError){
                            BJQView.onError((VolleyError) e);
                        }else{
                            BJQException exception = new BJQException(e);
                            exception.isUp = false;
                            BJQView.onError(exception);
                        }
                    }

                    @Override
                    public void onNext(TopicInfo topicInfo) {
                        BJQView.showOldData(topicInfo);
                    }
                });
    }

    @Nullable
    private Observable<TopicInfo> checkOldData(TopicInfo localOldData, TopicInfo curData) {
        Observable<TopicInfo> observable;
        // With no local page, the request goes to the network and curData determines the page
        // index. A local page is used directly, and its statuses are refreshed in the background.
        if (localOldData == null || localOldData.doingList == null) {//本地没有数据则请求网络
            observable = bjqModel.getNetOldData(curData, mUserId);
        } else {
            updateStatus(localOldData, curData);
            observable = Observable.just(localOldData);
        }
        return observable;
    }

    private void updateStatus(TopicInfo localOldData, final TopicInfo curData) {
        // Starts its own subscription, which is not returned, so cancelling the caller's
        // Subscription does not stop it.
        bjqModel.getUpdateStatus(localOldData)
                .subscribeOn(Schedulers.io())
                .map(new Func1<List<TopicStatus>, Boolean>() {
                    @Override
                    public Boolean call(List<TopicStatus> topicStatuses) {
                        // Statuses fetched for the page are applied to curData, the in-memory
                        // data, and not to localOldData; the Boolean reports whether curData
                        // changed.
                        boolean update = curData.updateStatus(topicStatuses);//状态放在当前数据中更新
                        return update;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        // A status failure is only logged and never reaches the view.
                        LogUtil.d("更新评论点赞失败:reason="+e.getClass().getName());
                    }

                    @Override
                    public void onNext(Boolean update) {
                        // The view redraws only when curData.updateStatus reported a change.
                        if (update) {
                            BJQView.showNewStatus();
                        }
                    }
                });
    }

    public void switchClassId(String classId) {
        bjqModel.switchClassId(classId);
    }

    public void setIsself(boolean isself) {
        bjqModel.setIsself(isself);
    }

    public void setIsBlog(int isBlog) {
        bjqModel.setIsBlog(isBlog);
    }
}
