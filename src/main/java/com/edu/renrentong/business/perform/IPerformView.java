/*
 * View callbacks for the positive and negative publish results and for the two template lists the
 * presenter loads.
 */
package com.edu.renrentong.business.perform;

import com.edu.renrentong.business.base.BaseMVPView;
import com.edu.renrentong.entity.TemplateContent;

import java.util.List;

public interface IPerformView extends BaseMVPView {
    void onPositivePublishSuccess();

    void onNegativePublishSuccess();

    void onPositiveTeplate(List<TemplateContent> ret);

    void onNegativeTeplate(List<TemplateContent> ret);
}
