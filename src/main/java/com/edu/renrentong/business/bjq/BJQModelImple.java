/*
 * Implements BJQModel for one user and a switchable class. Network calls go through BJQApi, older
 * pages and topic statuses are written to BjqTopicDao through LocalProcessor callbacks, and
 * request times are kept by a BJQReqTimeManager. Each Observable runs its blocking request only on
 * subscription and reports a VolleyError through onError. The manager is built from the class id
 * and the self flag together, so it is rebuilt whenever either changes. With the one-argument
 * constructor it stays null until switchClassId or setIsself runs, so the request-time methods
 * must wait until then.
 */
package com.edu.renrentong.business.bjq;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.edu.renrentong.api.bjq.BJQApi;
import com.edu.renrentong.database.BjqTopicDao;
import com.edu.renrentong.entity.SSOClassInfo;
import com.edu.renrentong.entity.Topic;
import com.edu.renrentong.entity.TopicInfo;
import com.edu.renrentong.entity.TopicStatus;
import com.edu.renrentong.entity.User;
import com.edu.renrentong.util.BJQReqTimeManager;
import com.edu.renrentong.util.PreferencesUtils;
import com.edu.renrentong.util.ProcessUtil;
import com.google.gson.reflect.TypeToken;
import com.valrivel.common.exception.DBError;
import com.valrivel.common.exception.DataParseError;
import com.valrivel.common.http.listener.LocalProcessor;
import com.valrivel.common.utils.GsonUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;

/**
 * 班级圈 获取数据 数据加工 保存数据
 */
public class BJQModelImple implements BJQModel {
    private Context context;
    /**
     * Read once at construction; its user id prefixes the preference key for the cached class.
     */
    private User user;
    private BjqTopicDao bjqTopicDao;
    private String mclassId;
    /**
     * Bound to the class id and self flag when created, and replaced rather than updated when
     * either changes.
     */
    private BJQReqTimeManager reqTimeManager;
    private boolean misself;
    private int isblog;

    @Override
    public void switchClassId(String classId) {
        mclassId = classId;
        // Rebuilt so the manager is bound to the new class id together with the current self flag.
        reqTimeManager = new BJQReqTimeManager(context, mclassId,misself);
    }

    @Override
    public void setIsself(boolean isself) {
        misself = isself;
        reqTimeManager = new BJQReqTimeManager(context, mclassId,misself);
    }

    @Override
    public void setIsBlog(int isBlog) {
        // Unlike the other two setters, this one leaves reqTimeManager alone; the value only
        // travels with each BJQApi request.
        this.isblog = isBlog;
    }

    private static final int MAX_RECEIVE_COUNT = 30;
    /**
     * Page size for older topics; getNetOldData also derives the page index from it.
     */
    public static final int PER_PAGE = 8;

    public BJQModelImple(Context context) {
        this.context = context;
        user = ProcessUtil.getUser(context);
        bjqTopicDao = new BjqTopicDao();
    }

    public BJQModelImple(Context context, String classId) {
        this.context = context;
        user = ProcessUtil.getUser(context);
        bjqTopicDao = new BjqTopicDao();
        mclassId = classId;
        reqTimeManager = new BJQReqTimeManager(context, classId,misself);
    }

    @Override
    public String getClassId() {
        return mclassId;
    }

    @Override
    public Observable<TopicInfo> getCacheData(final TopicInfo memoryInfo) {
        return Observable.create(new Observable.OnSubscribe<TopicInfo>() {
            @Override
            public void call(Subscriber<? super TopicInfo> subscriber) {
                // Emits exactly one null item and completes. loadOldData therefore always goes to
                // the network, and loadCacheData passes null to showCacheData.
                TopicInfo localData = null;
                subscriber.onNext(localData);
                subscriber.onCompleted();
            }
        });
    }

    @Override
    public Observable<TopicInfo> getNetNewData(final TopicInfo memoryInfo, final String userId) {
        return Observable.create(new Observable.OnSubscribe<TopicInfo>() {
            @Override
            public void call(Subscriber<? super TopicInfo> subscriber) {
                try {
                    // The anonymous MLocalProcessor overrides save2Local with an empty body, so
                    // the newest page is not written to BjqTopicDao; older pages use the plain
                    // processor. The count 8 equals PER_PAGE.
                    TopicInfo response = BJQApi.loadNewTopics(context,misself,isblog, userId, 8,
                            new MLocalProcessor(mclassId) {
                                @Override
                                public void save2Local(Context ctx, TopicInfo response) throws DBError {
                                    //最新数据不保存到本地
                                }
                            });
                    subscriber.onNext(response);
                    subscriber.onCompleted();
                } catch (VolleyError volleyError) {
                    volleyError.printStackTrace();
                    subscriber.onError(volleyError);
                }
            }
        });
    }

