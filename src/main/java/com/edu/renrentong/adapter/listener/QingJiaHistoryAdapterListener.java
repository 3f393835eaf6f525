/*
 * Callbacks for remind and watch actions on an HWContent item.
 */
package com.edu.renrentong.adapter.listener;

import com.edu.renrentong.entity.HWContent;

public interface QingJiaHistoryAdapterListener {

    void onRemindClick(HWContent hwContent);

    void onWatchClick(HWContent hwContent);
}
