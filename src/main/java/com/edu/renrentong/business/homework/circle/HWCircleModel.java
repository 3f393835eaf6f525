/*
 * Contract for the homework circle data layer: paging themes for a homework, plus comments, likes,
 * appraisals, marking, sharing, templates and read status. Network actions return rx Observables
 * that report the server result to subscribers. Their local counterparts run synchronously and
 * return a boolean from the database. In the shown implementation the network and local methods
 * are separate calls, and neither invokes the other.
 */
package com.edu.renrentong.business.homework.circle;

import com.edu.renrentong.business.base.Model;
import com.edu.renrentong.entity.CircleListWapper;
import com.edu.renrentong.entity.MessageTheme;
import com.edu.renrentong.entity.TemplateContent;
import com.edu.renrentong.entity.ThemeComment;
import com.edu.renrentong.entity.ThemeLike;

import java.util.List;

import rx.Observable;

public interface HWCircleModel extends Model {

    Observable<List<MessageTheme>> getPageData(String hw_id, int offset);

    Observable<ThemeComment> sendComment(ThemeComment theme);

    boolean saveComment(ThemeComment theme);

    Observable<Boolean> delNetComment(String comment_id);

    boolean delLocalComment(String comment_id);

    Observable<ThemeLike> like(ThemeLike themeLike);

    boolean saveLocalLike(ThemeLike themeLike);

    Observable<Boolean> cancleLike(String like_id);

    boolean delLocalLike(String like_id);

    Observable<Boolean> apprasied(String theme_id);

    boolean saveLocalApprasied(String theme_id);

    Observable<Boolean> cancleApprasied(String theme_id);

    boolean delLocalApprasied(String theme_id);

    Observable<Boolean> markedBatch(String hw_id);

    Observable<Boolean> markedOne(String thw_id);

    boolean saveLocalBatchMarked(String hw_id);

    boolean saveLocalOneMarked(String phw_id,String hw_id);

    Observable<Boolean> share2BJQ(MessageTheme theme, String groupName);

    String getHwSenderName(String sender_id);

    /**
     * Refreshes the given in-memory list wrapper; the implementation ignores null.
     */
    void updateMemoryStatu(CircleListWapper<MessageTheme> data);

    /**
     * In the shown implementation, non-teacher users get an observable that emits nothing.
     */
    Observable<List<TemplateContent>> getTemplate();

    void updateHWRead(String thw_id);

    void updateHWContentReadStatu(String th_id);

    boolean isAllCollect(String hw_id);
}
