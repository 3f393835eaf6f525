/*
 * Presenter for notice publishing. publish shows loading, runs the model's publish on the io
 * scheduler, saves the returned theme locally, deletes the draft, and reports to the view on the
 * main thread. Draft save and read pass straight through to the model.
 */
package com.edu.renrentong.business.notice.publish;

import com.android.volley.VolleyError;
import com.edu.renrentong.business.base.BasePresenter;
import com.edu.renrentong.entity.MessageTheme;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class NoticePulishPresenter extends BasePresenter {

    private final NoticePublishModel model;
    private final INoticePublishView mvpView;

    public NoticePulishPresenter(NoticePublishModel model, INoticePublishView presenter) {
        super(model, presenter);
        this.model = model;
        this.mvpView = presenter;
    }

    public void publish(MessageTheme messageTheme) {
        mvpView.showLoading();
        // map and doOnNext come before observeOn, so the local save and the draft deletion run on
        // the emitting thread, not on the main thread.
        Observable<Boolean> observable = model.publish(messageTheme).subscribeOn(Schedulers.io())
                .map(new Func1<MessageTheme, Boolean>() {
                    @Override
                    public Boolean call(MessageTheme messageTheme) {
                        return model.save(messageTheme);
                    }
                })
                .doOnNext(new Action1<Boolean>() {
                    // Runs for each emitted value, whether save returned true or false.
                    @Override
                    public void call(Boolean aBoolean) {
                        //删除草稿
                        model.delDraft();
                    }
                });
        observable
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
                        // A false result from the local save becomes onError with a fixed failure
                        // message, so the view sees both network and save failures through
                        // onError.
                        if (ret) {
                            mvpView.onPublishSuccess();
                        } else {
                            mvpView.onError(new VolleyError("操作失败"));
                        }
                    }
                });
    }

    public void saveDraft(MessageTheme messageTheme) {
        // The boolean returned by the model's saveDraft is dropped.
        model.saveDraft(messageTheme);
    }

    public MessageTheme getDraft() {
        return model.getDraft();
    }

}
