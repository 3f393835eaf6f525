/*
 * A callback that asks for a topic to be deleted, given together with its list position.
 */
package com.edu.renrentong.adapter.listener;

import com.edu.renrentong.entity.Topic;

public interface BjqDelListener {
    public void onDelete(Topic topic, int position);
}
