/*
 * Loads the teacher's sent homework into a caller-owned CircleListWapper one page at a time, then
 * refreshes the submission counts of the listed items. loadPageData reads the page from the model
 * on an io thread. It appends the page on the main thread and then calls updateStatus.
 * updateStatus asks the server for status, copies the result into the in-memory items, saves it
 * through the model and tells the view to redraw. The list wrapper is the only shared state, and
 * the caller owns it.
 */
package com.edu.renrentong.business.homework.teacher.history;

import android.text.TextUtils;

import com.edu.renrentong.business.base.BasePresenter;
import com.edu.renrentong.business.homework.parent.history.PHWHistroyModel;
import com.edu.renrentong.entity.CircleListWapper;
import com.edu.renrentong.entity.HWContent;
import com.edu.renrentong.entity.HWContentStatus;
import com.edu.renrentong.util.LogUtil;

import java.util.List;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 教师端作业列表：读取下一页已发作业，再向服务器查询这些作业的提交情况
 */
public class THWHistroyPresenter extends BasePresenter {
    private final PHWHistroyModel model;
    private final ITHWHistroyView mvpView;

    public THWHistroyPresenter(PHWHistroyModel model, ITHWHistroyView mvpView) {
        super(model, mvpView);
        this.model = model;
        this.mvpView = mvpView;
    }

    /**
     * 把下一页追加到 curListInfo（偏移为已有条数），完成后告诉视图本页是否为空，并开始刷新提交情况
     */
    public Subscription loadPageData(final CircleListWapper<HWContent> curListInfo) {
        mvpView.showLoading();
        // With 20 items already loaded, the next read starts at offset 20. The returned
        // Subscription lets the caller cancel a pending load.
        return model.getPageData(curListInfo.items.size())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<HWContent>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        mvpView.dismissLoading();
                        mvpView.onError(convertError(e));
                    }

                    @Override
                    public void onNext(List<HWContent> newList) {
                        // 在主线程追加，列表适配器用的就是 curListInfo.items
                        curListInfo.addOldData(newList);
                        mvpView.dismissLoading();
                        // Only a null page is reported as the end here; an empty list is reported
                        // as not the end.
                        mvpView.onShowPageData(newList == null);
                        updateStatus(curListInfo);
                    }
                });
    }

    /**
     * 查询列表中尚未全部提交的作业的提交情况，先更新内存中的条目，再存入数据库，然后刷新视图；失败只记日志
     */
    private void updateStatus(final CircleListWapper<HWContent> listWapper) {
        String ids = listWapper.getIdStr();
        if (TextUtils.isEmpty(ids)) {
            return;
        }
        // The work moves between threads: the server query runs on io, the in-memory update runs
        // on the main thread alongside the adapter's reads, the database save runs on io again,
        // and the view callback runs on main.
        model.updateStatus(ids)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Action1<HWContentStatus>() {
                    @Override
                    public void call(HWContentStatus status) {
                        model.updateMemoryStatus(listWapper.items, status);
                    }
                })
                .observeOn(Schedulers.io())
                .map(new Func1<HWContentStatus, Boolean>() {
                    @Override
                    public Boolean call(HWContentStatus status) {
                        // A null status gives false, so nothing is saved and the view is not
                        // refreshed.
                        return status != null && model.saveStatus(status.hw_msgs);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Boolean>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // No loading indicator was shown for this request, so a failure is only
                        // logged.
                        LogUtil.e(e);
                    }

                    @Override
                    public void onNext(Boolean saved) {
                        if (saved) {
                            mvpView.onRefreshStatus();
                        }
                    }
                });
    }
}
