/*
 * Callbacks for toggling a topic's like to the requested state and for starting a comment anchored
 * to a view.
 */
package com.edu.renrentong.adapter.listener;

import android.view.View;

import com.edu.renrentong.entity.Topic;

public interface FloatPopListener {
    public void onLikedChanged(View v, Topic topic, boolean setLiked);

    public void onComment(View v, View anchor, Topic topic, int position);
}
