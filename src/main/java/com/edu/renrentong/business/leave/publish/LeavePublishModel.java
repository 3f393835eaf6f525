/*
 * Data operations for publishing a leave request: uploading and submitting it to the server,
 * storing the returned record locally, and keeping one draft.
 */
package com.edu.renrentong.business.leave.publish;

import com.edu.renrentong.business.base.Model;
import com.edu.renrentong.entity.Friend;
import com.edu.renrentong.entity.MessageTheme;

import rx.Observable;

public interface LeavePublishModel extends Model {

    //提交
    Observable<MessageTheme> submit(MessageTheme msgTheme);


    Friend getHeaderTeacher();


    boolean save(MessageTheme messageTheme);//保存请假数据

    //保存草稿
    boolean saveDraft(MessageTheme messageTheme);

    //获取草稿
    MessageTheme getDraft();


    void delDraft();
}
