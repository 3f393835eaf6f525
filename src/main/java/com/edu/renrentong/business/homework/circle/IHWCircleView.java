/*
 * Callbacks the presenter invokes on the main thread after each action; onShowPageData's isEmpty
 * is true for a null page, and onMarkedOne reports whether all items are now marked.
 */
package com.edu.renrentong.business.homework.circle;

import com.edu.renrentong.business.base.BaseMVPView;
import com.edu.renrentong.entity.TemplateContent;

import java.util.List;

public interface IHWCircleView extends BaseMVPView{

    void onShowPageData(boolean isEmpty);

    void onSendComment();

    void onDelComment();

    void onLike();

    void onFlower();

    void onCancleLike();

    void onCancleFlower();


    void onApprasied();

    void onCancleApprasied();

    void onMarkedBatch();

    void onMarkedOne(boolean isAllMarked);

    void onShare();

    void onGetTemplate(List<TemplateContent> templates);
}
