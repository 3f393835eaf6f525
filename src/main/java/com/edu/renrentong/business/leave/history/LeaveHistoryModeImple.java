/*
 * Implements the leave-history model over two local database helpers and the leave network API.
 * Reads and requests are wrapped as Observables that do their work only when subscribed, so the
 * presenter chooses the thread, and a VolleyError is passed to onError. Status results are applied
 * both to the database and to in-memory MessageTheme objects, where status 3 sets is_release to 1
 * and any other status is written to leave_status.
 */
package com.edu.renrentong.business.leave.history;

import com.android.volley.VolleyError;
import com.edu.renrentong.api.leave.LeaveApi;
import com.edu.renrentong.database.MessageThemeDBO;
import com.edu.renrentong.database.ThemeCommentDBO;
import com.edu.renrentong.entity.LeaveStatus;
import com.edu.renrentong.entity.MessageTheme;
import com.edu.renrentong.entity.ThemeComment;

import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func0;

/**
 * 请假通知
 */

public class LeaveHistoryModeImple implements LeaveHistroyModel {
    /**
     * Database helper for message themes, used for paging, leave-status saves and read marking.
     */
    private final MessageThemeDBO themeDBO = new MessageThemeDBO();
    private final ThemeCommentDBO themeCommentDBO = new ThemeCommentDBO();

    @Override
    public Observable<List<MessageTheme>> getPageData(final int offset) {
        // defer delays the database query until subscription, so it runs on whatever scheduler the
        // subscriber picks, and each new subscription queries again with the same offset.
        return Observable.defer(new Func0<Observable<List<MessageTheme>>>() {
            @Override
            public Observable<List<MessageTheme>> call() {
                // The offset is passed through as given, with 8 as the second argument, the same
                // value updateAllReadStatu passes.
                return Observable.just(themeDBO.getPageData(offset, 8));
            }
        });
    }

    @Override
    public Observable<List<LeaveStatus>> updateStatus(final String idStr) {
        // The request runs inside the subscribe call; on success one list is emitted and then
        // completion, while a VolleyError is logged and forwarded to onError instead.
        return Observable.create(new Observable.OnSubscribe<List<LeaveStatus>>() {
            @Override
            public void call(Subscriber<? super List<LeaveStatus>> subscriber) {
                try {
                    subscriber.onNext(LeaveApi.getLeaveStatu(idStr));
                    subscriber.onCompleted();
                } catch (VolleyError error) {
                    error.printStackTrace();
                    subscriber.onError(error);
                }
            }
        });
    }

    @Override
    public boolean saveStatus(List<LeaveStatus> statuList) {
        return themeDBO.saveLeaveStatus(statuList);
    }

    @Override
    public boolean updateMemoryStatus(List<MessageTheme> items, List<LeaveStatus> statuList) {
        boolean update = false;
        // A null status list leaves items unchanged; otherwise each status is checked against
        // items up to the first theme with the same id, so with duplicate ids only the first theme
        // is updated.
        if (statuList != null) {
            int statusSize = statuList.size();
            int contentSize = items.size();
            for (int i = 0; i < statusSize; i++) {
                LeaveStatus temp = statuList.get(i);
                for (int j = 0; j < contentSize; j++) {
                    MessageTheme hwContent = items.get(j);
                    if (hwContent.id.equals(temp.message_id)) {
                        // Status 3 only sets is_release to 1 and keeps the old leave_status;
                        // status 2 for id "a", for example, sets that theme's leave_status to 2.
                        if (3 == temp.status) {
                            hwContent.is_release = 1;
                        } else {
                            hwContent.leave_status = temp.status;
                        }
                        break;
                    }
                }
            }
        }
        return update;
    }

    @Override
    public Observable<Boolean> postLeaveStatus(final String message_id, final int leave_status) {
        return Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                try {
                    // The server's boolean is emitted as is; the presenter saves locally only when
                    // it is true.
                    boolean ret = LeaveApi.postLeaveStatu(message_id, leave_status);
                    subscriber.onNext(ret);
                    subscriber.onCompleted();
                } catch (VolleyError error) {
                    error.printStackTrace();
                    subscriber.onError(error);
                }
            }
        });
    }

    @Override
    public boolean saveLeaveStatus(String message_id, int leave_status) {
        return themeDBO.saveLeaveStatus(message_id, leave_status);
    }

    @Override
    public void updateMemoryLeaveStatus(MessageTheme theme, int leave_status) {
        // Same rule as updateMemoryStatus, applied to one theme: release (3) marks is_release
        // instead of overwriting leave_status.
        if (leave_status == 3) {
            theme.is_release = 1;
        } else {
            theme.leave_status = leave_status;
        }
    }

    @Override
    public Observable<ThemeComment> sendComment(final ThemeComment newComment) {
        return Observable.create(new Observable.OnSubscribe<ThemeComment>() {
            @Override
            public void call(Subscriber<? super ThemeComment> subscriber) {
                try {
                    ThemeComment comment = LeaveApi.comment(newComment);
                    subscriber.onNext(comment);
                    subscriber.onCompleted();
                } catch (VolleyError error) {
                    error.printStackTrace();
                    subscriber.onError(error);
                }
            }
        });
    }

    @Override
    public void saveComment(ThemeComment comment) {
        themeCommentDBO.saveComment(comment);
    }

    @Override
    public Observable delNetComment(String comment_id) {
        return null;
    }

    @Override
    public void delLocalComment(String comment_id) {
        themeCommentDBO.delLocalComment(comment_id);
    }

    @Override
    public void updateAllReadStatu() {
        // Marks themes read through the theme database, passing the same 8 used for paging.
        themeDBO.updateAllReadStatu(8);
    }
}
