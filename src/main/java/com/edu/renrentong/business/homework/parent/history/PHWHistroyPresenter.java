/*
 * Loads pages of homework history into a list, then refreshes each item's status. loadPageData
 * reads the next page off the main thread and appends it to the shared CircleListWapper on the
 * main thread. It then starts updateStatus on that same wrapper. updateStatus fetches statuses for
 * the wrapper's ids, writes them into the in-memory items, saves them on an io thread and asks the
 * view to redraw. The two chains run separately, so showing the page does not wait for the status
 * refresh.
 */
package com.edu.renrentong.business.homework.parent.history;

import android.text.TextUtils;

import com.edu.renrentong.business.base.BasePresenter;
import com.edu.renrentong.entity.CircleListWapper;
import com.edu.renrentong.entity.HWContent;
import com.edu.renrentong.entity.HWContentStatus;
import com.edu.renrentong.util.LogUtil;

import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class PHWHistroyPresenter extends BasePresenter {
    private final PHWHistroyModel model;
    private final ITPHWHistroyView mvpView;

    public PHWHistroyPresenter(PHWHistroyModel model, ITPHWHistroyView mvpView) {
        super(model, mvpView);
        this.model = model;
        this.mvpView = mvpView;
    }

    /**
     * The loading indicator is shown and dismissed only when isShowProcess is true. The returned
     * Subscription lets the caller cancel the page load, but the status refresh started from it is
     * a separate subscription that is not returned.
     */
    public Subscription loadPageData(final boolean isShowProcess, final CircleListWapper<HWContent> curListInfo) {
        if (isShowProcess) {
            mvpView.showLoading();
        }

        // The offset is the number of items already held, so each call continues where the last
        // one stopped. With TPWHistroyModeImple's page size of 9, a list holding 18 items requests
        // rows 18 to 26.
        Observable<Boolean> observable = model.getPageData(curListInfo.items.size())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Action1<List<HWContent>>() {
                    @Override
                    public void call(List<HWContent> newList) {
                        // Items are appended on the main thread, in the same step that tells the
                        // list adapter. A null list leaves curListInfo unchanged and starts no
                        // status refresh.
                        if (newList != null) {
                            curListInfo.addOldData(newList);
                            updateStatus(curListInfo);
                        }
                    }
                })
                .map(new Func1<List<HWContent>, Boolean>() {
                    @Override
                    public Boolean call(List<HWContent> hwContents) {
                        // Emits true only when the model returned null. An empty list yields
                        // false, so the view gets false for any non-null page.
                        return hwContents == null;
                    }
                });

        return observable
            .subscribe(new Subscriber<Boolean>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                    if (isShowProcess) {
                        mvpView.dismissLoading();
                    }
                    mvpView.onError(convertError(e));
                }

                @Override
                public void onNext(Boolean ret) {
                    if (isShowProcess) {
                        mvpView.dismissLoading();
                    }
                    mvpView.onShowPageData(ret);
                }
            });
    }

    /**
     * Errors in this chain are logged and never reach the view. An empty id string yields an empty
     * stream, so nothing is fetched, saved or redrawn.
     */
    private void updateStatus(final CircleListWapper<HWContent> listWapper){
        Observable<Boolean> observable=Observable.just(listWapper.getIdStr()).subscribeOn(Schedulers.io())
                    .flatMap(new Func1<String, Observable<HWContentStatus>>() {
                        @Override
                        public Observable<HWContentStatus> call(String s) {
                            return TextUtils.isEmpty(s)?Observable.<HWContentStatus>empty():model.updateStatus(s);
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext(new Action1<HWContentStatus>() {
                        @Override
                        public void call(HWContentStatus hwContentStatus) {
                            if(hwContentStatus!=null){
                                // In-memory items are changed on the main thread before the status
                                // is persisted.
                                model.updateMemoryStatus(listWapper.items,hwContentStatus);
                            }
                        }
                    })
                    .observeOn(Schedulers.io())
                    .map(new Func1<HWContentStatus, Boolean>() {
                        @Override
                        public Boolean call(HWContentStatus hwContentStatus) {
                            // Runs on an io thread after the main-thread memory update, so the
                            // database write does not block the UI.
                            return model.saveStatus(hwContentStatus.hw_msgs);
                        }
                    });
            observable.observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<Boolean>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            LogUtil.e(e);
                        }

                        @Override
                        public void onNext(Boolean aBoolean) {
                            if(aBoolean){
                                // The redraw depends on saveStatus returning true, not on whether
                                // updateMemoryStatus matched any item. TPWHistroyModeImple's
                                // saveStatus always returns true.
                                mvpView.onRefreshStatus();
                            }
                        }
                    });
    }
}
