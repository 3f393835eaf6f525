/*
 * Finds the newest topic for the user's current class and hands it to an IBJQDynamic callback.
 * loadNewDynamic builds one RxJava chain on the io scheduler. It gets SSO auth info from the cache
 * or a blocking login, picks a class, reads the newest stored time for that class from
 * BjqTopicDao, and asks the server for anything newer. When that request fails it falls back to
 * the newest stored topic. The result arrives on the Android main thread; a login failure ends the
 * chain and is only logged.
 */
package com.edu.renrentong.business.bjq;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.android.volley.VolleyError;
import com.edu.renrentong.RRTApplication;
import com.edu.renrentong.api.BaseApi;
import com.edu.renrentong.api.bjq.BJQApi;
import com.edu.renrentong.business.web.WebBiz;
import com.edu.renrentong.database.BjqTopicDao;
import com.edu.renrentong.entity.SSOAuthInfo;
import com.edu.renrentong.entity.SSOClassInfo;
import com.edu.renrentong.entity.Topic;
import com.edu.renrentong.util.CacheManager;
import com.edu.renrentong.util.LogUtil;

import java.util.List;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 从数据库获取数据  没有则进行加载  有则显示最新的一条动态
 * 获取sso权限->获取班级id->根据班级id找到数据库里对应的班级id下的最新的动态->比对时间戳进行更新->如果没有记录则在设置为空
 */
public class BJQDynamicBiz {
    private IBJQDynamic dynamicImpel;
    private BjqTopicDao bjqTopicDao = new BjqTopicDao();
    /**
     * Application context rather than the caller's. bjqModel and webBiz are built from it in field
     * initialisers, which run in declaration order, so this field must stay above them or they
     * would receive null.
     */
    private final Context context = RRTApplication.getContext();

    private BJQModelImple  bjqModel = new BJQModelImple(context);
    private final WebBiz webBiz = new WebBiz(context);

    /**
     * 标记view
     */
    public static final String VIEW_TAG_NUM = "tag_bjq_dynamic_num";
    public static final String VIEW_TAG_CONTENT = "tag_bjq_dynamic_content";


    public BJQDynamicBiz(IBJQDynamic dynamicImpel) {
        this.dynamicImpel = dynamicImpel;
    }

    /**
     * 获取最新的动态
     */
    public Subscription loadNewDynamic() {
        // Subscribing happens here, so the work starts at once; the returned Subscription lets the
        // caller cancel the chain.
        return Observable.just("")
                .subscribeOn(Schedulers.io())
                .flatMap(new Func1<String, Observable<SSOAuthInfo>>() {
                    @Override
                    public Observable<SSOAuthInfo> call(String s) {
                        try {
                            SSOAuthInfo authorInfo = webBiz.getCacheAuthorInfo();
                            // A missing cache costs a blocking SSO login on the io thread, and the
                            // result is cached so later calls skip it. A VolleyError from the
                            // login ends the chain through onError.
                            if (authorInfo == null) {//没有缓存去请求网络
                                authorInfo = BaseApi.syncLoginSSO();
                                CacheManager.setAuthorInfo(authorInfo);
                            }
                            return Observable.just(authorInfo);
                        } catch (VolleyError volleyError) {
                            volleyError.printStackTrace();
                            return Observable.error(volleyError);
                        }
                    }
                })
                .map(new Func1<SSOAuthInfo, SSOClassInfo>() {
                    @Override
                    public SSOClassInfo call(SSOAuthInfo authInfo) {
                        try {
                            return getSsoClassInfo(context, authInfo, webBiz);
                        } catch (VolleyError volleyError) {
                            volleyError.printStackTrace();
                            Observable.error(volleyError.getCause());
                        }
                        return null;
                    }
                })
                .flatMap(new Func1<SSOClassInfo, Observable<String[]>>() {
                    @Override
                    public Observable<String[]> call(SSOClassInfo classInfo) {
                        return Observable.just(getRequestParams(classInfo));
                    }
                })
                .flatMap(new Func1<String[], Observable<Topic>>() {
                    @Override
                    public Observable<Topic> call(String[] params) {
                        // processNet does not emit an error for a failed request; it emits a
                        // placeholder Topic with empty set, which checkResult then replaces with
                        // local data.
                        return processNet(params);
                    }
                })
                .map(new Func1<Topic, Topic>() {
                    @Override
                    public Topic call(Topic topic) {
                        return checkResult(topic);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Topic>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Only the exception's class name is logged; showDynamic is not called on
                        // failure.
                        LogUtil.e("加载班级圈动态失败:reason="+e.getClass().getName());
                    }

                    @Override
                    public void onNext(Topic topic) {
                        dynamicImpel.showDynamic(topic);
                    }
                });
    }

    @NonNull
    private Topic checkResult(Topic topic) {
        if (topic == null) {
            return null;
        }
        // A placeholder from a failed request is swapped for the newest topic stored under the
        // same class id. For example, if the request for class 12 fails, the last saved topic of
        // class 12 is returned.
        if (topic.empty) {//网络没获取到判断本地是否有数据
            topic.isnet = false;
            topic = new BjqTopicDao().queryNewestDynamic(topic.classid);
        }else{
            topic.isnet = true;
        }
        return topic;
    }

    @Nullable
    private Observable<Topic> processNet(String[] params) {
        Observable<Topic> topicObservable;
        try {
            // params holds the class id and then the newest stored time, as built by
            // getRequestParams. The returned topic is stamped with the requested class id.
            Topic newestTopic = BJQApi.loadNewestDynamic(RRTApplication.getContext(), params[0], params[1]);
            newestTopic.classid = params[0];
            topicObservable = Observable.just(newestTopic);
        } catch (VolleyError volleyError) {
            Topic newestTopic = new Topic();
            newestTopic.classid = params[0];
            newestTopic.empty = true;
            topicObservable = Observable.just(newestTopic);
        }
        return topicObservable;
    }


    @NonNull
    private String[] getRequestParams(SSOClassInfo classInfo) {
        String classId = classInfo.classId;
        // The time of the newest topic already stored for this class is sent as the second request
        // parameter.
        String newestTime = bjqTopicDao.queryNewestTime(classId);
        return new String[]{classId, newestTime};
    }

    @Nullable
    private SSOClassInfo getSsoClassInfo(Context context, SSOAuthInfo authInfo, WebBiz webBiz) throws VolleyError {
        // A class saved in preferences by BJQModelImple takes priority. Otherwise the first entry
        // of the auth info's schoolClasses is used, and that fallback is not written back. Null is
        // returned when neither exists.
        SSOClassInfo cacheClass = bjqModel.getCacheClass();
        if (cacheClass == null) {
            if (authInfo != null) {
                List<SSOClassInfo> schoolClasses = authInfo.schoolClasses;
                if (schoolClasses != null && schoolClasses.size() > 0) {
                    cacheClass = schoolClasses.get(0);
                }
            }
        }
        return cacheClass;
    }
}
