/*
 * Callbacks the leave-history presenter uses to report page loads, status refreshes, comment
 * changes and successful status posts to the screen.
 */
package com.edu.renrentong.business.leave.history;

import com.edu.renrentong.business.base.BaseMVPView;

/**
 * 请假通知视图接口
 */

public interface ILeaveHistroyView extends BaseMVPView {

    void onShowPageData(boolean isEmpty);

    //更新列表中请假状态
    void onRefreshStatus();

    void onDelComment();

    void onSendComment();

    void onPostRead();
}
