/*
 * Callbacks the notice presenter uses to report page loads, read-count refreshes, comment changes
 * and read confirmations.
 */
package com.edu.renrentong.business.notice.history;

import com.edu.renrentong.business.base.BaseMVPView;

/**
 * 通知列表视图
 */
public interface INoticeHistroyView extends BaseMVPView {
    /**
     * end 为 true 表示本次没有取到更多通知
     */
    void onShowPageData(boolean end);

    //阅读情况更新后刷新列表
    void onRefreshStatus();

    void onSendComment();

    void onDelComment();

    //已确认阅读
    void onPostRead();
}
