/*
 * Implements the homework circle model by pairing network calls through CircleApi with local reads
 * and writes through several DBO classes and TemplateDao. Most network methods wrap one blocking
 * CircleApi call in an Observable created with Observable.create. That Observable emits the result
 * once and completes, or passes a VolleyError to onError. Only the comment request sets its own
 * scheduler (io); the others run on whichever thread subscribes unless the caller adds
 * subscribeOn. Local methods delegate directly to the DBO fields. Templates combine a local cache
 * with a network fetch that refreshes it.
 */
package com.edu.renrentong.business.homework.circle;

import android.support.annotation.NonNull;

import com.android.volley.VolleyError;
import com.edu.renrentong.RRTApplication;
import com.edu.renrentong.api.homework.CircleApi;
import com.edu.renrentong.business.UploadModelImple;
import com.edu.renrentong.database.FriendDao;
import com.edu.renrentong.database.HWContentDBO;
import com.edu.renrentong.database.MessageThemeDBO;
import com.edu.renrentong.database.TemplateDao;
import com.edu.renrentong.database.ThemeCommentDBO;
import com.edu.renrentong.database.ThemeLikeDBO;
import com.edu.renrentong.entity.AttachDescription;
import com.edu.renrentong.entity.BJQCodeMsg;
import com.edu.renrentong.entity.BaseEntity;
import com.edu.renrentong.entity.CircleListWapper;
import com.edu.renrentong.entity.MessageTheme;
import com.edu.renrentong.entity.TemplateContent;
import com.edu.renrentong.entity.ThemeComment;
import com.edu.renrentong.entity.ThemeLike;
import com.edu.renrentong.entity.User;
import com.edu.renrentong.util.ProcessUtil;
import com.edu.renrentong.util.LogUtil;

