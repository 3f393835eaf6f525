/*
 * Model contract for notices: publish returns an Observable of the server's MessageTheme, save
 * stores it locally, and three methods store, read and delete one draft.
 */
package com.edu.renrentong.business.notice.publish;

import com.edu.renrentong.business.base.Model;
import com.edu.renrentong.entity.MessageTheme;

import rx.Observable;

public interface NoticePublishModel extends Model {

    Observable<MessageTheme> publish(MessageTheme msgTheme);

    boolean save(MessageTheme messageTheme);

    boolean saveDraft(MessageTheme messageTheme);

    MessageTheme getDraft();

    void delDraft();
}
