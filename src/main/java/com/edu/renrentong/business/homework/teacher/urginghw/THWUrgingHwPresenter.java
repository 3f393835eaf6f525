/*
 * Sends a teacher's urging or reminder request through the model and pages through a notice's
 * unread members. Urging and reminding share one pair of listeners. Both show the loading
 * indicator before the request and end with dismissLoading followed by either onUrgingHwSuccess or
 * onError. The unread query uses its own listeners and neither shows nor dismisses the loading
 * indicator.
 */
package com.edu.renrentong.business.homework.teacher.urginghw;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.edu.renrentong.business.base.BasePresenter;
import com.edu.renrentong.entity.HWContent;
import com.edu.renrentong.entity.Message;
import com.edu.renrentong.entity.MessageTheme;
import com.edu.renrentong.entity.UnReadInfo;

/**
 * 一键催交作业、提醒阅读通知，以及分页读取通知的未读人员
 */
public class THWUrgingHwPresenter extends BasePresenter {
    private final THWUrgingHwModelImple model;
    private final ITHWUrgingHwView mvpView;

    public THWUrgingHwPresenter(THWUrgingHwModelImple model, ITHWUrgingHwView mvpView) {
        super(model, mvpView);
        this.model = model;
        this.mvpView = mvpView;
    }

    /**
     * Any reply counts as success; the returned Message is not inspected.
     */
    private final Response.Listener<Message> sendListener = new Response.Listener<Message>() {
        @Override
        public void onResponse(Message message) {
            mvpView.dismissLoading();
            mvpView.onUrgingHwSuccess();
        }
    };

    private final Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            mvpView.dismissLoading();
            mvpView.onError(error);
        }
    };

    /**
     * 给还没有提交该作业的家长发催交提醒
     */
    public void urgingHW(HWContent hwContent) {
        mvpView.showLoading();
        model.urgingHw(hwContent, sendListener, errorListener);
    }

    /**
     * 给还没有阅读该通知的人发提醒
     */
    public void remindNotice(MessageTheme notice) {
        mvpView.showLoading();
        model.remindNotice(notice, sendListener, errorListener);
    }

    /**
     * 读取通知从 start 开始的一页未读人员
     */
    public void loadUnReads(String message_id, int start, int pageSize) {
        // The reply is converted inside the Volley callback, so the friend-table lookups in
        // toCommonTypes run on whatever thread that callback uses.
        model.getUnreads(message_id, start, pageSize, new Response.Listener<UnReadInfo>() {
            @Override
            public void onResponse(UnReadInfo unReadInfo) {
                mvpView.onGetUnreads(model.toCommonTypes(unReadInfo));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mvpView.onError(error);
            }
        });
    }
}
