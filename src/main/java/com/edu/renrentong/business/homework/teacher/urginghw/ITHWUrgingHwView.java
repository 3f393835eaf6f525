package com.edu.renrentong.business.homework.teacher.urginghw;

import com.edu.renrentong.business.base.BaseMVPView;
import com.edu.renrentong.entity.CommonType;

import java.util.List;

/**
 * 一键催交作业 / 提醒未读通知 视图
 */
public interface ITHWUrgingHwView extends BaseMVPView {
    //催交或提醒发送成功
    void onUrgingHwSuccess();

    /**
     * 一页未读人员；空列表表示已经没有更多
     */
    void onGetUnreads(List<CommonType> commonTypeList);
}
