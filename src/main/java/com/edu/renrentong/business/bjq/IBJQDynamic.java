/*
 * Receives the topic BJQDynamicBiz delivers on the Android main thread.
 */
package com.edu.renrentong.business.bjq;

import com.edu.renrentong.entity.Topic;

public interface IBJQDynamic {

    /**显示班级圈动态*/
    void showDynamic(Topic topic);
}
