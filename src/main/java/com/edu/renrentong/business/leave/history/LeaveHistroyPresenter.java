/*
 * Drives the leave-history screen: each public action shows loading, runs a model Observable on
 * the io scheduler, does its database work there, switches to the main thread and reports to
 * ILeaveHistroyView. Successful results are applied both to local storage and to the in-memory
 * MessageTheme objects the view displays, so the screen can refresh without reloading. Errors from
 * public actions go through convertError to the view's onError after the loading indicator is
 * dismissed. Status changes use codes 1, 2 and 3 for accept, refuse and release.
 */
package com.edu.renrentong.business.leave.history;

import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.edu.renrentong.business.base.BasePresenter;
import com.edu.renrentong.entity.CircleListWapper;
import com.edu.renrentong.entity.LeaveStatus;
import com.edu.renrentong.entity.MessageTheme;
import com.edu.renrentong.entity.ThemeComment;
import com.edu.renrentong.util.BeanUtils;
import com.edu.renrentong.util.LogUtil;

import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * @desc:请假通知历史记录业务逻辑处理
 */

public class LeaveHistroyPresenter extends BasePresenter {

    /**
     * Kept with the view as typed fields so the presenter can call leave-specific methods; the
     * same objects are also passed to BasePresenter.
     */
    private final LeaveHistroyModel model;

    private final ILeaveHistroyView mvpView;

    public LeaveHistroyPresenter(LeaveHistroyModel model, ILeaveHistroyView mvpView) {
        super(model, mvpView);
        this.model = model;
        this.mvpView = mvpView;
    }

    /**
     * Marks everything read, appends the next page to curListInfo on the main thread, then tells
     * the view whether the page was empty. The returned subscription lets the caller cancel the
     * load.
     */
    public Subscription loadPageData(final CircleListWapper<MessageTheme> curListInfo) {
        mvpView.showLoading();

        // The offset is the current item count at call time, so with 16 items loaded the query
        // starts at 16.
        Observable<Boolean> observable = model.getPageData(curListInfo.items.size())
                .subscribeOn(Schedulers.io())
                .doOnNext(new Action1<List<MessageTheme>>() {//已读状态
                    @Override
                    public void call(List<MessageTheme> messageThemes) {
                        // Runs on the io thread after the query, so every load, even one returning
                        // an empty page, marks themes read before the view is told.
                        model.updateAllReadStatu();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Action1<List<MessageTheme>>() {//添加数据
                    @Override
                    public void call(List<MessageTheme> newList) {
                        if (newList != null) {
                            // The wrapper is changed on the main thread, before onShowPageData
                            // runs; a null page is skipped here but still reaches the map below.
                            curListInfo.addOldData(newList);
                        }
                    }
                })
                .map(new Func1<List<MessageTheme>, Boolean>() {
                    @Override
                    public Boolean call(List<MessageTheme> newList) {
                        // The negated BeanUtils.noEmptyList result becomes onShowPageData's
                        // isEmpty flag.
                        return !BeanUtils.noEmptyList(newList);
                    }
                });

        return observable
                .subscribe(new Subscriber<Boolean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        mvpView.dismissLoading();
                        mvpView.onError(convertError(e));
                    }

                    @Override
                    public void onNext(Boolean ret) {
                        mvpView.dismissLoading();
                        mvpView.onShowPageData(ret);
                    }
                });
    }

