/*
 * Drives the leave-publish screen. publish shows a loading indicator, runs the model's
 * upload-and-submit subscribed on an I/O scheduler, then stores the server's returned theme and
 * clears the draft before reporting back on the main thread. The remaining methods pass draft and
 * head-teacher lookups straight to the model and run on the caller's thread.
 */
package com.edu.renrentong.business.leave.publish;

import com.edu.renrentong.business.base.BasePresenter;
import com.edu.renrentong.entity.Friend;
import com.edu.renrentong.entity.MessageTheme;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.observers.TestSubscriber;
import rx.schedulers.Schedulers;

public class LeavePublishPresenter extends BasePresenter {


    //model层

    private final LeavePublishModel model;


    //view调用对象
    private final ILeavePublishView mvpView;

    public LeavePublishPresenter(LeavePublishModel model, ILeavePublishView mvpView) {
        super(model, mvpView);
        this.model = model;
        this.mvpView = mvpView;
    }

    public void publish(MessageTheme messageTheme) {

        //加载提示
        mvpView.showLoading();
        // The local save runs before the draft is deleted. If save throws, the error skips
        // delDraft and reaches onError, so the draft is kept.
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
                        model.delDraft();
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

    public void saveDraft(MessageTheme messageTheme) {
        model.saveDraft(messageTheme);
    }

    public MessageTheme getDraft() {
        return model.getDraft();
    }

    public Friend getHeadTeacher() {
        return model.getHeaderTeacher();
    }
}
