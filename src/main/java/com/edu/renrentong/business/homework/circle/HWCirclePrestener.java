/*
 * Presenter for the homework circle screen that turns view actions into calls on HWCircleModel and
 * reports the outcome back to IHWCircleView. Each asynchronous action runs its model Observable on
 * the io scheduler. It applies side effects through doOnNext, mostly only when the server reports
 * success: local cache writes and in-memory changes to the MessageTheme or page list. It then
 * switches to the main thread for the view callback. All action methods except getTemplates call
 * showLoading first and dismissLoading in both onNext and onError. Several Boolean actions send a
 * plain VolleyError to onError when the server answers false. Thrown errors pass through
 * convertError from BasePresenter.
 */
package com.edu.renrentong.business.homework.circle;

import com.android.volley.VolleyError;
import com.edu.renrentong.business.base.BasePresenter;
import com.edu.renrentong.entity.CircleListWapper;
import com.edu.renrentong.entity.MessageTheme;
import com.edu.renrentong.entity.TemplateContent;
import com.edu.renrentong.entity.ThemeComment;
import com.edu.renrentong.entity.ThemeLike;
import com.edu.renrentong.util.LogUtil;

import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Subclass of BasePresenter, which supplies convertError to every onError handler below.
 */
public class HWCirclePrestener extends BasePresenter {

    /**
     * Kept as the concrete HWCircleModel beside the base class copy so the homework-specific
     * methods can be called without casts.
     */
    private HWCircleModel model;
    /**
     * Concrete view type, needed for the IHWCircleView callbacks that BaseMVPView does not
     * declare.
     */
    private IHWCircleView mvpView;

    /**
     * Hands both collaborators to the base class and also keeps typed references; neither is
     * checked for null here.
     */
    public HWCirclePrestener(HWCircleModel model, IHWCircleView mvpView) {
        super(model, mvpView);
        this.model = model;
        this.mvpView = mvpView;
    }