    @Override
    public Observable<TopicInfo> getNetOldData(final TopicInfo memoryInfo, final String userId) {
        // Runs when the Observable is built, on the caller's thread, and not at subscription.
        reqTimeManager.getRequestTime(memoryInfo,false);
        return Observable.create(new Observable.OnSubscribe<TopicInfo>() {
            @Override
            public void call(Subscriber<? super TopicInfo> subscriber) {
                    try {
                        // Integer division turns the number of held topics into the next page
                        // index: 16 topics give 16 / 8 = 2, and 20 topics still give 2.
                        // memoryInfo.doingList must not be null here.
                        int nextIndex = memoryInfo.doingList.size() / PER_PAGE;
                        TopicInfo response = BJQApi.loadOldTopics(context,misself,isblog, userId, String.valueOf(nextIndex), PER_PAGE,
                                new MLocalProcessor(mclassId));
                        subscriber.onNext(response);
                        subscriber.onCompleted();
                    } catch (VolleyError e) {
                        e.printStackTrace();
                        subscriber.onError(e);
                    }
            }
        });
    }

    @Override
    public Observable<List<TopicStatus>> getUpdateStatus(final TopicInfo info) {
        return Observable.create(new Observable.OnSubscribe<List<TopicStatus>>() {
            @Override
            public void call(Subscriber<? super List<TopicStatus>> subscriber) {
                try {
                    // Sends the ids of the given topics and their largest update time;
                    // MLocalStatusProcessor writes the returned statuses to the database.
                    List<TopicStatus> topicStatus = BJQApi.loadNewestStatus(context, info.getIdList(), info.maxUpdateTime, new MLocalStatusProcessor());
                    subscriber.onNext(topicStatus);
                    subscriber.onCompleted();
                } catch (VolleyError e) {
                    e.printStackTrace();
                    subscriber.onError(e);
                }
            }
        });
    }

    @Override
    public void saveOldRequestTime(TopicInfo topicInfo) {
        reqTimeManager.saveOldRequestTime(topicInfo);
    }

    @Override
    public void checkLocalMax() {
        // Checks the stored topic count for the current class only.
        bjqTopicDao.checkMax(mclassId);
    }

    @Override
    public void saveNewestRequestTime(TopicInfo topicInfo) {
        reqTimeManager.saveNewestRequestTime(topicInfo);
    }

    @Override
    @NonNull
    public void filterTopicData(TopicInfo newData, TopicInfo curData) {
        // Filtering runs only when both lists exist and has_more is false; with has_more set, the
        // new list is kept whole. Example: new [A, B, C] against current [B] becomes [A, C],
        // matched with Topic.equals.
        if (newData.doingList != null && curData.doingList != null && !newData.has_more) {
            List<Topic> filterTopics = newData.doingList;
            List<Topic> realTopics = new ArrayList<>();
            //过滤当前已有的话题
            for (int i = 0; i < filterTopics.size(); i++) {
                if (!curData.doingList.contains(filterTopics.get(i))) {
                    realTopics.add(filterTopics.get(i));
                }
            }
            // The list is replaced on newData itself, so the caller sees the result in the object
            // it passed in.
            newData.doingList = realTopics;
        }
    }

    private class MLocalStatusProcessor  implements LocalProcessor<List<TopicStatus>>{
        @Override
        public void save2Local(Context ctx, List<TopicStatus> response) throws DBError {
            bjqTopicDao.addTopicStatus(response);
        }
    }

    private class MLocalProcessor implements LocalProcessor<TopicInfo> {
        /**
         * Captured when the processor is created at subscription time, so topics are saved under
         * that class even if switchClassId runs before the save.
         */
        private String classId;

        public MLocalProcessor(String classId) {
            this.classId = classId;
        }

        @Override
        public void save2Local(Context ctx, TopicInfo response) throws DBError {
            bjqTopicDao.addTopics(classId, response.doingList);
        }
    }

    public void saveCacheClass(SSOClassInfo classInfo) {
        if (classInfo != null) {
            Type type = new TypeToken<SSOClassInfo>() {
            }.getType();
            String json = GsonUtil.toJson(classInfo, type);
            // The key is the user id followed by a fixed suffix, so each user on the device keeps
            // a separate cached class.
            PreferencesUtils.putString(context, user.getUserId() + "bjq_class_info", json);
        }
    }

    public SSOClassInfo getCacheClass() {
        String cache = PreferencesUtils.getString(context, user.getUserId() + "bjq_class_info");
        // A missing or empty preference, or JSON that fails to parse, gives null; BJQDynamicBiz
        // then falls back to the auth info's first class.
        if (TextUtils.isEmpty(cache)) {
            return null;
        } else {
            TypeToken<SSOClassInfo> token = new TypeToken<SSOClassInfo>() {
            };
            try {
                return GsonUtil.fromJson(cache, token);
            } catch (DataParseError dataParseError) {
                dataParseError.printStackTrace();
                return null;
            }
        }

    }

}
