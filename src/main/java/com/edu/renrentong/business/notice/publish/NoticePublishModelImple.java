/*
 * Implements the notice model. publish wraps the NoticeApi callback in an Observable and passes
 * it, together with the theme's attachment list, to UploadModelImple.uploadAndSend. The other
 * methods delegate to a MessageThemeDBO held per instance, and drafts are read and deleted with
 * key 10.
 */
package com.edu.renrentong.business.notice.publish;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.edu.renrentong.api.notice.NoticeApi;
import com.edu.renrentong.business.UploadModelImple;
import com.edu.renrentong.database.MessageThemeDBO;
import com.edu.renrentong.entity.AttachDescription;
import com.edu.renrentong.entity.MessageTheme;

import java.util.List;

import rx.Observable;
import rx.Subscriber;

public class NoticePublishModelImple implements NoticePublishModel {

    private final MessageThemeDBO themeDBO = new MessageThemeDBO();

    @Override
    public Observable<MessageTheme> publish(final MessageTheme msgTheme) {
        List<AttachDescription> attach_list = msgTheme.getAttach_list();
        // Nothing is sent until subscription; each subscription calls NoticeApi.publish once,
        // passing the returned MessageTheme to onNext or the VolleyError to onError.
        Observable<MessageTheme> thenObservable = Observable.create(new Observable.OnSubscribe<MessageTheme>() {

            @Override
            public void call(final Subscriber<? super MessageTheme> subscriber) {
                NoticeApi.publish(msgTheme, new Response.Listener<MessageTheme>() {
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
        // A new UploadModelImple is created on every call, and the result of uploadAndSend is cast
        // back to Observable<MessageTheme>.
        return (Observable<MessageTheme>) new UploadModelImple().uploadAndSend(attach_list, thenObservable);
    }

    @Override
    public boolean save(MessageTheme messageTheme) {
        return themeDBO.save(messageTheme);
    }

    @Override
    public boolean saveDraft(MessageTheme messageTheme) {
        return themeDBO.saveDraft(messageTheme);
    }

    @Override
    public MessageTheme getDraft() {
        // Read and delete both pass 10, so they address the same stored draft; saveDraft here does
        // not set message_type itself.
        return themeDBO.getDraft(10);
    }

    @Override
    public void delDraft() {
        themeDBO.delDraft(10);
    }
}
