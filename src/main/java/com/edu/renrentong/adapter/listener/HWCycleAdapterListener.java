/*
 * Callbacks for a grouped list: inner-view clicks by position, button clicks by group and child
 * position, and child clicks that return a boolean.
 */
package com.edu.renrentong.adapter.listener;

import android.view.View;

public interface HWCycleAdapterListener {

    void OnInternalClick(View view, View v, Integer position, Object values);

    void onButtonClick(View view, View v, int groupPosition, int childPosition, Object values);

    boolean onChildClick(View view, int groupPosition, int childPosition);
}
