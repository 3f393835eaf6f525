package com.edu.renrentong.business.homework.teacher.history;

import com.edu.renrentong.business.base.BaseMVPView;

/**
 * 教师端作业列表视图
 */
public interface ITHWHistroyView extends BaseMVPView {
    /**
     * end 为 true 表示本次没有取到更多作业
     */
    void onShowPageData(boolean end);

    //提交情况更新后刷新列表
    void onRefreshStatus();
}
