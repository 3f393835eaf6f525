/*
 * Drives the homework reply screen. submit and modify run the model's upload-and-send stream on an
 * io thread, record the outcome locally, then report to the view on the main thread. A loading
 * indicator is shown before each request and dismissed in both onNext and onError. Saving and
 * loading drafts skip Rx and run synchronously.
 */
package com.edu.renrentong.business.homework.parent.submit;

import com.android.volley.VolleyError;
import com.edu.renrentong.business.base.BasePresenter;
import com.edu.renrentong.entity.MessageTheme;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.observers.TestSubscriber;
import rx.schedulers.Schedulers;

public class PHWSubmitPresenter extends BasePresenter {
    private final PHWSubmitModel model;
    private final IPHWSubmitView mvpView;

    public PHWSubmitPresenter(PHWSubmitModel model,
                              IPHWSubmitView mvpView) {
        super(model, mvpView);
        this.model = model;
        this.mvpView = mvpView;
    }

    public void submit(MessageTheme messageTheme) {
        mvpView.showLoading();
        // After the server replies, three side effects run in order on the io thread: store the
        // returned theme, delete its draft, mark the homework submitted. An exception in any of
        // them goes to onError, so the view reports a failure even though the send went through.
        model.submit(messageTheme)
            .subscribeOn(Schedulers.io())
            .doOnNext(new Action1<MessageTheme>() {
                @Override
                public void call(MessageTheme messageTheme) {
                    model.save(messageTheme);
                }
            })
            .doOnNext(new Action1<MessageTheme>() {
                @Override
                public void call(MessageTheme messageTheme) {
                    // The draft is found by the message_id in the server's reply, not by the id of
                    // the theme passed in.
                    model.delDraft(messageTheme.message_id);
                }
            })
            .doOnNext(new Action1<MessageTheme>() {
                @Override
                public void call(MessageTheme messageTheme) {
                    model.updateHwSubmitStatu(messageTheme.message_id);
                }
            })
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new TestSubscriber<MessageTheme>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                    mvpView.dismissLoading();
                    mvpView.onError(convertError(e));
                }

                @Override
                public void onNext(MessageTheme messageTheme) {
                    mvpView.dismissLoading();
                    mvpView.onPublishSuccess();
                }
            });
    }

    public void modify(final MessageTheme messageTheme) {
        mvpView.showLoading();
        // Success is judged by isSuccess on the server reply. Only then is the original argument
        // saved, while updateHwSubmitStatu runs in either case.
        model.modify(messageTheme)
            .subscribeOn(Schedulers.io())
            .map(new Func1<MessageTheme, Boolean>() {
                @Override
                public Boolean call(MessageTheme messageTheme) {
                    return messageTheme.isSuccess();
                }
            })
            .doOnNext(new Action1<Boolean>() {
                @Override
                public void call(Boolean aBoolean) {
                    if (aBoolean) {
                        model.save(messageTheme);
                    }
                }
            })
            .doOnNext(new Action1<Boolean>() {
                @Override
                public void call(Boolean aboolen) {
                    model.updateHwSubmitStatu(messageTheme.message_id);
                }
            })
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new TestSubscriber<Boolean>() {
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
                        mvpView.onModifySuccess();
                    } else {
                        // A reply that is not successful is reported as a new, empty VolleyError
                        // passed straight to the view, without convertError.
                        mvpView.onError(new VolleyError());
                    }
                }
            });
    }

    /**
     * 保存草稿
     */
    public boolean saveDraft(MessageTheme messageTheme) {
        // Runs on the caller's thread and returns the model's result directly. getDraft below
        // works the same way.
        return model.saveDraft(messageTheme);
    }

    public MessageTheme getDraft(String hw_id){
        return model.getDraft(hw_id);
    }
}
