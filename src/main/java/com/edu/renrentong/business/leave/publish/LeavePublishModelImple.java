/*
 * Implements the leave-publish model by running the attachment upload before the server submit,
 * and by keeping local copies through MessageThemeDBO. The submit observable calls
 * LeaveApi.publish only when it is subscribed, so the upload helper decides when the request
 * fires. Saved records and drafts share type code 8, so getDraft and delDraft find the records
 * that save marks.
 */
package com.edu.renrentong.business.leave.publish;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.edu.renrentong.api.leave.LeaveApi;
import com.edu.renrentong.business.UploadModelImple;
import com.edu.renrentong.database.GroupDao;
import com.edu.renrentong.database.MessageThemeDBO;
import com.edu.renrentong.entity.AttachDescription;
import com.edu.renrentong.entity.Friend;
import com.edu.renrentong.entity.MessageTheme;

import java.util.List;

import rx.Observable;
import rx.Subscriber;

public class LeavePublishModelImple implements LeavePublishModel {


    /**
     * A single DBO instance is shared by save and by all of the draft operations.
     */
    private MessageThemeDBO themeDBO;

    public LeavePublishModelImple() {
        themeDBO = new MessageThemeDBO();
    }


    @Override
    public Observable<MessageTheme> submit(final MessageTheme msgTheme) {
        List<AttachDescription> attach_list = msgTheme.getAttach_list();
        //服务端请假提交
        Observable<MessageTheme> thenObservable = Observable.create(new Observable.OnSubscribe<MessageTheme>() {
            @Override
            public void call(final Subscriber<? super MessageTheme> subscriber) {
                // Bridges the Volley callbacks into the subscriber: the response is passed on
                // through onNext, and a Volley error is passed on through onError.
                LeaveApi.publish(msgTheme, new Response.Listener<MessageTheme>() {
                    @Override
                    public void onResponse(MessageTheme messageTheme) {
                        subscriber.onNext(messageTheme);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        subscriber.onError(volleyError);
                    }
                });
            }
        });
        //先上传附件再提交
        Observable<MessageTheme> publishMainByPhothOB = new UploadModelImple().uploadAndSend(attach_list, thenObservable);
        return publishMainByPhothOB;
    }

    @Override
    public Friend getHeaderTeacher() {
        return new GroupDao().getHeaderTeacher();
    }

    @Override
    public boolean save(MessageTheme messageTheme) {
        // Overwrites any message_type the caller set, so the stored record is always of type 8.
        messageTheme.message_type = 8;
        return themeDBO.save(messageTheme);
    }

    //保存到草稿中
    @Override
    public boolean saveDraft(MessageTheme messageTheme) {
        return themeDBO.saveDraft(messageTheme);
    }

    //获取草稿
    @Override
    public MessageTheme getDraft() {
        return themeDBO.getDraft(8);
    }

    @Override
    public void delDraft() {
        themeDBO.delDraft(8);
    }


}
