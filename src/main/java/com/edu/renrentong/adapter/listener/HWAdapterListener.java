/*
 * Homework row callbacks: a generic inner-view click that carries a position and a value, plus
 * remind and watch actions on an HWContent.
 */
package com.edu.renrentong.adapter.listener;

import android.view.View;

import com.edu.renrentong.entity.HWContent;

public interface HWAdapterListener {
    void OnInternalClick(View view, View v, Integer position, Object values);

    void onRemindClick(HWContent content);

    void onWatchClick(HWContent content);

}