    /**
     * Loads the next page and appends it to curListInfo on the main thread, just before the view
     * is told.
     */
    public void loadPageData(String thw_id, final CircleListWapper<MessageTheme> curListInfo) {
        mvpView.showLoading();
        // The request offset is the number of items already held: with 20 loaded, the next page
        // starts at 20. The list must therefore hold every earlier page before this is called
        // again, which the main-thread append below provides once onNext has run.
        Observable<Boolean> observable = model.getPageData(thw_id, curListInfo.items.size())
                .subscribeOn(Schedulers.io())
                .doOnNext(new Action1<List<MessageTheme>>() {
                    @Override
                    public void call(List<MessageTheme> messageThemes) {
                        // Runs for every emission, including a null page, before the new items
                        // are appended.
                        model.updateHWContentReadStatu(thw_id);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Action1<List<MessageTheme>>() {
                    @Override
                    public void call(List<MessageTheme> newList) {
                        // A null page leaves the list unchanged, and the map below reports it as
                        // empty.
                        if (newList != null) {
                            curListInfo.addOldData(newList);
                        }
                    }
                })
                .map(new Func1<List<MessageTheme>, Boolean>() {
                    @Override
                    public Boolean call(List<MessageTheme> hwContents) {
                        // True only for a null page, and the view receives it as isEmpty. A
                        // non-null empty list maps to false: [] gives false, so
                        // onShowPageData(false).
                        return hwContents == null;
                    }
                });
        observable
                .subscribe(new Subscriber<Boolean>() {

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Exceptions from the model call or from either doOnNext step end here, so
                        // loading is dismissed on failure as well.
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

    //=============== 让学生做时，看一看，评评论 ，点个赞

    public void sendComment(final MessageTheme theme, final ThemeComment comment) {
        mvpView.showLoading();
        // The lambda parameter shadows the argument, so the comment cached and appended is the one
        // the server stream emits, not the one passed in.
        model.sendComment(comment)
                .subscribeOn(Schedulers.io())
                .doOnNext(new Action1<ThemeComment>() {
                    @Override
                    public void call(ThemeComment comment) {
                        // Runs before observeOn, so the cache write happens on the io thread.
                        model.saveComment(comment);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Action1<ThemeComment>() {
                    @Override
                    public void call(ThemeComment comment) {
                        // Placed after observeOn, so the in-memory list changes on the main
                        // thread, just before onSendComment.
                        theme.commentList.add(comment);
                    }
                })
                .subscribe(new Subscriber<ThemeComment>() {
                    @Override
                    public void onCompleted() {
                        LogUtil.d("on completed");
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

    public void deleteComment(final MessageTheme theme,final ThemeComment comment) {
        mvpView.showLoading();
        // Both side effects come before observeOn, so they run on the io thread, and only when the
        // server returns true.
        model.delNetComment(comment.comment_id)
                .subscribeOn(Schedulers.io())
                .doOnNext(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean ret) {
                        if(ret){
                            // The in-memory comment is removed before the local cache entry. A
                            // throw here skips the cache delete and goes straight to onError.
                            theme.removeComment(comment);
                        }
                    }
                })
                .doOnNext(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean ret) {
                        if(ret){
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
                            // A false from the server reaches the view through the same onError
                            // path as a network failure. The error carries no message or response.
                            mvpView.onError(new VolleyError());
                        }

                    }
                });
    }

    public void like(final MessageTheme theme, final ThemeLike themeLike) {
        mvpView.showLoading();
        // The stream emits the server's ThemeLike, which is cached and then appended to
        // theme.likeList, both on the io thread.
        model.like(themeLike)
                .subscribeOn(Schedulers.io())
                .doOnNext(new Action1<ThemeLike>() {
                    @Override
                    public void call(ThemeLike like) {
                        model.saveLocalLike(like);
                    }
                })
                .doOnNext(new Action1<ThemeLike>() {
                    @Override
                    public void call(ThemeLike like) {
                        theme.likeList.add(like);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ThemeLike>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        mvpView.dismissLoading();
                        mvpView.onError(convertError(e));

                    }

                    @Override
                    public void onNext(ThemeLike like) {
                        mvpView.dismissLoading();
                        mvpView.onLike();
                    }
                });
    }

    public void cancleLike(final MessageTheme theme, final ThemeLike themeLike) {
        mvpView.showLoading();
        // Cancels by digid. On true the cache entry is deleted first and the in-memory list
        // updated second.
        model.cancleLike(themeLike.digid)
                .subscribeOn(Schedulers.io())
                .doOnNext(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean ret) {
                        if(ret){
                            model.delLocalLike(themeLike.digid);
                        }
                    }
                })
                .doOnNext(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean ret) {
                        if(ret){
                            // List.remove(Object) matches by equals and drops only the first
                            // match; if no element matches, the list is left unchanged.
                            theme.likeList.remove(themeLike);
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
                            mvpView.onCancleLike();
                        } else {
                            mvpView.onError(new VolleyError());
                        }
                    }
                });
    }

    public void apprasied(final MessageTheme theme) {
        mvpView.showLoading();
        // Marks the theme by id. On true, is_excellent becomes 1 in memory before the local save,
        // all on the io thread.
        model.apprasied(theme.id)
                .subscribeOn(Schedulers.io())
                .doOnNext(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean ret) {
                        if(ret){
                            theme.is_excellent = 1;
                        }
                    }
                })
                .doOnNext(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean ret) {
                        if(ret){
                            model.saveLocalApprasied(theme.id);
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
                                mvpView.onApprasied();
                            } else {
                                mvpView.onError(new VolleyError());
                            }
                    }
                });
    }

    public void cancleApprasied(final MessageTheme theme) {
        mvpView.showLoading();
        // Mirror of apprasied: on true it resets is_excellent to 0 and then removes the local
        // record.
        model.cancleApprasied(theme.id)
                .subscribeOn(Schedulers.io())
                .doOnNext(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean ret) {
                        if(ret){
                            theme.is_excellent = 0;
                        }
                    }
                })
                .doOnNext(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean ret) {
                        if(ret){
                            model.delLocalApprasied(theme.id);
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
                            mvpView.onCancleApprasied();
                        } else {
                            mvpView.onError(new VolleyError());
                        }
                    }
                });
    }

    //====================老师批改作业================

    public void markBatch(final String thw_id, final CircleListWapper<MessageTheme> curListInfo) {
        mvpView.showLoading();
        // On success the batch mark is saved under thw_id, and then the in-memory statuses in
        // curListInfo are updated, both before the switch to the main thread.
        model.markedBatch(thw_id)
                .subscribeOn(Schedulers.io())
                .doOnNext(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        if (aBoolean) {
                            model.saveLocalBatchMarked(thw_id);
                        }
                    }
                })
                .doOnNext(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        if (aBoolean) {
                            model.updateMemoryStatu(curListInfo);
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
                    public void onNext(Boolean aBoolean) {
                        mvpView.dismissLoading();
                        if (aBoolean) {
                            mvpView.onMarkedBatch();
                        } else {
                            mvpView.onError(new VolleyError());
                        }
                    }
                });

    }

    public void markOne(final String phw_id, final MessageTheme messageTheme) {
        mvpView.showLoading();
        // Marks a single item under phw_id. On success it saves the mark locally with the theme's
        // message_id and then updates the theme's status.
        model.markedOne(phw_id)
                .subscribeOn(Schedulers.io())
                .doOnNext(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        if (aBoolean) {
                            model.saveLocalOneMarked(phw_id, messageTheme.message_id);
                        }
                    }
                })
                .doOnNext(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        if (aBoolean) {
                            messageTheme.updateStatus();
                        }
                    }
                })
                .map(new Func1<Boolean, Boolean>() {
                    @Override
                    public Boolean call(Boolean aBoolean) {
                        // The non-short-circuit & calls isAllCollect even when marking failed, and
                        // gives true only if both are true. For example, true & false gives false,
                        // so onMarkedOne(false). Unlike the other Boolean actions, false here
                        // reaches the view as a normal value and not as an error.
                        return aBoolean & model.isAllCollect(messageTheme.message_id);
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
                    public void onNext(Boolean aBoolean) {
                        mvpView.dismissLoading();
                        mvpView.onMarkedOne(aBoolean);
                    }
                });
    }

    //===========================分享作业=============

    public void share(final MessageTheme theme,final String content) {
        mvpView.showLoading();
        // Makes no local change; only the server's Boolean reaches the view, and false is turned
        // into a VolleyError.
        model.share2BJQ(theme,content)
                .subscribeOn(Schedulers.io())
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
                    public void onNext(Boolean aBoolean) {
                        mvpView.dismissLoading();
                        if (aBoolean) {
                            mvpView.onShare();
                        } else {
                            mvpView.onError(new VolleyError());
                        }
                    }
                });
    }

    /**
     * Synchronous delegation that runs on the caller's thread with no scheduler switch.
     */
    public String getHwSenderName(String sender_id) {
        return model.getHwSenderName(sender_id);
    }

    /**
     * Synchronous, like getHwSenderName, and distinct from the updateHWContentReadStatu call made
     * while loading pages.
     */
    public void updateHWRead(String thw_id) {
        model.updateHWRead(thw_id);
    }


    public void getTemplates() {
        // Does not call showLoading itself. The template list goes to the view unchanged on the
        // main thread.
        model.getTemplate()
                .subscribeOn(Schedulers.io())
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
                    public void onNext(List<TemplateContent> result) {
                        mvpView.dismissLoading();
                        mvpView.onGetTemplate(result);
                    }
                });
    }

}
