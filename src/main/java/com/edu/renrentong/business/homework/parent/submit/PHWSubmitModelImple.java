/*
 * Sends a homework reply theme through PHWApi and keeps local records in the MessageThemeDBO and
 * HWContentDBO tables. submit and modify each wrap their callback-based PHWApi request in an
 * Observable. They pass it, together with the theme's attachment list, to
 * UploadModelImple.uploadAndSend and return that result to the presenter. The request itself fires
 * only when something subscribes to the wrapped Observable. The draft methods address drafts by id
 * with a fixed first argument of 9.
 */
package com.edu.renrentong.business.homework.parent.submit;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.edu.renrentong.api.homework.PHWApi;
import com.edu.renrentong.business.UploadModelImple;
import com.edu.renrentong.database.HWContentDBO;
import com.edu.renrentong.database.MessageThemeDBO;
import com.edu.renrentong.entity.AttachDescription;
import com.edu.renrentong.entity.MessageTheme;

import java.util.List;

import rx.Observable;
import rx.Subscriber;

public class PHWSubmitModelImple implements PHWSubmitModel {
    private MessageThemeDBO themeDBO = new MessageThemeDBO();
    private final HWContentDBO hwContentDBO = new HWContentDBO();

    @Override
    public Observable<MessageTheme> submit(final MessageTheme msgTheme) {
        // The attachment list is read once, when submit is called, not when the returned stream is
        // subscribed.
        final List<AttachDescription> attach_list = msgTheme.getAttach_list();
        Observable<MessageTheme> thenObservable = Observable.create(new Observable.OnSubscribe<MessageTheme>() {
            @Override
            public void call(final Subscriber<? super MessageTheme> subscriber) {
                // The Volley listeners bridge the callback API into the subscriber: a response
                // becomes onNext and an error becomes onError.
                PHWApi.submit(msgTheme,
                    new Response.Listener<MessageTheme>() {
                        @Override
                        public void onResponse(MessageTheme messageTheme) {
                            subscriber.onNext(messageTheme);
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            subscriber.onError(volleyError);
                        }
                    }, null);
            }
        });
        // The result of uploadAndSend is cast back to Observable<MessageTheme> before being
        // returned.
        return (Observable<MessageTheme>)new UploadModelImple().uploadAndSend(attach_list, thenObservable);
    }

    @Override
    public Observable<MessageTheme> modify(final MessageTheme msgTheme) {
        final List<AttachDescription> attach_list = msgTheme.getAttach_list();
        Observable<MessageTheme> thenObservable = Observable.create(new Observable.OnSubscribe<MessageTheme>() {
            @Override
            public void call(final Subscriber<? super MessageTheme> subscriber) {
                // Same bridging as in submit, using PHWApi.modify, which takes no fourth argument.
                PHWApi.modify(msgTheme,
                    new Response.Listener<MessageTheme>() {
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

        return (Observable<MessageTheme>)new UploadModelImple().uploadAndSend(attach_list, thenObservable);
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
    public MessageTheme getDraft(String thw_id) {
        // getDraft and delDraft pass the same first argument 9, so delDraft removes the draft that
        // getDraft returns for that id.
        return themeDBO.getDraft(9, thw_id);
    }

    @Override
    public void delDraft(String thw_id) {
        themeDBO.delDraft(9, thw_id);
    }

    @Override
    public void updateHwSubmitStatu(String hw_id) {
        this.hwContentDBO.updateHwSubmitStatu(hw_id);
    }
}
