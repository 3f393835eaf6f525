/*
 * Callbacks for a grouped history list of MessageTheme items. They cover accept, refuse and
 * release actions, a reply started from a group row, a generic inner-view click with position and
 * value, and child clicks that return a boolean.
 */
package com.edu.renrentong.adapter.listener;

import android.view.View;

import com.edu.renrentong.entity.MessageTheme;

public interface LeaveHistoryListener {

    void OnInternalClick(View view, View v, Integer position, Object values);

    void onAcceptClick(MessageTheme messageTheme);
    void onRefuseClick(MessageTheme messageTheme);
    void onReleaseClick(MessageTheme messageTheme);

    void onReplyClick(View view, int groupPosition, MessageTheme messageTheme);

    boolean onChildClick(View view, int groupPosition, int childPosition);
}
