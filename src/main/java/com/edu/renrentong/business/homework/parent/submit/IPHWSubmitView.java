/*
 * View callbacks signalling a finished homework submission or modification.
 */
package com.edu.renrentong.business.homework.parent.submit;

import com.edu.renrentong.business.base.BaseMVPView;

public interface IPHWSubmitView extends BaseMVPView {
    void onModifySuccess();
    void onPublishSuccess();
}
