/*
 * View callbacks for showing a loaded history page and redrawing refreshed statuses.
 */
package com.edu.renrentong.business.homework.parent.history;

import com.edu.renrentong.business.base.BaseMVPView;

public interface ITPHWHistroyView extends BaseMVPView {
    void onShowPageData(boolean data);

    void onRefreshStatus();
}
