/*
 * Model contract for the perform feature: two publish paths that return a success Observable, two
 * template loaders that return lists, and save, read and delete for one draft.
 */
package com.edu.renrentong.business.perform;

import com.edu.renrentong.business.base.Model;
import com.edu.renrentong.entity.MessageTheme;
import com.edu.renrentong.entity.TemplateContent;

import java.util.List;

import rx.Observable;

public interface PerformModel extends Model {
    Observable<Boolean> positivePublish(MessageTheme message);

    Observable<Boolean> negativePublish(MessageTheme message);

    Observable<List<TemplateContent>> loadPositiveTeplate();

    Observable<List<TemplateContent>> loadNegativeTeplate();

    boolean saveDraft(MessageTheme messageTheme);

    MessageTheme getDraft();

    void delDraft();
}
