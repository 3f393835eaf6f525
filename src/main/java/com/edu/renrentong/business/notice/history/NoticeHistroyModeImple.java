/*
 * Supplies the notice screen's data as RxJava Observables built around local database classes and
 * blocking NoticeApi calls. Each Observable does its work synchronously on the thread it is
 * subscribed on, so the caller picks the scheduler. updateStatus fetches read counts,
 * updateMemoryStatus applies them to the in-memory list, and saveStatus then writes them. Comments
 * and read confirmations likewise pair a server call with a local save or delete.
 */
package com.edu.renrentong.business.notice.history;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.edu.renrentong.api.notice.NoticeApi;
import com.edu.renrentong.business.base.Model;
import com.edu.renrentong.database.MessageThemeDBO;
import com.edu.renrentong.database.ThemeCommentDBO;
import com.edu.renrentong.entity.BaseEntity;
import com.edu.renrentong.entity.CodeMessage;
import com.edu.renrentong.entity.HWContentStatus;
import com.edu.renrentong.entity.MessageTheme;
import com.edu.renrentong.entity.ThemeComment;

import java.util.List;

import rx.Observable;
import rx.Subscriber;

/**
 * 通知：本地保存的通知（类型 10）分页读取；阅读统计、确认阅读、评论和删除评论走 api/notice/NoticeApi
 */
public class NoticeHistroyModeImple implements Model {
    /**
     * MessageToOtherBusinessDBO routes this same type, along with type 8, into the message theme
     * table.
     */
    private static final int NOTICE_TYPE = 10;
    private final MessageThemeDBO themeDBO = new MessageThemeDBO();
    private final ThemeCommentDBO themeCommentDBO = new ThemeCommentDBO();

    public Observable<List<MessageTheme>> getPageData(final int offset) {
        return Observable.create(new Observable.OnSubscribe<List<MessageTheme>>() {
            @Override
            public void call(Subscriber<? super List<MessageTheme>> subscriber) {
                // The whole page is emitted as a single list followed by completion, so
                // subscribers see exactly one onNext.
                subscriber.onNext(themeDBO.getPageData(offset, NOTICE_TYPE));
                subscriber.onCompleted();
            }
        });
    }

    /**
     * 查询这些通知的已读人数（message_ids 以逗号分隔）
     */
    public Observable<HWContentStatus> updateStatus(final String idStr) {
        return Observable.create(new Observable.OnSubscribe<HWContentStatus>() {
            @Override
            public void call(Subscriber<? super HWContentStatus> subscriber) {
                try {
                    // NoticeApi.updateStatus is called directly on the subscribing thread; a
                    // VolleyError it throws becomes onError instead of an emission.
                    subscriber.onNext(NoticeApi.updateStatus(idStr));
                    subscriber.onCompleted();
                } catch (VolleyError error) {
                    error.printStackTrace();
                    subscriber.onError(error);
                }
            }
        });
    }

    /**
     * 把已读人数写到内存中的通知上；全部已读时标记 is_all_post_read
     */
    public void updateMemoryStatus(List<MessageTheme> items, HWContentStatus status) {
        if (status == null || !status.hasContent()) {
            return;
        }
        // For each returned entry, only the first theme with the same id is updated. Entries that
        // match no theme are ignored, and a theme with a null id never matches.
        for (HWContentStatus.HwMsgsEntity temp : status.hw_msgs) {
            for (MessageTheme theme : items) {
                if (theme.id != null && theme.id.equals(temp.message_id)) {
                    theme.no_read_num = temp.read_num;
                    int total = theme.getTotal_num();
                    // Example: a total of 30 with read_num 30 sets the flag. A read_num of 29
                    // leaves the flag as it was, and a total of 0 never sets it. This method only
                    // ever sets the flag, never clears it.
                    if (total > 0 && total == temp.read_num) {
                        theme.is_all_post_read = 1;
                    }
                    break;
                }
            }
        }
    }

    public boolean saveStatus(HWContentStatus status) {
        // Returning false when there is nothing to save keeps the presenter from calling
        // onRefreshStatus.
        if (status == null || !status.hasContent()) {
            return false;
        }
        themeDBO.updatePostRead(status.hw_msgs);
        return true;
    }

    /**
     * 向服务器确认已阅读该通知
     */
    public Observable<Boolean> postRead(final MessageTheme notice) {
        return Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(final Subscriber<? super Boolean> subscriber) {
                // This uses the listener form of the API rather than a direct call, so emission
                // happens on the thread the listener is called on, not on the subscribing thread.
                NoticeApi.postStatic(notice, new Response.Listener<CodeMessage>() {
                    @Override
                    public void onResponse(CodeMessage codeMessage) {
                        // A null reply, or one whose isSuccess is false, emits false rather than
                        // an error.
                        subscriber.onNext(codeMessage != null && codeMessage.isSuccess());
                        subscriber.onCompleted();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        subscriber.onError(error);
                    }
                }, null);
            }
        });
    }

    public boolean saveLocalPostRead(MessageTheme notice) {
        return themeDBO.saveLocalPostRead(notice);
    }

    public Observable<ThemeComment> sendComment(final ThemeComment comment) {
        return Observable.create(new Observable.OnSubscribe<ThemeComment>() {
            @Override
            public void call(Subscriber<? super ThemeComment> subscriber) {
                try {
                    // Emits the comment as the server returned it; the presenter stores and shows
                    // that object.
                    subscriber.onNext(NoticeApi.comment(comment));
                    subscriber.onCompleted();
                } catch (VolleyError error) {
                    error.printStackTrace();
                    subscriber.onError(error);
                }
            }
        });
    }

    public boolean saveComment(ThemeComment comment) {
        return themeCommentDBO.saveComment(comment);
    }

    public Observable<Boolean> delNetComment(final String comment_id) {
        return Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                try {
                    BaseEntity entity = NoticeApi.delComment(comment_id);
                    // A null or unsuccessful entity is reported as false, so the presenter leaves
                    // local data untouched.
                    subscriber.onNext(entity != null && entity.isSuccess());
                    subscriber.onCompleted();
                } catch (VolleyError error) {
                    error.printStackTrace();
                    subscriber.onError(error);
                }
            }
        });
    }

    public boolean delLocalComment(String comment_id) {
        return themeCommentDBO.delLocalComment(comment_id);
    }
}