import java.sql.SQLException;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class HWCircleModelImple implements HWCircleModel {
    /**
     * Template type sent to the server; the local cache queries use the literal "100", so the two
     * must change together.
     */
    private static final int TPL_TYPE = 100;
    /**
     * Database helpers are created with the model and shared by all of its calls.
     */
    private final MessageThemeDBO themeDBO = new MessageThemeDBO();
    private final FriendDao friendDao = new FriendDao();
    private final ThemeLikeDBO themeLikeDBO = new ThemeLikeDBO();
    private final ThemeCommentDBO themeCommentDBO = new ThemeCommentDBO();
    private final HWContentDBO hwContentDBO = new HWContentDBO();

    @Override
    public Observable<List<MessageTheme>> getPageData(final String hw_id, final int offset) {
        // The query runs at subscription, on the subscriber's thread.
        return Observable.defer(new Func0<Observable<List<MessageTheme>>>() {
            @Override
            public Observable<List<MessageTheme>> call() {
                // Each subscription runs a new query and emits the whole page as one list.
                return Observable.just(themeDBO.getCirclePageData(hw_id, offset));
            }
        });
    }

    @Override
    public Observable<ThemeComment> sendComment(final ThemeComment comment) {
        // The attachment list and the request observable are passed together to uploadAndSend,
        // whose result is cast back to the comment type; the request is only built here and runs
        // when subscribed.
        List<AttachDescription> attach_list = comment.getAttach_list();
        Observable<ThemeComment> themeCommentObservable = getThemeCommentObservable(comment);
        return (Observable<ThemeComment>) new UploadModelImple().uploadAndSend(attach_list, themeCommentObservable);
    }

    @NonNull
    private Observable<ThemeComment> getThemeCommentObservable(final ThemeComment comment) {
        return Observable.create(new Observable.OnSubscribe<ThemeComment>() {
            @Override
            public void call(Subscriber<? super ThemeComment> subscriber) {
                try {
                    // Emits the comment returned by the server, not the one passed in.
                    ThemeComment themeComment = CircleApi.comment(comment);
                    subscriber.onNext(themeComment);
                    subscriber.onCompleted();
                } catch (VolleyError e) {
                    e.printStackTrace();
                    subscriber.onError(e);
                }
            }
        }).subscribeOn(Schedulers.io());
    }

    @Override
    public boolean saveComment(ThemeComment theme) {
        return themeCommentDBO.saveComment(theme);
    }

    @Override
    public Observable<Boolean> delNetComment(final String comment_id) {
        return Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                try {
                    BaseEntity baseEntity = CircleApi.deleteComment(comment_id);
                    // Emits the success flag and completes. The like, apprased, marked and
                    // share calls below do the same.
                    subscriber.onNext(baseEntity.isSuccess());
                    subscriber.onCompleted();
                } catch (VolleyError e) {
                    e.printStackTrace();
                    subscriber.onError(e);
                }
            }
        });
    }

    @Override
    public boolean delLocalComment(String comment_id) {
        return themeCommentDBO.delLocalComment(comment_id);
    }

    @Override
    public Observable<ThemeLike> like(final ThemeLike themeLike) {
        return Observable.create(new Observable.OnSubscribe<ThemeLike>() {
            @Override
            public void call(Subscriber<? super ThemeLike> subscriber) {
                try {
                    // Emits the like object returned by the server, which saveLocalLike can then
                    // store.
                    ThemeLike entity = CircleApi.like(themeLike);
                    subscriber.onNext(entity);
                    subscriber.onCompleted();
                } catch (VolleyError e) {
                    e.printStackTrace();
                    subscriber.onError(e);
                }
            }
        });
    }

    @Override
    public boolean saveLocalLike(ThemeLike themeLike) {
        return themeLikeDBO.save(themeLike);
    }

    @Override
    public Observable<Boolean> cancleLike(final String like_id) {
        return Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                try {
                    BaseEntity entity = CircleApi.deleteLike(like_id);
                    subscriber.onNext(entity.isSuccess());
                    subscriber.onCompleted();
                } catch (VolleyError e) {
                    e.printStackTrace();
                    subscriber.onError(e);
                }
            }
        });
    }

    @Override
    public boolean delLocalLike(String like_id) {
        return themeLikeDBO.deleteByLikeId(like_id);
    }

    @Override
    public Observable<Boolean> apprasied(final String theme_id) {
        return Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                try {
                    BaseEntity entity = CircleApi.apprased(theme_id);
                    subscriber.onNext(entity.isSuccess());
                    subscriber.onCompleted();
                } catch (VolleyError e) {
                    e.printStackTrace();
                    subscriber.onError(e);
                }
            }
        });
    }

    @Override
    public boolean saveLocalApprasied(String theme_id) {
        return themeDBO.saveLocalApprasied(theme_id);
    }

    @Override
    public Observable<Boolean> cancleApprasied(final String theme_id) {
        return Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                try {
                    BaseEntity entity = CircleApi.cancleApprased(theme_id);
                    subscriber.onNext(entity.isSuccess());
                    subscriber.onCompleted();
                } catch (VolleyError e) {
                    e.printStackTrace();
                    subscriber.onError(e);
                }
            }
        });
    }

    @Override
    public boolean delLocalApprasied(String theme_id) {
        return themeDBO.delLocalApprasied(theme_id);
    }

    @Override
    public Observable<Boolean> markedBatch(final String thw_id) {
        return Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                try {
                    BaseEntity entity = CircleApi.markedBatch(thw_id);
                    subscriber.onNext(entity.isSuccess());
                    subscriber.onCompleted();
                } catch (VolleyError e) {
                    e.printStackTrace();
                    subscriber.onError(e);
                }
            }
        });
    }

    @Override
    public Observable<Boolean> markedOne(final String phw_id) {
        return Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                try {
                    BaseEntity entity = CircleApi.markedOne(phw_id);
                    subscriber.onNext(entity.isSuccess());
                    subscriber.onCompleted();
                } catch (VolleyError e) {
                    e.printStackTrace();
                    subscriber.onError(e);
                }
            }
        });
    }

    @Override
    public boolean saveLocalBatchMarked(String thw_id) {
        return themeDBO.saveLocalMarkedAll(thw_id);
    }

    @Override
    public boolean saveLocalOneMarked(String phw_id, String thw_id) {
        return themeDBO.saveLocalMarkedOne(phw_id,thw_id);
    }

    @Override
    public Observable<Boolean> share2BJQ(final MessageTheme theme, final String groupName) {
        return Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                try {
                    BJQCodeMsg codeMsg = CircleApi.share2BJQ(theme, groupName);
                    subscriber.onNext(codeMsg.isSuccess());
                    subscriber.onCompleted();
                } catch (VolleyError e) {
                    e.printStackTrace();
                    subscriber.onError(e);
                }
            }
        });
    }

    @Override
    public String getHwSenderName(String sender_id) {
        // Resolves the sender id to a name through FriendDao.
        return friendDao.findFriendNameById(RRTApplication.getContext(), sender_id);
    }

    @Override
    public void updateMemoryStatu(CircleListWapper<MessageTheme> data) {
        // A null wrapper is ignored; otherwise the wrapper refreshes itself.
        if(data!=null){
            data.update();
        }
    }


    @Override
    public Observable<List<TemplateContent>> getTemplate() {
        Observable<List<TemplateContent>> observable;
        User user = ProcessUtil.getUser(RRTApplication.getContext());
        // Non-teachers get an empty observable that completes without emitting, so no template
        // request is made.
        if (!user.isTeacher()) {
            observable = Observable.empty();
        } else {
            final Observable<List<TemplateContent>> local_data = getLocalTemplate();
            final Observable<List<TemplateContent>> net_data = getNetTemplaeObservable();
            // concat subscribes to the network source only if the local list fails the test below,
            // so a valid cache avoids the download. If neither list passes, first() ends with a
            // NoSuchElementException error.
            observable = Observable.concat(local_data, net_data)
                    .first(new Func1<List<TemplateContent>, Boolean>() {
                        @Override
                        public Boolean call(List<TemplateContent> templateContents) {
                            // A list passes only if it is non-empty and isNewestTemplate() returns
                            // true; if that check throws a VolleyError, a non-empty list passes
                            // anyway. Example: a cached list of 3 with the check true is emitted
                            // and no download happens. An empty cache falls through to the network
                            // list, which is tested the same way.
                            boolean local_exit = false;
                            if (templateContents != null && templateContents.size() > 0) {
                                local_exit = true;
                            }
                            try {
                                // This check is a network call made on whichever thread evaluates
                                // the predicate.
                                return local_exit && CircleApi.isNewestTemplate();
                            } catch (VolleyError e) {
                                e.printStackTrace();
                                return local_exit;
                            }
                        }
                    });
        }
        return observable;
    }

    @Override
    public void updateHWRead(String hw_id) {
        // Sets the read status of the homework content to 1.
        hwContentDBO.updateReadStatu(hw_id, 1);
    }

    @Override
    public void updateHWContentReadStatu(String hw_id) {
        themeDBO.updateHWContentReadStatu(hw_id);
    }

    @Override
    public boolean isAllCollect(String hw_id) {
        return hwContentDBO.isAllCollect(hw_id);
    }

    @NonNull
    private Observable<List<TemplateContent>> getNetTemplaeObservable() {
        return Observable.create(new Observable.OnSubscribe<List<TemplateContent>>() {
            @Override
            public void call(Subscriber<? super List<TemplateContent>> subscriber) {
                try {
                    LogUtil.d("检查网络模板数据");
                    // A failed fetch throws before the delete below, so the cached templates
                    // survive a network error.
                    List<TemplateContent> data = CircleApi.getTemplateContent(TPL_TYPE);
                    CircleApi.isNewestTemplate();
                    TemplateDao dao = new TemplateDao(RRTApplication.getContext());
                    // The old cached templates of this group are removed before the new list is
                    // inserted, so the cache holds only the latest fetch.
                    dao.deleteGroupTemplates("100");
                    dao.insertContents(data);
                    // Emits the fresh list only after it has been stored.
                    subscriber.onNext(data);
                    subscriber.onCompleted();
                } catch (VolleyError e) {
                    e.printStackTrace();
                    subscriber.onError(e);
                }
            }
        });
    }

    @NonNull
    private Observable<List<TemplateContent>> getLocalTemplate() {
        return Observable.create(new Observable.OnSubscribe<List<TemplateContent>>() {
            @Override
            public void call(Subscriber<? super List<TemplateContent>> subscriber) {
                try {
                    TemplateDao templateDao = new TemplateDao(RRTApplication.getContext());
                    // Reads the cached templates for group "100"; an empty list is still emitted
                    // and then rejected by the getTemplate test.
                    List<TemplateContent> data = templateDao.getTemplateContents("100");
                    LogUtil.d("检查缓存模板数据");
                    subscriber.onNext(data);
                    subscriber.onCompleted();
                } catch (SQLException e) {
                    e.printStackTrace();
                    subscriber.onError(e);
                }
            }
        });
    }
}
