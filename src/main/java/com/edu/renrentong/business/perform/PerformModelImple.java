/*
 * Implements the perform model. positivePublish makes one blocking PerformApi call and emits its
 * success flag. negativePublish sends one blocking request per selected receiver and zips the
 * replies into a single true. Both requests run on the subscribing thread, which PerformPresenter
 * sets to the io scheduler. The template loaders return fixed lists of eight entries, and the
 * draft methods go through a MessageThemeDBO with message type 4.
 */
package com.edu.renrentong.business.perform;

import android.support.annotation.NonNull;

import com.android.volley.VolleyError;
import com.edu.renrentong.api.perform.PerformApi;
import com.edu.renrentong.database.MessageThemeDBO;
import com.edu.renrentong.entity.BJQCodeMsg;
import com.edu.renrentong.entity.Message;
import com.edu.renrentong.entity.MessageTheme;
import com.edu.renrentong.entity.SelectInfo;
import com.edu.renrentong.entity.TemplateContent;
import com.edu.renrentong.util.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import rx.Observable;
import rx.Subscriber;
import rx.functions.FuncN;

public class PerformModelImple implements PerformModel {

    private final MessageThemeDBO themeDBO = new MessageThemeDBO();

    @Override
    public Observable<Boolean> positivePublish(final MessageTheme message) {
        // Each subscription performs the request. A VolleyError is printed and passed to onError;
        // otherwise isSuccess is emitted through onNext and no onCompleted follows.
        return Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                try {
                    BJQCodeMsg bjqCodeMsg = PerformApi.positivePublish(message);
                    subscriber.onNext(bjqCodeMsg.isSuccess());
                } catch (VolleyError e) {
                    e.printStackTrace();
                    subscriber.onError(e);
                }
            }
        });
    }

    @Override
    public Observable<Boolean> negativePublish(final MessageTheme message) {
        Observable<Boolean> observable;
        SelectInfo select_info = message.getSelect_info();
        // A missing selection, a missing receiver set or an empty set is rejected before any
        // request, returning an Observable that fails at once with a VolleyError.
        if (select_info == null || select_info.all_receiver_set == null || select_info.all_receiver_set.size() == 0) {
            observable = Observable.error(new VolleyError("选择联系人为空"));
        } else {
            Set<String> all_receiver_set = select_info.all_receiver_set;
            List<Observable<Message>> observableList = new ArrayList<>();
            // Builds one deferred request per receiver id. Every request shares the same
            // MessageTheme, so each sets receiver_id just before calling PerformApi. For a set {a,
            // b}, two requests go out and message.receiver_id keeps whichever id the set iterates
            // last.
            for (final String receiverId : all_receiver_set) {
                Observable<Message> messageObservable = Observable.create(new Observable.OnSubscribe<Message>() {
                    @Override
                    public void call(Subscriber<? super Message> subscriber) {
                        try {
                            // Writing the id when the observable is built would leave every
                            // request with the last id, because all observables are built before
                            // any is subscribed.
                            message.receiver_id = receiverId;
                            Message ret = PerformApi.negativePublish(message);
                            subscriber.onNext(ret);
                        } catch (VolleyError e) {
                            e.printStackTrace();
                            subscriber.onError(e);
                        }
                    }
                });
                observableList.add(messageObservable);
            }
            // zip subscribes to the sources and combines once each has emitted one Message, and
            // any single failure becomes the error of the whole result. The combiner only logs
            // each message_id and returns true, so a value from this Observable means every
            // receiver's request returned.
            observable = Observable.zip(observableList, new FuncN<Boolean>() {
                @Override
                public Boolean call(Object... args) {
                    for (Object arg : args) {
                        if (arg instanceof Message) {
                            Message temp = (Message) arg;
                            LogUtil.d("发送成功,messageid=" + temp.message_id);
                        }
                    }
                    return true;
                }
            });
        }
        return observable;
    }

    @Override
    public Observable<List<TemplateContent>> loadPositiveTeplate() {
        // The list is built when this method is called, not on subscription, so a subscribeOn
        // applied by the caller does not move its construction off the calling thread.
        List<TemplateContent> contentList = getPositiveTemplateContents();
        return Observable.just(contentList);
    }

    @NonNull
    private List<TemplateContent> getNegativeTemplateContents() {
        // Returns a new list of eight fixed TemplateContent entries on each call, so a caller
        // changing one list does not affect later calls.
        List<TemplateContent> contentList = new ArrayList<>();
        TemplateContent content = new TemplateContent();
        content.content = "最近上课状态不佳,要认真听讲哦!";
        contentList.add(content);
        TemplateContent content1 = new TemplateContent();
        content1.content = "近期学习有进步,继续努力!";
        contentList.add(content1);
        TemplateContent content2 = new TemplateContent();
        content2.content = "写字再认真一点会更棒,加油!";
        contentList.add(content2);
        TemplateContent content3 = new TemplateContent();
        content3.content = "再自信一点,勇往直前!";
        contentList.add(content3);
        TemplateContent content4 = new TemplateContent();
        content4.content = "最近成绩不太理想,需要加油啦!";
        contentList.add(content4);
        TemplateContent content5 = new TemplateContent();
        content5.content = "戒骄戒躁,脚踏实地!";
        contentList.add(content5);
        TemplateContent content6 = new TemplateContent();
        content6.content = "付出就一定会有收获,再加把劲你会更棒!";
        contentList.add(content6);
        TemplateContent content7 = new TemplateContent();
        content7.content = "养成自律的好习惯,你就离成功更近一步!";
        contentList.add(content7);
        return contentList;
    }

    @NonNull
    private List<TemplateContent> getPositiveTemplateContents() {
        // Same shape as the negative list: a new list of eight fixed entries on each call.
        List<TemplateContent> contentList = new ArrayList<>();
        TemplateContent content = new TemplateContent();
        content.content = "上课认真听讲,注意力集中,很棒!";
        contentList.add(content);
        TemplateContent content1 = new TemplateContent();
        content1.content = "近期学习有进步,继续努力!";
        contentList.add(content1);
        TemplateContent content2 = new TemplateContent();
        content2.content = "字写得越来越漂亮啦,加油!";
        contentList.add(content2);
        TemplateContent content3 = new TemplateContent();
        content3.content = "课堂发言非常积极,老师给你点个赞!";
        contentList.add(content3);
        TemplateContent content4 = new TemplateContent();
        content4.content = "关心集体,热爱班级,我们班的小主人!";
        contentList.add(content4);
        TemplateContent content5 = new TemplateContent();
        content5.content = "家庭作业完成的非常好,继续努力!";
        contentList.add(content5);
        TemplateContent content6 = new TemplateContent();
        content6.content = "成绩名列前茅啦,老师为你喝彩!";
        contentList.add(content6);
        TemplateContent content7 = new TemplateContent();
        content7.content = "团结同学、乐于助人,大家学习的好榜样!";
        contentList.add(content7);
        return contentList;
    }

    @Override
    public Observable<List<TemplateContent>> loadNegativeTeplate() {
        // Built eagerly, like loadPositiveTeplate.
        List<TemplateContent> contentList = getNegativeTemplateContents();
        return Observable.just(contentList);
    }

    @Override
    public boolean saveDraft(MessageTheme messageTheme) {
        // Stamps type 4 on the caller's object before saving, so the draft matches the key that
        // getDraft and delDraft use; the passed-in theme is changed as a side effect.
        messageTheme.message_type = 4;
        return themeDBO.saveDraft(messageTheme);
    }

    @Override
    public MessageTheme getDraft() {
        return themeDBO.getDraft(4);
    }

    @Override
    public void delDraft() {
        themeDBO.delDraft(4);
    }
}
