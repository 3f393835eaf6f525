/*
 * Defines the data operations the leave-history presenter calls: network requests returned as
 * Observables, and synchronous database and in-memory updates it chains after them.
 */
package com.edu.renrentong.business.leave.history;

import com.edu.renrentong.business.base.Model;
import com.edu.renrentong.entity.LeaveStatus;
import com.edu.renrentong.entity.MessageTheme;
import com.edu.renrentong.entity.ThemeComment;

import java.util.List;

import rx.Observable;

public interface LeaveHistroyModel extends Model {

    //获取请假通知
    Observable<List<MessageTheme>> getPageData(int offset);

    //请求请假状态，保证请假状态与服务器一致
    Observable<List<LeaveStatus>> updateStatus(String idStr);

    //保存获取到的状态信息到数据库
    boolean saveStatus(List<LeaveStatus> statuList);

    //更新请假状态信息到内存列表
    boolean updateMemoryStatus(List<MessageTheme> items, List<LeaveStatus> statuList);

    /**
     * Emits the server's boolean result of posting the given status for one message.
     */
    Observable<Boolean> postLeaveStatus(String message_id, int status);

    /**
     * Writes one message's leave status to the database and returns the store's result.
     */
    boolean saveLeaveStatus(String themeId, int status);

    void updateMemoryLeaveStatus(MessageTheme item, int status);

    //发送请假评论
    Observable<ThemeComment> sendComment(ThemeComment newComment);

    //保存评论
    void saveComment(ThemeComment themeComment);

    //从服务器删除评论和回复信息
    Observable delNetComment(String comment_id);

    //从本地删除评论以及其回复信息
    void delLocalComment(String comment_id);

    //全部设置为已读
    void updateAllReadStatu();

}
