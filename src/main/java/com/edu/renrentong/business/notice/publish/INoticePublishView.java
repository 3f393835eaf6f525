/*
 * View contract that adds a single publish-success notification to BaseMVPView.
 */
package com.edu.renrentong.business.notice.publish;

import com.edu.renrentong.business.base.BaseMVPView;

public interface INoticePublishView extends BaseMVPView {
    void onPublishSuccess();
}
