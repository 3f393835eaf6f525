/*
 * Callbacks for a grouped history list of MessageTheme items. They cover remind and read actions,
 * a reply started from a group row, a generic inner-view click that carries a position and a
 * value, and child clicks that return a boolean.
 */
package com.edu.renrentong.adapter.listener;

import android.view.View;

import com.edu.renrentong.entity.MessageTheme;

public interface NoticeHistoryListener {

    void OnInternalClick(View view, View v, Integer position, Object values);

    void onRemindClick(MessageTheme messageTheme);
    void onReadClick(MessageTheme messageTheme);

    void onReplyClick(View view, int groupPosition, MessageTheme messageTheme);

    boolean onChildClick(View view, int groupPosition, int childPosition);
}
