/*
 * View callbacks for the leave-request publish screen; onPublishSuccess signals completion.
 */
package com.edu.renrentong.business.leave.publish;

import com.edu.renrentong.business.base.BaseMVPView;

public interface ILeavePublishView extends BaseMVPView {

    //发布成功
    void onPublishSuccess();
}
