/*
 * Presenter for the perform feature. Each publish shows loading, subscribes the model's Observable
 * on the io scheduler, and delivers the result to IPerformView on the main thread, hiding loading
 * on both success and error. The two publish paths clear the saved draft under different rules.
 * Template loads use the same threading with no loading indicator, and draft save and read pass
 * straight to the model.
 */
package com.edu.renrentong.business.perform;

import com.android.volley.VolleyError;
import com.edu.renrentong.business.base.BasePresenter;
import com.edu.renrentong.entity.MessageTheme;
import com.edu.renrentong.entity.TemplateContent;

import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class PerformPresenter extends BasePresenter {

    private final PerformModel model;
    private final IPerformView mvpView;

    public PerformPresenter(PerformModel model, IPerformView presenter) {
        super(model, presenter);
        this.model = model;
        this.mvpView = presenter;
    }

    /**
     * Deletes the draft only when the server reports success.
     */
    public void positivePublish(MessageTheme messageTheme) {
        mvpView.showLoading();
        // doOnNext comes before observeOn, so the conditional draft deletion happens on the io
        // thread, before the view is told.
        Observable<Boolean> observable = model.positivePublish(messageTheme).subscribeOn(Schedulers.io())
                .doOnNext(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        //删除草稿
                        if (Boolean.TRUE.equals(aBoolean)) {
                            model.delDraft();
                        }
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
                        // A false success flag becomes onError with a fixed failure message rather
                        // than a separate view callback.
                        if (ret) {
                            mvpView.onPositivePublishSuccess();
                        } else {
                            mvpView.onError(new VolleyError("操作失败"));
                        }
                    }
                });
    }

    public void negativePublish(MessageTheme messageTheme) {
        mvpView.showLoading();
        // An empty or missing receiver selection reaches onError below as the VolleyError built by
        // the model.
        Observable<Boolean> observable = model.negativePublish(messageTheme).subscribeOn(Schedulers.io());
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
                        // Unlike positivePublish, the draft is deleted without checking ret, and
                        // on the main thread. The model's zip only emits true, so any onNext means
                        // every receiver's request returned.
                        model.delDraft();
                        mvpView.dismissLoading();
                        mvpView.onNegativePublishSuccess();
                    }
                });
    }

    public void saveDraft(MessageTheme messageTheme) {
        // The boolean returned by the model is ignored.
        model.saveDraft(messageTheme);
    }

    public MessageTheme getDraft() {
        return model.getDraft();
    }

    public void loadPositiveTeplate() {
        // The model builds the list when loadPositiveTeplate is called, so only the emission, not
        // the construction, moves to io; the result goes to onPositiveTeplate.
        Observable<List<TemplateContent>> observable = model.loadPositiveTeplate().subscribeOn(Schedulers.io());
        observable
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<TemplateContent>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // showLoading was never called here, so errors go straight to the view
                        // with no dismissLoading.
                        mvpView.onError(convertError(e));
                    }

                    @Override
                    public void onNext(List<TemplateContent> ret) {
                        mvpView.onPositiveTeplate(ret);
                    }
                });
    }

    public void loadNegativeTeplate() {
        // Works the same way as loadPositiveTeplate but delivers to onNegativeTeplate.
        Observable<List<TemplateContent>> observable = model.loadNegativeTeplate().subscribeOn(Schedulers.io());
        observable
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<TemplateContent>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        mvpView.onError(convertError(e));
                    }

                    @Override
                    public void onNext(List<TemplateContent> ret) {
                        mvpView.onNegativeTeplate(ret);
                    }
                });
    }
}
