/*
 * Drives the notice list screen: it pages notices out of the local store, refreshes their read
 * counts, confirms reading, and posts or deletes comments. Each operation subscribes to a model
 * Observable and does its database side effect in doOnNext before the view sees the result.
 * Results reach the view through INoticeHistroyView, on the main thread wherever observeOn is
 * applied. Each user-triggered operation shows the loading indicator first and dismisses it on
 * both success and error. The read-count refresh shows no indicator and only logs failures.
 */
package com.edu.renrentong.business.notice.history;

import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.edu.renrentong.RRTApplication;
import com.edu.renrentong.business.base.BasePresenter;
import com.edu.renrentong.entity.CircleListWapper;
import com.edu.renrentong.entity.HWContentStatus;
import com.edu.renrentong.entity.MessageTheme;
import com.edu.renrentong.entity.ThemeComment;
import com.edu.renrentong.util.LogUtil;
import com.edu.renrentong.util.ProcessUtil;

import java.util.List;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 通知列表：分页读取本地通知并刷新阅读统计，确认阅读，评论、回复和删除评论
 */
public class NoticeHistroyPresenter extends BasePresenter {
    private final NoticeHistroyModeImple model;
    private final INoticeHistroyView mvpView;

    public NoticeHistroyPresenter(NoticeHistroyModeImple model, INoticeHistroyView mvpView) {
        super(model, mvpView);
        this.model = model;
        this.mvpView = mvpView;
    }

    /**
     * 把下一页（偏移为已有条数）追加到 curListInfo，告诉视图本页是否为空，再刷新阅读统计
     */
    public Subscription loadPageData(final CircleListWapper<MessageTheme> curListInfo) {
        mvpView.showLoading();
        // With 40 items already held, the next read starts at offset 40.
        return model.getPageData(curListInfo.items.size())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<MessageTheme>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        mvpView.dismissLoading();
                        mvpView.onError(convertError(e));
                    }

                    @Override
                    public void onNext(List<MessageTheme> newList) {
                        // Both a null page and an empty page count as the end of the list.
                        boolean end = newList == null || newList.isEmpty();
                        curListInfo.addOldData(newList);
                        mvpView.dismissLoading();
                        mvpView.onShowPageData(end);
                        // The refresh is given the whole wrapper, not just the new page.
                        updateStatus(curListInfo);
                    }
                });
    }

    /**
     * 查询尚未全部阅读的通知的已读人数，先改内存再存库，然后刷新视图；失败只记日志
     */
    private void updateStatus(final CircleListWapper<MessageTheme> listWapper) {
        String ids = listWapper.getIdStr();
        if (TextUtils.isEmpty(ids)) {
            return;
        }
        // Everything before observeOn runs on the io thread: the server query, the in-memory
        // update of listWapper.items and the database save. Only the view callback moves to main.
        model.updateStatus(ids)
                .subscribeOn(Schedulers.io())
                .doOnNext(new Action1<HWContentStatus>() {
                    @Override
                    public void call(HWContentStatus status) {
                        // Memory is updated before the save, so the items already hold the new
                        // counts when onRefreshStatus fires.
                        model.updateMemoryStatus(listWapper.items, status);
                    }
                })
                .map(new Func1<HWContentStatus, Boolean>() {
                    @Override
                    public Boolean call(HWContentStatus status) {
                        // saveStatus returns false for a null or empty status, so the view is
                        // refreshed only after something was written.
                        return model.saveStatus(status);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Boolean>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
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

    /**
     * 确认已阅读：服务器确认后把自己记为已读人，并存到本地
     */
    public void postRead(final MessageTheme notice) {
        mvpView.showLoading();
        // No scheduler is applied here, so the doOnNext and the subscriber run on the thread the
        // model's Volley listener calls back on.
        model.postRead(notice)
                .doOnNext(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean ok) {
                        if (ok) {
                            // The notice is marked read and the current user's id is added through
                            // addParentId before saving, so the saved record and the in-memory
                            // item agree.
                            notice.is_post_read = 1;
                            notice.addParentId(ProcessUtil.getUser(RRTApplication.getContext()).getUserId());
                            model.saveLocalPostRead(notice);
                        }
                    }
                })
                .subscribe(new Subscriber<Boolean>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors from the Volley error listener arrive here and pass through
                        // convertError, as in the other operations.
                        mvpView.dismissLoading();
                        mvpView.onError(convertError(e));
                    }

                    @Override
                    public void onNext(Boolean ok) {
                        mvpView.dismissLoading();
                        if (ok) {
                            mvpView.onPostRead();
                        } else {
                            // A reply that is not a success becomes a generic VolleyError, so the
                            // view handles it like a network failure.
                            mvpView.onError(new VolleyError("操作失败"));
                        }
                    }
                });
    }

    /**
     * 发表评论或回复；服务器返回的评论存到本地并加到通知的评论列表
     */
    public void sendComment(final MessageTheme theme, ThemeComment newComment) {
        mvpView.showLoading();
        // The server call and the local save both run on io. The comment the server returned is
        // appended to theme.commentList only afterwards, on main, so commentList must not be null.
        model.sendComment(newComment)
                .subscribeOn(Schedulers.io())
                .doOnNext(new Action1<ThemeComment>() {
                    @Override
                    public void call(ThemeComment comment) {
                        model.saveComment(comment);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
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
                        theme.commentList.add(comment);
                        mvpView.dismissLoading();
                        mvpView.onSendComment();
                    }
                });
    }

    /**
     * 删除评论（连同对它的回复）；服务器确认后才从内存和本地删除
     */
    public void deleteComment(final MessageTheme theme, final ThemeComment comment) {
        mvpView.showLoading();
        // The local delete runs on io inside doOnNext, while theme.removeComment runs later on
        // main. The database is therefore updated before the view's list.
        model.delNetComment(comment.comment_id)
                .subscribeOn(Schedulers.io())
                .doOnNext(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean ok) {
                        if (ok) {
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
                    public void onNext(Boolean ok) {
                        mvpView.dismissLoading();
                        if (ok) {
                            theme.removeComment(comment);
                            mvpView.onDelComment();
                        } else {
                            mvpView.onError(new VolleyError("操作失败"));
                        }
                    }
                });
    }
}
