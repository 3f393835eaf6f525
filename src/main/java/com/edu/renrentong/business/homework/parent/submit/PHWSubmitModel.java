/*
 * Operations behind a homework reply: remote send and modify, local storage of the sent theme,
 * draft save, load and delete by id, and a submit-status update.
 */
package com.edu.renrentong.business.homework.parent.submit;

import com.edu.renrentong.business.base.Model;
import com.edu.renrentong.entity.MessageTheme;

import rx.Observable;

public interface PHWSubmitModel extends Model {
    Observable<MessageTheme> submit(MessageTheme msgTheme);
    Observable<MessageTheme> modify(MessageTheme msgTheme);
    boolean save(MessageTheme messageTheme);
    boolean saveDraft(MessageTheme messageTheme);
    MessageTheme getDraft(String hw_id);
    void delDraft(String thw_id);
    void updateHwSubmitStatu(String hw_id);
}