    /**
     * Refreshes leave statuses for every loaded theme: the ids from getIdStr go out in one
     * request, and the reply is applied to memory and then the database on the io thread before
     * the view refreshes on the main thread.
     */
    private void updateStatus(final CircleListWapper<MessageTheme> listWapper) {
        Observable<List<LeaveStatus>> listObservable = Observable.just(listWapper.getIdStr())
                .subscribeOn(Schedulers.io())
                .flatMap(new Func1<String, Observable<List<LeaveStatus>>>() {

                    @Override
                    public Observable<List<LeaveStatus>> call(String ids) {
                        // An empty id string skips the request; Observable.empty completes without
                        // onNext, so onRefreshStatus is not called and only onCompleted logs.
                        return TextUtils.isEmpty(ids) ? Observable.empty() : model.updateStatus(ids);
                    }
                });

        listObservable.doOnNext(new Action1<List<LeaveStatus>>() {
            @Override
            public void call(List<LeaveStatus> leaveStatuses) {
                // No observeOn precedes these steps, so the items list is updated on the io thread
                // before the rows are saved.
                model.updateMemoryStatus(listWapper.items, leaveStatuses);
            }
        }).doOnNext(new Action1<List<LeaveStatus>>() {
            @Override
            public void call(List<LeaveStatus> leaveStatuses) {
                model.saveStatus(leaveStatuses);
            }
        })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<LeaveStatus>>() {
                    @Override
                    public void onCompleted() {
                        LogUtil.d("onCompleted");
                    }

                    @Override
                    public void onError(Throwable e) {
                        // No loading indicator was shown for this refresh, so onError only reports
                        // the error.
                        mvpView.onError(convertError(e));
                    }

                    @Override
                    public void onNext(List<LeaveStatus> status) {
                        mvpView.onRefreshStatus();
                    }
                });
    }

    /**
     * Sends newComment, stores the comment returned by the server rather than the one passed in,
     * then appends it to theme's list.
     */
    public void sendComment(final MessageTheme theme, ThemeComment newComment) {
        mvpView.showLoading();
        model.sendComment(newComment)
                .subscribeOn(Schedulers.io())
                .doOnNext(new Action1<ThemeComment>() {
                    @Override
                    public void call(ThemeComment comment) {
                        model.saveComment(comment);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Action1<ThemeComment>() {
                    @Override
                    public void call(ThemeComment comment) {
                        // The theme's comment list is changed on the main thread, before the view
                        // is notified.
                        theme.commentList.add(comment);
                    }
                })
                .subscribe(new Subscriber<ThemeComment>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        mvpView.dismissLoading();
                        mvpView.onError(convertError(e));
                    }

                    @Override
                    public void onNext(ThemeComment comment) {
                        mvpView.dismissLoading();
                        mvpView.onSendComment();
                    }
                });
    }

    /**
     * accept, refuse and release differ only in the status code, 1, 2 and 3; code 3 marks the
     * theme released instead of changing leave_status.
     */
    public void accept(MessageTheme messageTheme) {
        postLeaveStatus(messageTheme, 1);
    }

    public void refuse(MessageTheme messageTheme) {
        postLeaveStatus(messageTheme, 2);
    }

    public void release(MessageTheme messageTheme) {
        postLeaveStatus(messageTheme, 3);
    }

    /**
     * Posts leaveStatu for the theme's id; when the server answers true, the status is saved to
     * the database and then to the theme object, both on the io thread, and onPostRead follows on
     * the main thread.
     */
    public void postLeaveStatus(final MessageTheme messageTheme, final int leaveStatu) {
        mvpView.showLoading();
        model.postLeaveStatus(messageTheme.id, leaveStatu)
                .subscribeOn(Schedulers.io())
                .doOnNext(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean result) {
                        // A false answer skips both saves and onPostRead; the loading indicator is
                        // still dismissed, but no error is shown.
                        if (result) {
                            model.saveLeaveStatus(messageTheme.id, leaveStatu);
                        }
                    }
                })
                .doOnNext(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean result) {
                        if (result) {
                            model.updateMemoryLeaveStatus(messageTheme, leaveStatu);
                        }
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Boolean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        mvpView.dismissLoading();
                        mvpView.onError(convertError(e));
                    }

                    @Override
                    public void onNext(Boolean result) {
                        mvpView.dismissLoading();
                        if (result) {
                            mvpView.onPostRead();
                        }
                    }
                });
    }

    /**
     * Deletes on the server first; only a true answer removes the comment from theme and then from
     * the local table, and a false answer is reported to the view as a new empty VolleyError.
     */
    public void deleteComment(final MessageTheme theme, final ThemeComment comment) {
        mvpView.showLoading();
        model.delNetComment(comment.comment_id)
                .subscribeOn(Schedulers.io())
                .doOnNext(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean ret) {
                        if (ret) {
                            // theme.removeComment runs on the io thread, since observeOn comes
                            // later in the chain.
                            theme.removeComment(comment);
                        }
                    }
                })
                .doOnNext(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean ret) {
                        if (ret) {
                            model.delLocalComment(comment.comment_id);
                        }
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Boolean>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        mvpView.dismissLoading();
                        mvpView.onError(convertError(e));
                    }

                    @Override
                    public void onNext(Boolean ret) {
                        mvpView.dismissLoading();
                        if (ret) {
                            mvpView.onDelComment();
                        } else {
                            mvpView.onError(new VolleyError());
                        }
                    }
                });
    }


}
